/*
 * Has no state of its own: getInstance returns BattleState's shared instance on every call.
 */
package app.skill;

/**
 * The player's learnt skills under the name the production screen uses; the list stands in
 * BattleState.
 */
public class SkillRegistry {
    private SkillRegistry() {
    }

    public static BattleState getInstance() {
        return BattleState.getInstance();
    }
}
