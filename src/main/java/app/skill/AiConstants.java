/*
 * Gathers the unit AI's display keys, enums and skill lookups in one class that cannot be
 * instantiated. The name arrays give the string keys for the choices that a rule offers. AiRule
 * pairs a target, a condition, a full target and an action. The static methods map a list index or
 * a skill id to a skill id, a slot rank, a slot count, a skill-action test or a move speed.
 * getSkillSlotRank reads the learnt level from BattleState, so its answer can change as skills are
 * learnt.
 */
package app.skill;

/**
 * Static lookup tables for the unit AI settings. Each name array is ordered to match the ordinals
 * of its enum.
 */
public abstract class AiConstants {

    // =========================================================================
    // 定数 / Constants
    // =========================================================================

    /** 敵を含まないターゲット選択肢 */
    public static final String[] targetNamesSelf = {
        "ai_target_myself", "ai_target_summoner", "ai_target_unit_1",
        "ai_target_unit_2", "ai_target_unit_3",
    };

    /** 敵を含むすべてのターゲット選択肢 */
    public static final String[] targetNamesAll = {
        "ai_target_myself", "ai_target_summoner", "ai_target_enemy",
        "ai_target_unit_1", "ai_target_unit_2", "ai_target_unit_3",
    };

    /** 条件選択肢 */
    public static final String[] conditionNames = {
        "ai_condition_near", "ai_condition_far", "ai_condition_always",
        "ai_condition_hp_under_10", "ai_condition_hp_under_20", "ai_condition_hp_under_30",
        "ai_condition_hp_under_40", "ai_condition_hp_under_50", "ai_condition_hp_under_60",
        "ai_condition_hp_under_70", "ai_condition_hp_under_80", "ai_condition_hp_under_90",
        "ai_condition_near_frail", "ai_condition_far_frail",
        "ai_condition_near_strong", "ai_condition_far_strong",
        "ai_condition_maximum_hp_enemy", "ai_condition_minimum_hp_enemy",
    };

    /** 行動選択肢 */
    public static final String[] actionNames = {
        "ai_action_attack", "ai_action_approach", "ai_action_disengage",
        "ai_action_use_skill_1", "ai_action_use_skill_2", "ai_action_use_skill_3",
        "ai_action_use_skill_4", "ai_action_wait",
    };

    /** スキルID一覧 */
    public static final int[] skillIds = { 7398, 7399, 7400, 7476 };

    // =========================================================================
    // 列挙型 / Enums
    // =========================================================================

    /**
     * ターゲットタイプ列挙型。
     * 行動のターゲットをどのキャラに対して適用するかを表す。
     */
    public enum AiTargetType {
        TARGET_MYSELF,  // 自身
        TARGET_PLAYER,  // プレイヤー（召喚主）
        /**
         * TARGET_ENEMY sits at ordinal 2, matching "ai_target_enemy" at index 2 of targetNamesAll.
         */
        TARGET_ENEMY,   // 敵
        TARGET_UNIT_1,  // ユニット1
        TARGET_UNIT_2,  // ユニット2
        TARGET_UNIT_3,  // ユニット3
    }

    /**
     * This is AiTargetType without TARGET_ENEMY, so from TARGET_UNIT_1 on the ordinals are one
     * lower (UNIT_1 is 2 here and 3 there), in line with targetNamesSelf against targetNamesAll.
     * Converting between the two enums by ordinal therefore shifts the units.
     */
    public enum AiAllyTargetType {
        TARGET_MYSELF,
        TARGET_PLAYER,
        TARGET_UNIT_1,
        TARGET_UNIT_2,
        TARGET_UNIT_3,
    }

    /**
     * 条件タイプ列挙型。
     * 特定の条件が満たされたときに対応付けられた行動を実行する。
     */
    public enum AiCondition {
        CONDITION_NEAR,              // 近くにいる敵がいるとき
        CONDITION_FAR,               // 遠くにいる敵がいるとき
        CONDITION_ALWAYS,            // 条件なし（常に実行）
        /**
         * The HP thresholds take ordinals 3 to 11, so ordinal n stands for (n - 2) * 10 percent;
         * for example, CONDITION_HP_UNDER_30 is ordinal 5, the same index as its key in
         * conditionNames.
         */
        CONDITION_HP_UNDER_10,       // HPが10%以下
        CONDITION_HP_UNDER_20,       // HPが20%以下
        CONDITION_HP_UNDER_30,       // HPが30%以下
        CONDITION_HP_UNDER_40,       // HPが40%以下
        CONDITION_HP_UNDER_50,       // HPが50%以下
        CONDITION_HP_UNDER_60,       // HPが60%以下
        CONDITION_HP_UNDER_70,       // HPが70%以下
        CONDITION_HP_UNDER_80,       // HPが80%以下
        CONDITION_HP_UNDER_90,       // HPが90%以下
        CONDITION_NEAR_FRAIL,        // 近くに弱い敵がいるとき
        CONDITION_FAR_FRAIL,         // 遠くに弱い敵がいるとき
        CONDITION_NEAR_STRONG,       // 近くに強い敵がいるとき
        CONDITION_FAR_STRONG,        // 遠くに強い敵がいるとき
        CONDITION_MAXIMUM_HP_ENEMY,  // 最大HPの敵がいるとき
        CONDITION_MINIMUM_HP_ENEMY,  // 最小HPの敵がいるとき
    }

