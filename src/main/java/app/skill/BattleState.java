/*
 * A singleton that keeps the player's battle state for the skill code: saved placements for each
 * character, the learnt normal and special skill lists, the displayed and hidden buff lists, the
 * server's status-ailment bits, many counters and flags, and the effect-visibility mask in level.
 * Queries go through a few helpers: findIn searches a skill list by id, hasKind scans both buff
 * lists for an unexpired buff of a kind, and the ailment tests read statusFlags one bit at a time.
 * Skill data comes from NativeConnection.getSkillData, and weapon-based values come from
 * SkillManager. The buff lists and the placement maps are locked on themselves, while the counters
 * and flags have no lock.
 */
package app.skill;

import geometry.Vector3;

import app.player.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.HashMap;
import java.util.Vector;

/**
 * Battle-wide state shared by the skill handlers, the player and the screens. It keeps the
 * placement (position and facing) that a character had before a skill moved it, so the placement
 * can be put back when the character lands, and the level chosen in the settings.
 */
public class BattleState {
    /**
     * Built when the class loads, so getInstance never returns null; nothing in the class
     * reassigns it.
     */
    private static BattleState instance = new BattleState();

    /**
     * Raw maps keyed by boxed character ids. Both are locked through savedPositions, so a position
     * and its rotation are always put and removed together.
     */
    private final HashMap savedPositions = new HashMap();
    private final HashMap savedRotations = new HashMap();
    private int level;

    public static BattleState getInstance() {
        return instance;
    }

    /**
     * Stores a character's position and facing; a later call for the same id replaces them.
     */
    public void putEffectPair(int charId, Vector3 position, Vector3 rotation) {
        // One lock over both maps means a reader never sees a new position paired with an old
        // rotation.
        synchronized (this.savedPositions) {
            this.savedPositions.put(charId, position);
            this.savedRotations.put(charId, rotation);
        }
    }

    /**
     * Null when nothing is stored for the id.
     */
    public Vector3 getSavedPosition(int charId) {
        synchronized (this.savedPositions) {
            return (Vector3) this.savedPositions.get(charId);
        }
    }

    public Vector3 getSavedRotation(int charId) {
        // The lock is savedPositions rather than savedRotations, because that single monitor
        // guards both maps.
        synchronized (this.savedPositions) {
            return (Vector3) this.savedRotations.get(charId);
        }
    }

    public void clearSavedPosition(int charId) {
        synchronized (this.savedPositions) {
            this.savedPositions.remove(charId);
            this.savedRotations.remove(charId);
        }
    }

    // FieldCharacter reads the same stored pair under these names.
    public Vector3 getFirstCard(int charId) {
        return getSavedPosition(charId);
    }

    public Vector3 getSecondCard(int charId) {
        return getSavedRotation(charId);
    }

