/*
 * Integer pet growth formula. The division comes last, so the result is truncated toward zero only
 * once.
 */
package h0;

/**
 * The stat growth of a pet: a growth rate, in hundredths of a point per level, scaled by the
 * pet's level and its bonus (a percentage added on top).
 */
public class SkillMath {
    /**
     * Example: growth 150 at level 11 with bonus 20 gives 150 * 10 * 120 / 10000 = 18. Level 1
     * gives 0, and a negative growth lowers the stat.
     */
    public static int scaleGrowth(int growth, int level, int bonus) {
        // The product is an int and overflows past 2147483647. Example: growth 10000 at level 2000
        // with bonus 100 gives 3998000000 before the division.
        return growth * (level - 1) * (100 + bonus) / 10000;
    }

    /**
     * Same as scaleGrowth.
     */
    public static int calcBonus(int growth, int level, int bonus) {
        return scaleGrowth(growth, level, bonus);
    }
}
