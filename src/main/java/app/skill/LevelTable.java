/*
 * Stateless helper that holds one static formula.
 */
package app.skill;

/**
 * Exp needed to pass a level: 100 + 50L + L^4 - 51, the level curve the guild level rate in
 * NativeConnection uses. Values past the int range are capped.
 */
public class LevelTable {
    private LevelTable() {
    }

    public static int getThreshold(int level) {
        long l = level;
        // Computed in long so the fourth power cannot wrap. Level 10 gives 100 + 500 + 10000 - 51
        // = 10549, while level 216 gives about 2.18e9 and is capped to Integer.MAX_VALUE.
        long threshold = 100 + 50 * l + l * l * l * l - 51;
        return (int) Math.min(Integer.MAX_VALUE, threshold);
    }
}
