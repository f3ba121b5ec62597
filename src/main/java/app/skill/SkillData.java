/*
 * Fields are assigned directly and the methods only read them; a soundDelay of 5 means 500 ms.
 */
package app.skill;

/**
 * One monster skill's sound and effect timing, kept by MobCache in one list per monster kind.
 * Delays are in units of 100 ms.
 */
public class SkillData {
    public int groupIndex;
    public int soundId;
    public int soundDelay;
    public int effectNo;
    public int effectDelay;
    public int hitSoundId;
    public boolean bossAttack;

    public boolean isBossAttack() {
        return this.bossAttack;
    }

    // How the attack reaches: 1 a ranged attack, 2 an attack all around the monster, 3 an attack
    // that continues over several hits; 0 a plain attack.
    public int attackType;

    /**
     * An attackType outside 1 to 3 makes all three predicates false, the same as a plain attack.
     */
    public boolean isRangeAttack() {
        return this.attackType == 1;
    }

    public boolean isGirthAttack() {
        return this.attackType == 2;
    }

    public boolean isContinuousAttack() {
        return this.attackType == 3;
    }
}
