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
}