    /**
     * アクションタイプ列挙型。
     * 条件を満たした場合に実行する行動を表す。
     */
    public enum AiAction {
        ACTION_ATTACK,       // 攻撃
        ACTION_APPROACH,     // 接近
        ACTION_DISENGAGE,    // 離脱（後退）
        /**
         * The skill actions are ordinals 3 to 6, in step with the use_skill keys in actionNames;
         * isSkillAction below tests indexes against this order.
         */
        ACTION_USE_SKILL_1,  // スキル1を使用
        ACTION_USE_SKILL_2,  // スキル2を使用
        ACTION_USE_SKILL_3,  // スキル3を使用
        ACTION_USE_SKILL_4,  // スキル4を使用
        ACTION_WAIT,         // 待機
    }

    // =========================================================================
    // 内部データクラス
    // =========================================================================

    /**
     * AIルール1件のデータ保持クラス。
     * 「ターゲット×条件×行動」の組み合わせを表す。
     */
    public static class AiRule {
        /**
         * id is the only field with a setter; every other field is fixed by the constructor.
         */
        private int id;
        private String name;
        /**
         * The targetType field holds the ally enum and allyTargetType holds the full enum, so the
         * getters return them crossed over from what their names suggest.
         */
        private AiAllyTargetType  targetType;
        /**
         * The condition's ordinal indexes conditionNames, so the order of the enum and the array
         * must change together.
         */
        private AiCondition       condition;
        private AiTargetType      allyTargetType;
        private AiAction          action;

        /**
         * The parameters named action1 and action2 are the full target type and the action, in
         * that order.
         */
        public AiRule(int ruleId, String displayName, AiAllyTargetType target, AiCondition cond, AiTargetType action1, AiAction action2) {
            id = ruleId;
            name = displayName;
            targetType = target;
            condition = cond;
            allyTargetType = action1;
            action = action2;
        }

        public AiAction getAction() { return action; }
        public AiTargetType getAllyTargetType() { return allyTargetType; }
        public AiCondition getCondition() { return condition; }
        public AiAllyTargetType getTargetType() { return targetType; }
        public int getId() { return id; }
        public String getName() { return name; }
        public void setId(int id2) { id = id2; }
    }

    // =========================================================================
    // インデックス → スキルID変換
    // =========================================================================

    /**
     * インデックスからスキルIDを取得する。
     * @param index インデックス（0〜7）
     * @return スキルID。範囲外の場合は 0
     */
    public static int getSkillIdByIndex(int index) {
        // The eight ids are in ascending order, and skillIds holds the four at indexes 3, 4, 5 and
        // 7 (7398, 7399, 7400 and 7476).
        switch (index) {
            case 0:
                return 7323;
            case 1:
                return 7328;
            case 2:
                return 7330;
            case 3:
                return 7398;
            case 4:
                return 7399;
            case 5:
                return 7400;
            case 6:
                return 7411;
            case 7:
                return 7476;
            // Any index outside 0 to 7, negatives included, gives 0, which matches none of the
            // skill cases in getSkillSlotRank.
            default:
                return 0;
        }
    }

    // =========================================================================
    // スキルスロットランク
    // =========================================================================
    public static int getSkillSlotRank(int skillId) {
        // 7476 always gives 4, 7411 always gives 0, and the three skills below depend on the
        // learnt level.
        switch (skillId) {
            case 7476:
                return 4;
            case 7411:
                return 0;
            case 7398:
            case 7399:
            case 7400:
                // For these three skills, a skill power below 2 gives rank 3; power 2 or more
                // gives rank 4.
                if (BattleState.getInstance().getSkillPower(skillId) < 2) {
                    return 3;
                }
                return 4;
            default:
                // The default of 3 also covers 7323, 7328, 7330 and any unknown id, 0 included.
                return 3;
        }
    }

    /** The number of skill slots a familiar summoned by the skill has. */
    public static int getSkillCount(int skillId) {
        // The slot count is the slot rank itself, so 7411 gives 0 slots, an unlearnt 7398 gives 3
        // and 7398 learnt at level 2 gives 4.
        return getSkillSlotRank(skillId);
    }

    // =========================================================================
    // アクションタイプ判定
    // =========================================================================

    /**
     * アクションインデックスがスキル使用かどうかを判定する。
     * @param actionIndex アクションインデックス（0〜7）
     * @return インデックスが 3, 4, 5, 7（SKILL_1〜3, WAIT）の場合 true
     */
    public static boolean isSkillAction(int actionIndex) {
        // Index 6 (SKILL_4) gives false while 7 (WAIT) gives true.
        switch (actionIndex) {
            case 3:
            case 4:
            case 5:
            case 7:
                return true;
            default:
                // Negative indexes and indexes above 7 are not skill actions.
                return false;
        }
    }

    // =========================================================================
    // 移動速度
    // =========================================================================

    /**
     * 行動タイプに対する移動速度を取得する。
     * @param actionType 行動タイプ
     * @return 移動速度
     */
    public static float getSpeedByType(int actionType) {
        // Type 1 is the fastest at 3.8 and type 7 the slowest at 2.0; types 2 and 5 share 3.5.
        switch (actionType) {
            case 1:
                return 3.8f;
            case 2:
                return 3.5f;
            case 3:
                return 2.8f;
            case 4:
                return 2.3f;
            case 5:
                return 3.5f;
            // Case 6 falls into default, so any type not listed, including 0, gets 3.3f.
            case 6:
            default:
                return 3.3f;
            // Java matches a case label wherever it sits in the switch, so 7 still returns 2.0f
            // even after the default; only a value with no label reaches the default.
            case 7:
                return 2.0f;
        }
    }
}