    public void removeSlot(int charId) {
        clearSavedPosition(charId);
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Stores the mask that canShowEffect and isEffectEnabled test bit by bit.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    // ---- Learnt skills and buffs ----
    // The skill list that the server sends is kept in two parts: normal skills and the special
    // (cash) skills; the buffs on the player are kept as BuffStatus entries.
    private final Vector normalSkills = new Vector();
    private final Vector specialSkills = new Vector();
    private final Vector<BuffStatus> effects = new Vector<BuffStatus>();

    // Status ailments as the server's state bits: 1 poison, 2 paralysis, 4 drain, 8 stun,
    // 16 darkness, 32 burn, 64 freeze, 4096 enervation, 8192 dizziness, 16384 bleed,
    // 32768 terror.
    private int statusFlags;

    // Counters that the server or the skill effects set and the status list shows; the kind of
    // the status entry that shows each is given beside it.
    private int castCount;      // kind 153, ashura aura energy
    private int base;           // kind 154, over clock
    private int count2;         // kind 155, judgement
    private int healCount;      // kind 156, asura realm
    private int comboPoints;    // kind 157, soul power
    private int count;          // kind 158, bestie trieb
    private int limit;          // kind 159, knight will
    private int duration;       // kind 160, combo
    private int bonus;          // kind 161, rationale of element
    private int maxCombo;       // kind 164, star arts
    private int level2;         // kind 165, leadership
    private int total;          // 20011, necromance
    private int penalty;        // 7423, sacrifice
    private int burstLimit;     // 7487
    private int cooldown;       // 7507
    private int count3;         // 7508
    private int maxSp;          // the id of the extra status entry shown, 0 for none
    private int gauge;
    private int spiritPoints;
    private int beastDrive;
    private int comboCount;
    private int loyaltyYears;
    private int stackCount;
    private int slotLimit;
    private boolean lastResult;

    // Player states that the server sets.
    private boolean inBattle;
    private boolean battleLocked;
    private boolean locked;
    private boolean moveLocked;
    private boolean weaponOverride;
    private boolean featureEnabled;
    private boolean restriction;
    private boolean gaugeLocked;
    private boolean rangeLimited;
    private boolean fixedRange;
    private boolean minRangeIgnored;
    private boolean chainUnit;
    private boolean pendingUnit;
    private boolean specialSkillOn;
    private boolean activeStance;
    private boolean stanceCharge;

    public Vector getNormalSkills() {
        // The live list is returned, not a copy, so changes by the caller reach the stored skills.
        return this.normalSkills;
    }

    public Vector getSpecialSkills() {
        return this.specialSkills;
    }

    public void addNormalSkill(CharacterStats skill) {
        this.normalSkills.add(skill);
    }

    public void addSpecialSkill(CharacterStats skill) {
        this.specialSkills.add(skill);
    }

    /** The normal skills. */
    public Vector getEffects2() {
        return this.normalSkills;
    }

    /** The special skills. */
    public Vector getItems() {
        return this.specialSkills;
    }

    /** Normal then special skills, in a new list. */
    public Vector getMergedEffects() {
        // The copy lets the caller change the merged list freely. Normal skills come first, so
        // findSkillByName returns a normal skill over a special one with the same name.
        Vector merged = new Vector(this.normalSkills);
        merged.addAll(this.specialSkills);
        return merged;
    }

    /** The buffs on the player. */
    public Vector<BuffStatus> getEffects() {
        return this.effects;
    }

    public Vector<BuffStatus> getPending() {
        return this.effects;
    }

    private static CharacterStats findIn(Vector skills, int skillId) {
        for (int i = 0; i < skills.size(); i++) {
            CharacterStats skill = (CharacterStats) skills.get(i);
            // The id is compared against getLimit(). Null entries are skipped, and the first match
            // wins when an id repeats.
            if (skill != null && skill.getLimit() == skillId) {
                return skill;
            }
        }
        return null;
    }

    /** A learnt normal skill by id; null when it is not learnt. */
    public CharacterStats findActiveBuff(int skillId) {
        return findIn(this.normalSkills, skillId);
    }

    /** A learnt special skill by id; null when it is not learnt. */
    public CharacterStats findBuff(int skillId) {
        return findIn(this.specialSkills, skillId);
    }

    public CharacterStats findSkillByName(String name) {
        Vector skills = getMergedEffects();
        for (int i = 0; i < skills.size(); i++) {
            CharacterStats skill = (CharacterStats) skills.get(i);
            // name must not be null, since equals is called on it.
            if (skill != null && name.equals(skill.getName())) {
                return skill;
            }
        }
        return null;
    }

    /** The learnt level of a skill, 0 when it is not learnt. */
    public int getSkillPower(int skillId) {
        // Normal skills are searched first, so when both lists hold the id the normal skill's
        // getRarity() is the level. A skill learnt in neither list gives 0, which getSkillSlotRank
        // treats as below 2.
        CharacterStats skill = findActiveBuff(skillId);
        if (skill == null) {
            skill = findBuff(skillId);
        }
        return skill == null ? 0 : skill.getRarity();
    }

    public int getSettingValue(int skillId) {
        return getSkillPower(skillId);
    }

    public int getSkillValue(int skillId) {
        return getSkillPower(skillId);
    }

    public int getSkillValue7075() {
        return getSkillPower(7075);
    }

    /** A skill can be used once learnt. */
    public boolean isSkillReady(int skillId) {
        // A skill counts as learnt only with a level above 0, so a record whose level is 0 is not
        // ready.
        return getSkillPower(skillId) > 0;
    }

    /** A learnt skill of the first state group (passives) cannot be used. */
    public boolean isSkillSealed(int skillId) {
        CharacterStats skill = findActiveBuff(skillId);
        if (skill == null) {
            skill = findBuff(skillId);
        }
        // An unknown skill gives false, so only a learnt skill can be sealed.
        return skill != null && skill.isFirstGroup();
    }

    /** No skill is used while stunned, frozen or in terror. */
    public boolean isSkillBlocked(int skillId) {
        // 8 | 64 | 32768 is 32840, so any one of the stun, freeze or terror bits blocks every
        // skill.
        return (this.statusFlags & (8 | 64 | 32768)) != 0;
    }

    // ---- Buffs by kind ----
    private boolean hasKind(int kind) {
        // The displayed buffs are checked first and then the hidden ones; both lists are fields,
        // so they exist before any method runs.
        return hasKind(this.effects, kind) || hasKind(this.hiddenEffects, kind);
    }

    private static boolean hasKind(Vector<BuffStatus> list, int kind) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                BuffStatus buff = list.get(i);
                // Expired buffs stay in the lists until refreshBuffs, so every kind check has to
                // skip them here.
                if (!buff.isExpired() && buff.getKind() == kind) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasKind, this looks only in the displayed list and compares the normalized id rather
     * than the kind.
     */
    private boolean hasBuffId(int id) {
        synchronized (this.effects) {
            for (int i = 0; i < this.effects.size(); i++) {
                BuffStatus buff = this.effects.get(i);
                if (!buff.isExpired() && buff.getNormalizedId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTired() {
        return hasKind(46);
    }

    public boolean hasFlagC0() {
        return hasKind(45);
    }

    public boolean hasGuardBuff() {
        return hasKind(22);
    }

    public boolean hasEvasionBuff() {
        return hasKind(25);
    }

    public boolean hasEventFlag() {
        return hasKind(75);
    }

    public boolean hasFaintProtect() {
        // A buff of either kind 51 or kind 102 is enough.
        return hasKind(51) || hasKind(102);
    }

    public boolean hasMinisterium() {
        return hasKind(100);
    }

    public boolean hasRecastBuff() {
        return hasKind(101);
    }

    public boolean hasFlagD0() {
        return hasKind(101);
    }

    public boolean isDependent() {
        return hasKind(122);
    }

    public boolean hasFlagF() {
        return hasKind(122);
    }

    public boolean hasAnyPending() {
        return hasKind(133);
    }

    public boolean hasTwilightRaid() {
        return hasKind(148);
    }

    public boolean hasFlagI2() {
        return hasKind(3001);
    }

    public boolean hasAnyReady() {
        return hasKind(3005);
    }

    public boolean hasAnyPaused() {
        return hasKind(3012);
    }

    public boolean hasTimedEffect() {
        synchronized (this.effects) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (this.effects.get(i).isTimerBuff()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasEntryWithId7067() {
        return hasBuffId(7067);
    }

    public boolean hasEntryWithId7214() {
        return hasBuffId(7214);
    }

    public boolean hasSkill27907() {
        return hasBuffId(27907);
    }

    /** The fortune skill (code 7011) is already on. */
    public boolean hasFortuneSkill() {
        return hasTimedEffect();
    }

    /** Any status entry (kinds 150 to 199) counting while an attack charges. */
    public boolean hasAnyStatusTrigger() {
        synchronized (this.effects) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (this.effects.get(i).isRange150To199()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A buff that stacks with the exercise (kinds 64 to 71, the songs). */
    public boolean hasAnyStackable() {
        synchronized (this.effects) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (this.effects.get(i).isRange64To71()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The songs (kinds 64 to 71) that are on. */
    public int countActiveUnits() {
        int units = 0;
        synchronized (this.effects) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (this.effects.get(i).isRange64To71()) {
                    units++;
                }
            }
        }
        return units;
    }

    public boolean hasFlagH() {
        return hasKind(106);
    }

    // ---- Status ailments ----
    public int getStatusFlags() {
        return this.statusFlags;
    }

    public void setStatusFlags(int statusFlags) {
        this.statusFlags = statusFlags;
    }

    public boolean isActive() {
        // Each test here reads one bit of the list above, whatever the method is called:
        // canUseItem is true while bit 8 (stun) is set, and canUseSkill while bit 32768 (terror)
        // is set.
        return (this.statusFlags & 1) != 0;
    }

    public boolean isBlocked() {
        return (this.statusFlags & 2) != 0;
    }

    public boolean canUseItem() {
        return (this.statusFlags & 8) != 0;
    }

    public boolean hasSkillFlagOff() {
        // hasSkillFlagOff and isInDarkness test the same bit, 16.
        return (this.statusFlags & 16) != 0;
    }

    public boolean isInDarkness() {
        return (this.statusFlags & 16) != 0;
    }

    public boolean isEnabledFlag() {
        return (this.statusFlags & 32) != 0;
    }

    public boolean hasPremiumEffect() {
        return (this.statusFlags & 64) != 0;
    }

    public boolean hasSkillFlag257Off() {
        return (this.statusFlags & 4096) != 0;
    }

    public boolean hasSkillFlag258Off() {
        return (this.statusFlags & 8192) != 0;
    }

    public boolean isSkillHeavy() {
        return (this.statusFlags & 16384) != 0;
    }

    public boolean canUseSkill() {
        return (this.statusFlags & 32768) != 0;
    }

    /** Drain lowers the reach like darkness does. */
    public boolean hasEntryWithFlag() {
        return (this.statusFlags & 4) != 0;
    }

    // ---- Skill data ----
    private static CharacterStats data(int skillId) {
        // Every skill-data lookup goes through here, and the methods below turn a null record into
        // 0, false or an empty string.
        return NativeConnection.getSkillData(skillId);
    }

    /** The motion a skill plays; 0 when the skill is unknown. */
    public int getActionType(int skillId) {
        CharacterStats skill = data(skillId);
        return skill == null ? 0 : skill.getMotionId();
    }

    /** A skill with an effect of its own shows it. */
    public boolean isActionAllowed(int skillId) {
        CharacterStats skill = data(skillId);
        return skill != null && skill.getEffectId() > 0;
    }

    /** The effect range; a weight above the range widens it. */
    public int resolveRangeFor(int skillId, int range, int weight) {
        // A negative range comes back as 0: -3 gives 0 and 5 gives 5.
        return Math.max(range, 0);
    }

    /** 0 self, 1 a party member, 2 any player: the skill's offset. */
    public int getSkillCategory(int skillId) {
        CharacterStats skill = data(skillId);
        // An unknown skill also gives 0, the same as a self skill.
        return skill == null ? 0 : skill.getOffset();
    }

    /** Skills with a weapon formula in the skill tables take their reach from the weapon. */
    public boolean isSpecialSkill(int skillId) {
        return SkillManager.getInstance().hasSkill(skillId);
    }

    public int adjustSkillValue(int skillId, int weaponRange) {
        return SkillManager.getInstance().calcSkillValue(skillId, weaponRange);
    }

    // The skill-blob reader: i7 tells whether the cast time comes from the weapon, r6 works it
    // out from the weapon's category, j6 gives the learnt level or the default.
    public boolean i7(int skillId) {
        // This makes the same SkillManager call as isSpecialSkill, so the two always agree.
        return SkillManager.getInstance().hasSkill(skillId);
    }

    public int r6(int skillId, int weaponCategory) {
        // This makes the same call as adjustSkillValue.
        return SkillManager.getInstance().calcSkillValue(skillId, weaponCategory);
    }

    public int j6(int skillId, int defaultLevel) {
        int level = getSkillPower(skillId);
        // A skill learnt at level 4 gives 4, and an unlearnt skill with defaultLevel 1 gives 1.
        return level > 0 ? level : defaultLevel;
    }

    public boolean isSpecialId(int skillId) {
        return skillId == 7011;
    }

    /** The MP a skill costs. */
    public int calcEffectAmount(int skillId, int level, boolean mp) {
        CharacterStats skill = data(skillId);
        // The cost is read from the skill record as it is, and an unknown skill costs 0.
        return skill == null ? 0 : skill.getCost();
    }

    public int scaledValue(int skillId, int level) {
        return calcEffectAmount(skillId, level, true);
    }

    /** The cast time, shortened by the cast speed in percent. */
    public int getCastTime(CharacterStats skill, int castSpeed) {
        // A speed of 2000 with castSpeed 25 gives 2000 * 100 / 125 = 1600. At castSpeed -100 or
        // lower, Math.max makes the divisor 1 rather than zero or negative, so -100 gives 200000.
        return skill.getSpeed() * 100 / Math.max(1, 100 + castSpeed);
    }

    public int computeDuration(CharacterStats skill, int level) {
        int value = SkillManager.getInstance().calcSkillValue(skill.getLimit(), level);
        // A negative value from SkillManager falls back to the skill's own speed.
        return value < 0 ? skill.getSpeed() : value;
    }

    public int computeSkillValue(CharacterStats skill, int level) {
        return computeDuration(skill, level);
    }

    /** A value raised by the sum of the terms, capped at the max, less the cost. */
    public int computeMaxWithCost(int value, int terms, int max, int cost) {
        // A value of 50, terms of 30, a max of 70 and a cost of 5 give min(80, 70) - 5 = 65; the
        // result can drop below zero when the cost is high.
        return Math.min(value + terms, max) - cost;
    }

    /** One more clone for each five levels, at most three. */
    public int getCloneLimit(int level) {
        // Levels 0 to 4 give 1, 5 to 9 give 2, and 10 and up give 3; a level of -5 gives 1 + (-1)
        // = 0.
        return Math.min(3, 1 + level / 5);
    }

    public boolean isSkillLimited(int level) {
        return level > 0;
    }

    /** True when the skill's weapon mask names the weapon type (0 allows any weapon). */
    public static boolean isLastInSequence(CharacterStats skill, int weaponType) {
        int mask = skill.getWeight();
        // Each bit of the mask allows one weapon type, so a mask of 0b101 allows types 0 and 2.
        // Types outside 0 to 31 pass only when the mask is 0.
        return mask == 0 || (weaponType >= 0 && weaponType < 32 && (mask & (1 << weaponType)) != 0);
    }

    /** Yellow when selected, white when the weapon can use it, grey otherwise. */
    public int getColorFor(int weaponMask, boolean selected) {
        if (selected) {
            // The colours are ARGB ints: -256 is 0xFFFFFF00, -1 is 0xFFFFFFFF, and -8355712 is
            // 0xFF808080.
            return -256;
        }
        int weaponType = PlayerActor.getInstance2().getWeaponType();
        // This is the same mask test as isLastInSequence, applied to the player's current weapon
        // type.
        boolean usable = weaponMask == 0 || (weaponType >= 0 && weaponType < 32 && (weaponMask & (1 << weaponType)) != 0);
        return usable ? -1 : -8355712;
    }

    // ---- Counters ----
    public int getCastCount() { return this.castCount; }
    /**
     * The setter names differ from the getters: setSkillPower writes the castCount that
     * getCastCount reads, and setCritCount writes base.
     */
    public void setSkillPower(int castCount) { this.castCount = castCount; }
    public int getBase() { return this.base; }
    public void setCritCount(int base) { this.base = base; }
    public int getCount2() { return this.count2; }
    public void setChainCount(int count2) { this.count2 = count2; }
    public int getHealCount() { return this.healCount; }
    /**
     * updateStatusValue writes the healCount that getHealCount reads.
     */
    public void updateStatusValue(int healCount) { this.healCount = healCount; }
    public int getComboPoints() { return this.comboPoints; }
    public void setComboPoints(int comboPoints) { this.comboPoints = comboPoints; }
    public int getCount() { return this.count; }
    public void setCount(int count) { this.count = count; }
    public int getLimit() { return this.limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public int getDuration() { return this.duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getBonus() { return this.bonus; }
    public void setBonus(int bonus) { this.bonus = bonus; }
    public int getMaxCombo() { return this.maxCombo; }
    /**
     * getLastAction reads the same maxCombo field as getMaxCombo.
     */
    public int getLastAction() { return this.maxCombo; }
    public void setMaxCombo(int maxCombo) { this.maxCombo = maxCombo; }
    public int getLevel2() { return this.level2; }
    public void setLevel2(int level2) { this.level2 = level2; }
    public int getTotal() { return this.total; }
    public void setTotal(int total) { this.total = total; }
    public int getPenalty() { return this.penalty; }
    /**
     * getSacrificeCount reads the same penalty field as getPenalty.
     */
    public int getSacrificeCount() { return this.penalty; }
    public void setPenalty(int penalty) { this.penalty = penalty; }
    public int getBurstLimit() { return this.burstLimit; }
    public void setBurstLimit(int burstLimit) { this.burstLimit = burstLimit; }
    public int getCooldown() { return this.cooldown; }
    public void setCooldown(int cooldown) { this.cooldown = cooldown; }
    public int getCount3() { return this.count3; }
    public void setCount3(int count3) { this.count3 = count3; }
    public int getMaxSp() { return this.maxSp; }
    public void setMaxSp(int maxSp) { this.maxSp = maxSp; }
    public int getGauge() { return this.gauge; }
    public void setGauge(int gauge) { this.gauge = gauge; }
    public int getSpiritPoints() { return this.spiritPoints; }
    public void setSpiritPoints(int spiritPoints) { this.spiritPoints = spiritPoints; }
    public int getBeastDrive() { return this.beastDrive; }
    public void setBeastDrive(int beastDrive) { this.beastDrive = beastDrive; }
    public int getComboCount() { return this.comboCount; }
    public void setComboCount(int comboCount) { this.comboCount = comboCount; }
    public int getLoyaltyYears() { return this.loyaltyYears; }
    public void setLoyaltyYears(int loyaltyYears) { this.loyaltyYears = loyaltyYears; }
    public int getStackCount() { return this.stackCount; }
    public void setStackCount(int stackCount) { this.stackCount = stackCount; }
    public int getSlotLimit() { return this.slotLimit; }
    public void setSlotLimit(int slotLimit) { this.slotLimit = slotLimit; }
    public boolean getLastResult() { return this.lastResult; }
    public void setLastResult(boolean lastResult) { this.lastResult = lastResult; }

    // ---- States ----
    public boolean isInBattle() { return this.inBattle; }
    public void setInBattle(boolean inBattle) { this.inBattle = inBattle; }
    public boolean isBattleLocked() { return this.battleLocked; }
    public void setBattleLocked(boolean battleLocked) { this.battleLocked = battleLocked; }
    public boolean isLocked() { return this.locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isMoveLocked() { return this.moveLocked; }
    public void setMoveLocked(boolean moveLocked) { this.moveLocked = moveLocked; }
    /**
     * Unlike the other state getters, this one returns a boxed Boolean, which is never null.
     */
    public Boolean hasWeaponOverride() { return Boolean.valueOf(this.weaponOverride); }
    public void setWeaponOverride(boolean weaponOverride) { this.weaponOverride = weaponOverride; }
    public boolean isFeatureEnabled() { return this.featureEnabled; }
    public void setFeatureEnabled(boolean featureEnabled) { this.featureEnabled = featureEnabled; }
    public boolean hasRestriction() { return this.restriction; }
    public void setRestriction(boolean restriction) { this.restriction = restriction; }
    public boolean isGaugeLocked() { return this.gaugeLocked; }
    public void setGaugeLocked(boolean gaugeLocked) { this.gaugeLocked = gaugeLocked; }
    public boolean isRangeLimited() { return this.rangeLimited; }
    public void setRangeLimited(boolean rangeLimited) { this.rangeLimited = rangeLimited; }
    public boolean hasFixedRange() { return this.fixedRange; }
    public void setFixedRange(boolean fixedRange) { this.fixedRange = fixedRange; }
    public boolean ignoresMinRange() { return this.minRangeIgnored; }
    public void setMinRangeIgnored(boolean minRangeIgnored) { this.minRangeIgnored = minRangeIgnored; }
    public boolean hasChainUnit() { return this.chainUnit; }
    public void setChainUnit(boolean chainUnit) { this.chainUnit = chainUnit; }
    public boolean hasPendingUnit() { return this.pendingUnit; }
    public void setPendingUnit(boolean pendingUnit) { this.pendingUnit = pendingUnit; }
    public boolean isSpecialSkillOn() { return this.specialSkillOn; }
    public void setSpecialSkillOn(boolean specialSkillOn) { this.specialSkillOn = specialSkillOn; }
    public boolean hasActiveStance() { return this.activeStance; }
    public void setActiveStance(boolean activeStance) { this.activeStance = activeStance; }
    public boolean hasStanceCharge() { return this.stanceCharge; }
    public void setStanceCharge(boolean stanceCharge) { this.stanceCharge = stanceCharge; }
    /** An exercise can start once the server has sent the exercise skill. */
    public boolean isExerciseReady() { return this.exerciseSkill != null; }

    // ---- Buff list from the server ----
    // Buffs flagged for display are shown in the status list; the others are only checked.
    private final Vector<BuffStatus> hiddenEffects = new Vector<BuffStatus>();
    // The clone (bunshin) is up; stun takes it away.
    public boolean cloneActive;
    /**
     * Held as a plain Object and tested only for null by isExerciseReady.
     */
    private Object exerciseSkill;
    /**
     * Starts empty and grows in setFamiliarSlot, and slots never set read 0.
     */
    private int[] familiarCooldowns = new int[0];

    /** A buff replaces any buff of the same kind. */
    public void addBuff(BuffStatus buff, boolean display) {
        // Removing by kind from both lists first keeps at most one buff of each kind, even when
        // the new buff goes to the other list: a hidden kind-22 buff is dropped when a displayed
        // kind-22 buff arrives.
        removeBuff(buff);
        Vector<BuffStatus> list = display ? this.effects : this.hiddenEffects;
        synchronized (list) {
            list.add(buff);
        }
    }

    public void removeBuff(BuffStatus buff) {
        removeKind(this.effects, buff.getKind());
        removeKind(this.hiddenEffects, buff.getKind());
    }

    private static void removeKind(Vector<BuffStatus> list, int kind) {
        synchronized (list) {
            // The walk runs backwards so that removing an element does not shift the ones still to
            // be visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getKind() == kind) {
                    list.remove(i);
                }
            }
        }
    }

    /** Drops the buffs that have run out. */
    public void refreshBuffs() {
        // Expired buffs leave the lists only when this runs; until then the kind checks skip them,
        // but getEffects still returns them.
        dropExpired(this.effects);
        dropExpired(this.hiddenEffects);
    }

    private static void dropExpired(Vector<BuffStatus> list) {
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).isExpired()) {
                    list.remove(i);
                }
            }
        }
    }

    public void setExerciseSkill(Object exerciseSkill) {
        this.exerciseSkill = exerciseSkill;
    }

    public Object getExerciseSkill() {
        return this.exerciseSkill;
    }

    /** Slots are 0-based. */
    public void setFamiliarSlot(int slot, int cooldown) {
        if (slot < 0) {
            return;
        }
        if (slot >= this.familiarCooldowns.length) {
            // The array grows to exactly slot + 1 and keeps the old values: from length 2, slot 4
            // gives length 5, with slots 2 and 3 at 0.
            int[] grown = new int[slot + 1];
            System.arraycopy(this.familiarCooldowns, 0, grown, 0, this.familiarCooldowns.length);
            this.familiarCooldowns = grown;
        }
        this.familiarCooldowns[slot] = cooldown;
    }

    public int getFamiliarCooldown(int slot) {
        // A slot out of range reads 0 rather than throwing.
        return slot >= 0 && slot < this.familiarCooldowns.length ? this.familiarCooldowns[slot] : 0;
    }

    // ---- Effects and messages ----
    // The level (the acquaintance-effect setting) is a mask: bit n hides effects of kind n from
    // other characters; the player's own always show.
    public boolean canShowEffect(short skillId, byte kind, int actorId) {
        // A level of 4 (bit 2) hides other characters' kind-2 effects. Java takes the shift count
        // modulo 32, so kind 33 tests the same bit as kind 1.
        return actorId == NativeConnection.getAvatarUUID() || (this.level & (1 << kind)) == 0;
    }

    public boolean isEffectEnabled() {
        // This reads bit 1 (value 2), the same bit that canShowEffect tests for kind 1.
        return (this.level & 2) == 0;
    }

    /** "<name Lv n>" for the skill being prepared. */
    public String buildSkillMessage(int skillId, int level) {
        CharacterStats skill = data(skillId);
        if (skill == null) {
            return "";
        }
        return "<" + skill.getName() + " Lv" + level + ">";
    }

    public String getCriticalDamageMessage(String target, int damage) {
        // The two formats take their arguments in opposite orders: damage then target here, and
        // target then damage in the clean-hit form below.
        return String.format(ISFramework.getString("format_skill_give_crtdamage"), damage, target);
    }

    public String getCriticalCleanHitDamageMessage(String target, int damage) {
        return String.format(ISFramework.getString("format_native_me_crt_clh_damage"), target, damage);
    }

    public String y4(String target, int damage) {
        return getCriticalDamageMessage(target, damage);
    }

    public String z4(String target, int damage) {
        return getCriticalCleanHitDamageMessage(target, damage);
    }

    /** A learnt skill, normal or special, by id; null when it is not learnt. */
    public CharacterStats findById(int skillId) {
        CharacterStats skill = findActiveBuff(skillId);
        // A normal skill wins over a special one with the same id.
        return skill != null ? skill : findBuff(skillId);
    }
}
