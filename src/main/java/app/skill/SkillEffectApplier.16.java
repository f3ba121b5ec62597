package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.MyEnemy;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.Vector3;
import java.util.Vector;

/**
 * Shows a skill's steps as messages, damage text, effects and sounds. Each method walks
 * skill.steps in order, and a step's type picks what it does.
 */
public class SkillEffectApplier {

    /**
     * One resolved hit, as returned by getTargetInfo. kind picks the branch: 0 means there is
     * nothing to show for this step.
     */
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int index = 0;
        public int kind = 0;
        public int value = 0;
        public byte flag = 0;
    }

    /**
     * プレイヤーを移動させる
     */
    public void movePlayerTo(Vector3 pos, float angle, float distance) {
        // The player is teleported first so that the x and z sent next are the new position, not
        // the old one. Example: with distance 4 and angle 0, the point 4 units from pos at angle 0
        // is what gets sent.
        PlayerActor.getInstance2().teleportTo(Vector3.moveByAngle(pos, distance, angle));
        NativeConnection.playerMove(PlayerActor.getInstance2().getInstance().x,
                                    PlayerActor.getInstance2().getInstance().z);
    }

    /**
     * ファントムステップのスキルエフェクト
     * 移動の始点と終点を取り出し、対象ごとにダメージ表示と移動エフェクトを出す
     */
    public void playPhantomStepSkill(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                     SceneObject myTarget, SkillData skill) {
        // Any exception stops showing the rest of this skill and is only reported with the skill
        // tag. Steps already shown stay shown.
        try {
            // 種別の取り出し
            Vector3 fromPos = new Vector3();
            Vector3 toPos = new Vector3();
            // Raw Vector holding messages that wait until the first message that opens the skill
            // has been sent.
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            inList.clear();
            prepareSkills(skill);
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            // First pass: gather the flags and the two move points before any hit is shown. This
            // way a flag or point that comes after an attack step in the list still applies to
            // that attack.
            for (int i = 0; i < skill.steps.size(); i++) {
                type = ( (SkillData.ScrollEvent) skill.steps.get(i)).type;
                int value = ( (SkillData.ScrollEvent) skill.steps.get(i)).duration;
                switch (type) {
                    // In this method multi-hit is 0x07, while the other methods use 0x04.
                    case 0x07: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x15: // 移動 始点
                        // The move point is packed into the step's duration field. The high 16
                        // bits hold x and the low 16 bits hold z, each in 1/256 units. Example:
                        // 0x0A000500 gives x = 2560/256 = 10.0 and z = 1280/256 = 5.0. A point the
                        // list never sends stays at the Vector3 default.
                        fromPos.x = ( (value >> 16) & 0xFFFF) / 256.0f;
                        fromPos.z = ( (value) & 0xFFFF) / 256.0f;
                        break;
                    case 0x16: // 移動 終点
                        toPos.x = ( (value >> 16) & 0xFFFF) / 256.0f;
                        toPos.z = ( (value) & 0xFFFF) / 256.0f;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    default:
                        break;
                }
            }
            boolean isFirstMessage = false;
            boolean sePlayed = false;
            // 組み立て用の配列でのループ
            int idx;
            // Second pass: show each attack with the flags that the first pass already fixed.
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                // Every step may add a message to inList. The list is sent only when the first
                // self-hit arrives.
                inList = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            // This continue applies to the outer for loop. The step is skipped
                            // fully, with no sound and no effect.
                            case 0:
                                continue;
                            case 10: { // 自分に攻撃
                                // メッセージ出力
                                if (!isFirstMessage) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    // The buffered messages go out before the skill-use line, so
                                    // that they come first in the log.
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageTextMulti( (scrollTarget.target.getName()), pow, isMultiHit,
                                        isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), isMultiHit, pow);

                                // The player position is saved here because restoreSelfState and
                                // the move effect may change it. copyPosition puts it back at the
                                // end of this case.
                                Vector3 temp = PlayerActor.getInstance2().getInstance().clone();
                                restoreSelfState(fromPos, toPos);
                                // The effect length shrinks as the move gets longer. Example: from
                                // (0,0) to (3,4) gives distance 5, so the value passed is 12 - 5 =
                                // 7.
                                Vector3 dif = toPos.subtract(fromPos);
                                float distance = (float) dif.length();
                                // Taking 180 from the facing angle turns the effect to point back,
                                // opposite to the way the player faces.
                                float angle = PlayerActor.getInstance2().getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 600,
                                                FieldCharacter.EffectType.EFFECT_PHANTOM_STEP,
                                                fromPos, 12.0f - distance, angle,
                                                scrollTarget.target.getInstance(), attacker);
                                PlayerActor.getInstance2().copyPosition(temp);
                                break;
                            }
                            case 11: { //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (!isFirstMessage) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageToFromTextMulti(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isMultiHit, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                // A null here skips the rest of the step through continue. The
                                // damage text shown above stays, but there is no move effect,
                                // sound or attack effect.
                                MyEnemy enemy = VicinageManager.getInstance().getPlayer(skill.count);
                                if (enemy == null) {
                                    continue;
                                }
                                // エネミと自分を切り替え
                                Vector3 temp = enemy.getInstance().clone();
                                Vector3 dif = swapTargetState(enemy, fromPos, toPos);
                                // Enemy moves use 16 minus distance, while self moves use 12.
                                float distance = (float) toPos.subtract(fromPos).length();
                                float angle = enemy.getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 500,
                                                                      FieldCharacter.EffectType.
                                                                      EFFECT_PHANTOM_STEP,
                                                                      fromPos, 16.0f - distance, angle,
                                                                      dif, attacker);
                                // 位置を反映する
                                enemy.copyPosition(temp);
                                break;
                            }
                            case 12: { // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                    jobId, (byte) 15,
                                    isMultiHit, isSubSkill);
                                MyEnemy enemy = VicinageManager.getInstance().getPlayer(skill.count);
                                if (enemy == null) {
                                    continue;
                                }
                                // エネミと自分を切り替え
                                Vector3 temp = enemy.getInstance().clone();
                                Vector3 dif = swapTargetState(enemy, fromPos, toPos);
                                float distance = (float) toPos.subtract(fromPos).length();
                                float angle = enemy.getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 500,
                                                                      FieldCharacter.EffectType.
                                                                      EFFECT_PHANTOM_STEP,
                                                                      fromPos, 16.0f - distance, angle,
                                                                      dif, attacker);
                                // 位置を反映する
                                enemy.copyPosition(temp);
                                break;
                            }
                        }
                        // The sound plays once per call, on the first attack step that gets past
                        // the kind switch.
                        if (!sePlayed) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = true;
                        }
                        // 攻撃エフェクト
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);
                        // 7030 を設定した複製でもう一度表示する
                        BattleActor temp = attacker.copy();
                        temp.setRange(7030);
                        EffectManager.getInstance().addEffectFromDataAtLevel(temp, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);

                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            // This method reports through NativeConnection with the tag only. The others report
            // through CrashReporter and pass the exception.
            NativeConnection.reportError("skl = " + skill.tag);
        }
    }



    /**
     * 対象の周囲4方向と中心にエフェクトを出すスキル表示
     */
    public void playSkillSpreadEffects(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                       SceneObject myTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;

            // 補助情報を取り出す
            inList.clear();
            // The flags stay set once seen, so they also apply to every later hit in the same
            // skill.
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            boolean isFirstMessage = false;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                inList = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            // Kind 0, and any kind not listed here, goes to the next step. No
                            // effect is shown for it.
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (!isFirstMessage) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (!isFirstMessage) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                            default:
                                continue;
                        }

                        // A range of 0 turns off all five effects. The text and messages above are
                        // still shown.
                        if (attacker.getRange() != 0) {
                            // エフェクト表示
                            Vector3 temp = scrollTarget.target.getInstance().clone();
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                temp.add(new Vector3(3, 0, 0)),
                                scrollTarget.target.getInstance(),
                                value , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().
                                add(new Vector3(-3, 0, 0)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().add(new Vector3(0, 0, 3)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().add(new Vector3(0, 0, -3)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance(), scrollTarget.target.getInstance(), value
                                , jobId);
                        }
                        break;
                    default:
                        break;
                }
            }
            // 最後に効果音を鳴らす
            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }










    /**
     * 攻撃元から対象への向きを付けてエフェクトを出すスキル表示
     */
    public void playSkillEffects2(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                 SceneObject myTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            inList.clear();
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            // messageShown and sePlayed are ints used as once-only flags, where 0 means not done
            // yet.
            int messageShown = 0;
            int sePlayed = 0;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                inList = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (messageShown == 0) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                            default:
                                continue;
                        }

                        // 攻撃エフェクト
                        // 攻撃元から対象への向きを計算する
                        Vector3 nv = scrollTarget.source.getInstance();
                        Vector3 bv = scrollTarget.target.getInstance();
                        // atan2(dx, dz) gives the heading from the target to the source, and
                        // adding 180 degrees turns it to face from the source toward the target.
                        // Example: source (0,0,10) and target at the origin give atan2(0,10) = 0,
                        // so the y rotation is 180.
                        float ang = (float) Math.atan2(nv.x - bv.x, nv.z - bv.z);
                        Vector3 effct = new Vector3(0, 180.0f + (float) Math.toDegrees(ang), 0);
                        EffectManager.getInstance().addEffectFromDataWithOffset(
                            attacker, scrollTarget.source.getInstance(),
                            scrollTarget.source.getInstance(),
                            effct, value, jobId);
                        // The multi-hit and sub-skill flags are cleared after every hit in both
                        // branches. A flag step therefore affects only the next attack after it.
                        if (sePlayed == 0) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = 1;
                            isMultiHit = false;
                            isSubSkill = false;
                        } else {
                            isMultiHit = false;
                            isSubSkill = false;
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }

    /**
     * 使用メッセージと対象へのエフェクトを表示する
     */
    public void playSkillHitEffects(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                       SceneObject myTarget, SkillData skill) {

        try {
            // 種別の取り出し
            byte type;
            int pow;
            // 組み立て用の配列でのループ
            int idx;

            // Unlike the other methods, this one does not call prepareSkills and does not collect
            // messages.
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                switch (type) {
                      case 0x00: // 通常
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 4:
                            case 7:
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                sendMessage(ISFramework.getString("skill_anesys"), jobId, true);
                                break;
                         }

                            // 攻撃エフェクト
                            EffectManager.getInstance().addEffectFromDataAtLevel(
                                attacker, scrollTarget.target.getInstance(),
                                scrollTarget.target.getInstance(), value, jobId);
                        break;
                    default:
                        break;
                }
            }
            // 最後に効果音を鳴らす
            SePlayer.getInstance().playItem(attacker, 0); // 通達音
        }catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }


    /**
     * これは特定スキルのエフェクト
     */
    public void playSkillD4dEffect(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                 SceneObject myTarget, SkillData skill)  {

        try {
            String path = "effect_" + attacker.getRange() + ".d4d";
            // エフェクトデータを読み込み、戻り値を100倍して表示時間に使う
            int actionTime = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", path, 0, 2.0f) * 100.0f);

            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            prepareSkills(skill);
            inList.clear();
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            int messageShown = 0;
            int sePlayed = 0;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                switch (type) {
                    case 0x00: // 通常、初動
                        // When skill.count is not the local player's job id, this return ends the
                        // whole method at the first type 0x00 step. Steps after it are never
                        // shown, including attacks and sounds. Steps that came before it have
                        // already been shown.
                        if (skill.count != PlayerActor.getInstance2().getJobId()) {
                            return;
                        }
                        EffectManager.getInstance().addEffectFromDataFull(attacker,
                            PlayerActor.getInstance2().getInstance(),
                            PlayerActor.getInstance2().getInstance(),
                            null, null, value, jobId, actionTime, value);
                        break;
                    default:
                        break;
                }
                // This runs after the 0x00 handling, so a step that returned above never adds its
                // message.
                inList = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (messageShown == 0) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                        }

                        // 攻撃エフェクト
                        if (sePlayed == 0) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = 1;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(
                            attacker, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, 0.0f );
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }

    }


    /**
     * 対象へのエフェクトに加え、見つかった関連オブジェクトにもエフェクトを出すスキル表示
     */
    public void playSkillEffectsWithTarget(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                 SceneObject myTarget, SkillData skill) {
        try {
            // 種別の取り出し
            byte type;

            // 補助情報を取り出す
            Vector    inList   = new Vector();
            inList.clear();


            int messageShown = 0;

            int pow;
            boolean isMultiHit = false;
            boolean isSubSkill = false;

            prepareSkills(skill);

            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                pow = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;
                inList = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                   case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // Here the buffer is sent on every self-hit, not only the first.
                                // Messages collected between hits go out before each hit's damage
                                // line.
                                sendAllMessages(inList);
                                inList.clear();
                                if (messageShown == 0) {
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                          case 11: //( 自分以外に攻撃)
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(
                                            scrollTarget.source.getName(), attacker.getName()), jobId, true);

                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);

                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                              break;
                           case 12: // 敵への攻撃
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                        }
                        // ダメージエフェクト
                        EffectManager.getInstance().addEffectFromDataAtLevel(
                            attacker, scrollTarget.target.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);

                        SceneObject myEnemy = VicinageManager.getInstance().findPlayerByIds(skill.count, 0);
                        // Without a match, only the plain hit effect above is shown.
                        if (myEnemy != null) {
                            BattleActor temp = attacker.copy();
                            temp.setRange(7017); // 7017 を設定した複製で表示する
                            EffectManager.getInstance().addEffectFromDataAtLevel(
                                temp, myEnemy.getInstance(),
                                myEnemy.getInstance(), value, jobId);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The sound plays once after the loop, whether or not any hit was shown.
            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
        }
        catch (Exception ex) {
            // Only the tag is reported here. The exception itself is dropped.
            NativeConnection.reportError("skl = " + skill.tag);
        }
    }

    /**
     * 使用メッセージと対象へのエフェクトを表示する
     */
    public void playSkillAnimations(boolean isSelf, boolean isPlaying, int jobId, BattleActor attacker,
                                    SceneObject myTarget, SkillData skill)  {

        try {
            prepareSkills(skill);
            // 種別の取り出し
            byte type;
            int val;

            // 全ステップのループ
            int idx;
            // The sound plays only if some type 0 step resolved to kind 1, 5 or 9.
            boolean se = false;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (SkillData.ScrollEvent) skill.steps.get(idx)).value;
                val = ( (SkillData.ScrollEvent) skill.steps.get(idx)).duration;
                type = ( (SkillData.ScrollEvent) skill.steps.get(idx)).type;

                switch (type) {
                    case 0x0: // 通常
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // In this method the kinds are 1, 5 and 9, not the 10 to 12 used by the
                        // attack steps elsewhere. Other nonzero kinds send no message and set no
                        // sound, but still show the effect.
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                        case 0x01: // 自分に攻撃
                              se = true;
                               sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                              break;
                            case 0x05: // 自分以外に攻撃
                              se = true;
                                sendMessage(formatTargetUseExclamation(scrollTarget.source.getName(),
                                        attacker.getName()), jobId, true);
                               break;
                           case 0x09: // 敵への攻撃
                              se = true;
                               break;
                        }
                       // ダメージエフェクト
                       if (attacker.getRange() != 0) {
                           EffectManager.getInstance().addEffectFromDataAtLevel(
                              attacker, scrollTarget.target.getInstance(),
                              scrollTarget.target.getInstance(), value, jobId);
                       }
                       break;
                    default:
                     break;
                }
            }
            if (se) {
                // The sound also needs a nonzero attacker level, and it is played with 0, not
                // jobId.
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0); // 通達音
                }
            }
        }catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }

    }



}
