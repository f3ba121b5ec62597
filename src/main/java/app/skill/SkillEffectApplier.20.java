package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config.GameConfig;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import geometry.Vector3;
import java.util.Vector;

/**
 * Applies the per-step results of a skill's data: chat messages, floating damage text, layered
 * effects and sound. Each apply method walks skillData.steps in order. Steps whose getTargetInfo
 * kind is 0 produce nothing.
 */
public class SkillEffectApplier {
    /**
     * These constants are kind codes returned in SkillTarget.kind by getTargetInfo. Some methods
     * match the same codes as literals, for example 10, 11, 1 and 9, so renumbering a constant
     * does not update those cases.
     */
    private static final int AILMENT_INVALID_SOURCE = 7;
    private static final int AILMENT_SELF_HIT = 5;
    private static final int AILMENT_STATUS_APPLIED = 4;
    private static final int DAMAGE_RESULT_BLOCKED = 12;
    private static final int DAMAGE_RESULT_MUTUAL = 11;

    /**
     * Result of one getTargetInfo lookup. kind selects the branch taken by the callers; source and
     * target are what the callers read names, instances and directions from.
     */
    private class SkillTarget {
    public SceneObject source;
    public SceneObject target;
    public int power;
    public int kind;
    public int count;
    public byte line;

    /**
     * source and target start as fresh SceneObjects, so callers can read them without a null
     * check. Numeric fields start at 0, and kind 0 means "nothing to show".
     */
    private SkillTarget() {
        this.source = new SceneObject();
        this.target = new SceneObject();
        this.power = 0;
        this.kind = 0;
        this.count = 0;
        this.line = 0;
    }
    }

    /**
     * Damage skill. Steps of type 4 and 40 set the number and ailment display flags used by later
     * type-1 steps. Because flags only turn on, their position in the step list decides which hits
     * are affected. The caster header is sent once per call; per-target damage lines are sent for
     * every hit.
     */
    public void applyDamageSkill3(boolean scenarioOverride, boolean hasNextSkill, int casterType, BattleActor caster, SceneObject targetDefault, SkillData skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean quickAilment = false;
            messages.clear();
            prepareSkills(skillData);
            boolean headerShown = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int line = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                // Every step goes through collectSkillMessage, and each branch below stores its
                // result back into messages. That makes the three branches equivalent for
                // messages; they differ only in the flags they set.
                Vector messages2 = collectSkillMessage(skillData.steps.get(i), messages);
                if (eventType == 4) {
                    displayStatusFormat = true;
                    messages = messages2;
                } else {
                    if (eventType == 40) {
                        quickAilment = true;
                        messages = messages2;
                    } else {
                        messages = messages2;
                    }
                }
                if (eventType == 1) {
                    messages = messages2;
                    SkillTarget damageTarget = getTargetInfo(skillData.count, value, eventType);
                    int damageResult = damageTarget.kind;
                    if (damageResult == 0) {
                        // A kind-0 result skips the layered effect below as well, not just the
                        // messages.
                        continue;
                    } else {
                        switch (damageResult) {
                            case 10:
                                // Pending messages are flushed on every kind-10 hit, not only
                                // before the first header. Text gathered between two hits is
                                // therefore sent right before the second hit's line.
                                sendAllMessages(messages);
                                messages.clear();
                                if (!headerShown) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), casterType, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageText(damageTarget.target.getName(), line, quickAilment), casterType, true);
                                // The byte argument selects the text style. Here 1 is used for
                                // kind 10, 2 for kind 11 and 15 for kind 12.
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 1, displayStatusFormat, quickAilment);
                                // The damage is recorded in the balance menu only for kind 10.
                                // Kinds 11 and 12 show text but are not counted.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, line);
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                if (!headerShown) {
                                    sendMessage(formatTargetUseExclamation(damageTarget.source.getName(), caster.getName()), casterType, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageToFromText(damageTarget.source.getName(), damageTarget.target.getName(), line, quickAilment), casterType, true);
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 2, displayStatusFormat, quickAilment);
                                break;
                            case DAMAGE_RESULT_BLOCKED:
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 15, displayStatusFormat, quickAilment);
                                break;
                        }
                        // This runs for any non-zero kind, including kinds the switch does not
                        // handle, so unknown results still get an effect.
                        EffectManager.getInstance().addLayeredEffect(caster, damageTarget.target.getInstance(), damageTarget.target.getInstance(), value, casterType);
                    }
                }
            }
            // The sound plays once after the loop, even when no step produced a hit. If an
            // exception is thrown, it is skipped, because the catch only logs the tag.
            SePlayer.getInstance().playItem(caster, casterType);
        } catch (Exception e) {
            com.galnenia.iruna_alpha.Native.NativeConnection.debugLog("skl = " + skillData.tag);
        }
    }

    /**
     * Buff skill. Only step types 0 and 1 are looked up. Kind 1 sends a header and the buff line
     * for every such step, so several kind-1 steps repeat the header.
     */
    public void applyBuffSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventId = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                if (eventType == 0 || eventType == 1) {
                    SkillTarget buffTarget = getTargetInfo(skillData.count, value, eventType);
                    int buffResult = buffTarget.kind;
                    if (buffResult != 0) {
                        switch (buffResult) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                sendMessage(ISFramework.getString("skill_blood_lust_add_buff"), skillLevel, true);
                                break;
                            case AILMENT_SELF_HIT:
                                sendMessage(formatTargetUseExclamation(buffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                break;
                        }
                        EffectManager.getInstance().addLayeredEffect(attacker, buffTarget.target.getInstance(), buffTarget.target.getInstance(), value, skillLevel);
                    }
                }
            }
            // The second argument is always 0 here, regardless of skillLevel.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Debuff skill. Only the duration of each step is shown as the number. The variable named
     * eventType holds duration, and eventId holds the step type.
     */
    public void applyDebuffSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0 || eventId == 1) {
                    SkillTarget debuffTarget = getTargetInfo(skillData.count, value, eventId);
                    int debuffResult = debuffTarget.kind;
                    if (debuffResult != 0) {
                        switch (debuffResult) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                break;
                            case AILMENT_SELF_HIT:
                                sendMessage(formatTargetUseExclamation(debuffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                sendMessage(formatTargetUseExclamation(debuffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                sendMessage(formatDamageToFrom(debuffTarget.source.getName(), debuffTarget.target.getName(), eventType), skillLevel, true);
                                // The colour argument -1 is passed unchanged. The style byte 2
                                // matches the mutual-hit style used in the damage methods.
                                DamageTextManager.addTextAt(debuffTarget.target.getInstance(), -1, eventType, skillLevel, (byte) 2);
                                break;
                        }
                        // Effects are added only for kinds 10, 11 and 12, while messages are sent
                        // for kinds 1, 5 and 11. Kind 11 is the only code that gets both.
                        switch (debuffTarget.kind) {
                            case 10:
                            case DAMAGE_RESULT_MUTUAL:
                            case DAMAGE_RESULT_BLOCKED:
                                EffectManager.getInstance().addLayeredEffect(attacker, debuffTarget.target.getInstance(), debuffTarget.target.getInstance(), value, skillLevel);
                                break;
                        }
                        // The sound plays at most once per call, on the first step with a non-zero
                        // kind, even if that kind gets no message or effect.
                        if (!effectSeLevel) {
                            SePlayer.getInstance().playItem(attacker, 0);
                            effectSeLevel = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attack skill with repositioning. Steps of type 21 and 22 set the origin and attacker
     * positions that later kind-10/11/12 hits use. Those steps must come before the hit step in
     * the list, or the hit uses the zero vectors.
     */
    public void applyAttackSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean quickAilment = false;
            messages.clear();
            prepareSkills(skillData);
            Vector3 originPos = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 attackerPos = new Vector3(0.0f, 0.0f, 0.0f);
            com.galnenia.iruna_alpha.Native.NativeConnection.prepareMotion();
            boolean motionShown = false;
            boolean headerShown = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int iArg2 = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                messages = collectSkillMessage(skillData.steps.get(i), messages);
                if (eventType == 3) {
                    // The effect mode is applied only when skillData.count equals the local
                    // player's job id. Other casters' type-3 steps are ignored.
                    if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = iArg2;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                } else {
                    if (eventType != 4) {
                        if (eventType != 21) {
                            if (eventType != 22) {
                                if (eventType == 40) {
                                    quickAilment = true;
                                }
                            } else {
                                // packed position: high 16 bits x, low 16 bits z, in 1/256 units
                                attackerPos.x = ((iArg2 >> 16) & 65535) / 256.0f;
                                attackerPos.z = (iArg2 & 65535) / 256.0f;
                            }
                        } else {
                            // This uses the same packing as the attacker position below. For
                            // example, 0x01000080 gives x = 256/256 = 1.0 and z = 128/256 = 0.5.
                            // The mask keeps both values in 0 to about 255.996, never negative.
                            originPos.x = ((iArg2 >> 16) & 65535) / 256.0f;
                            originPos.z = (iArg2 & 65535) / 256.0f;
                        }
                    } else {
                        displayStatusFormat = true;
                    }
                }
                if (eventType == 1) {
                    SkillTarget attackTarget = getTargetInfo(skillData.count, value, eventType);
                    int attackResult = attackTarget.kind;
                    if (attackResult == 0) {
                    } else {
                        switch (attackResult) {
                            case 10:
                                if (!headerShown) {
                                    // Unlike the damage method above, pending messages here are
                                    // flushed only before the first header. Later text stays
                                    // queued and is not sent by this method.
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageText(attackTarget.target.getName(), iArg2, quickAilment), skillLevel, true);
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 1, displayStatusFormat, quickAilment);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, iArg2);
                                // State is restored before the move, so movePlayerTo starts from
                                // the origin and attacker positions decoded from earlier steps.
                                restoreSelfState(originPos, attackerPos);
                                // Subtracting 180 from the source's y direction turns the player
                                // to face the opposite way, toward the source.
                                movePlayerTo(attackerPos, 4.0f, attackTarget.source.getDirection().y - 180.0f);
                                if (GameConfig.comboSyncMode != 0) {
                                    // The combo count is copied only when comboSyncMode is
                                    // non-zero.
                                    PlayerActor.getInstance2().comboCount = attacker.getLimit();
                                }
                                // Only kind 10, the caster's own hit, starts this script effect.
                                ScriptManager.getInstance().getState().startEffect((byte) 1, 180, (byte) 125);
                                break;
                            case 11:
                                if (!headerShown) {
                                    sendMessage(formatTargetUseExclamation(attackTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageToFromText(attackTarget.source.getName(), attackTarget.target.getName(), iArg2, quickAilment), skillLevel, true);
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 2, displayStatusFormat, quickAilment);
                                FieldCharacter player = VicinageManager.getInstance().getPlayer(skillData.count);
                                if (player == null) {
                                    // With no nearby character for skillData.count, continue skips
                                    // the sound and the layered effect for this step. The text and
                                    // message above have already been sent.
                                    continue;
                                } else {
                                    // swapTargetState returns the value that is passed on as the
                                    // last argument of setSpriteTransform. The other character is
                                    // then placed at attackerPos, facing opposite its own position
                                    // y.
                                    Vector3 orig2 = swapTargetState(player, originPos, attackerPos);
                                    setSpriteTransform(player, attackerPos, 4.0f, player.getPosition().y - 180.0f, orig2);
                                    break;
                                }
                            case DAMAGE_RESULT_BLOCKED:
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 15, displayStatusFormat, quickAilment);
                                FieldCharacter player2 = VicinageManager.getInstance().getPlayer(skillData.count);
                                if (player2 == null) {
                                    continue;
                                } else {
                                    Vector3 orig3 = swapTargetState(player2, originPos, attackerPos);
                                    setSpriteTransform(player2, attackerPos, 4.0f, player2.getPosition().y - 180.0f, orig3);
                                    break;
                                }
                        }
                        // The hit sound plays once per call, on the first hit that reaches this
                        // point. A hit skipped by continue does not count.
                        if (!motionShown) {
                            SePlayer.getInstance().playItem(attacker, skillLevel);
                            motionShown = true;
                        }
                        // Unlike the other methods, the effect goes from the source instance to
                        // the target instance, with a 0.0f final argument instead of skillLevel.
                        EffectManager.getInstance().addLayeredEffectAt(attacker, attackTarget.source.getInstance(), attackTarget.target.getInstance(), value, 0.0f);
                    }
                }
            }
        } catch (Exception e) {
            com.galnenia.iruna_alpha.Native.NativeConnection.debugLog("skl = " + skillData.tag);
        }
    }

    /**
     * Heal skill. Only type-0 steps are used. The step's duration is the healed amount shown and
     * recorded; value is used only for the lookup and the effect.
     */
    public void applyHealSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            boolean displayStatusFormat = false;
            Vector messages = new Vector();
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget healTarget = getTargetInfo(skillData.count, value, eventId);
                    int healResult = healTarget.kind;
                    if (healResult == 0) {
                    } else {
                        switch (healResult) {
                            case 1:
                            case 2:
                                // displayStatusFormat only marks that the header was sent. It is
                                // shared by both case groups, so only the first qualifying hit
                                // produces a header.
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), healTarget.target.getName(), Integer.valueOf(eventType)), skillLevel, true);
                                // -16711936 is the int value of 0xFF00FF00, passed as the colour
                                // argument.
                                DamageTextManager.addTextAt(healTarget.target.getInstance(), -16711936, eventType, skillLevel, (byte) 1);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), eventType);
                                break;
                            case AILMENT_STATUS_APPLIED:
                            case AILMENT_SELF_HIT:
                            case AILMENT_INVALID_SOURCE:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatTargetUseExclamation(healTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                        }
                        // Only one layered effect is added per call, on the caster side (source),
                        // for the first non-zero result.
                        if (!effectSeLevel) {
                            EffectManager.getInstance().addLayeredEffect(attacker, healTarget.source.getInstance(), healTarget.source.getInstance(), value, skillLevel);
                            effectSeLevel = true;
                        }
                    }
                }
            }
            // This plays after the loop, even when nothing was healed.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Status skill. Only type-1 steps are used. A header is sent once, either the self form (10)
     * or the other-user form (11), whichever comes first. No per-target line is sent.
     */
    public void applyStatusSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                byte eventType = skillData.steps.get(i).type;
                if (eventType == 1) {
                    SkillTarget statusTarget = getTargetInfo(skillData.count, value, eventType);
                    int statusResult = statusTarget.kind;
                    if (statusResult == 0) {
                    } else {
                        switch (statusResult) {
                            case 10:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatTargetUseExclamation(statusTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                        }
                        // Only the first non-zero result gets an effect; later targets get none.
                        if (!effectSeLevel) {
                            EffectManager.getInstance().addLayeredEffect(attacker, statusTarget.target.getInstance(), statusTarget.target.getInstance(), value, skillLevel);
                            effectSeLevel = true;
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Blood Paint. The sound plays only if at least one step returned kind 1 and
     * attacker.getLevel() is non-zero.
     */
    public void applyBloodPaintSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget bloodTarget = getTargetInfo(skillData.count, value, eventId);
                    int bloodResult = bloodTarget.kind;
                    if (bloodResult != 0) {
                        if (bloodResult == 1) {
                            sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                            sendMessage(ISFramework.getString("skill_blood_paint_power_up"), skillLevel, true);
                            effectSeLevel = true;
                        }
                        // Effects are added only when attacker.getRange() is non-zero, for every
                        // non-zero kind.
                        if (attacker.getRange() != 0) {
                            EffectManager.getInstance().addLayeredEffect(attacker, bloodTarget.target.getInstance(), bloodTarget.target.getInstance(), value, skillLevel);
                        }
                    }
                }
            }
            if (effectSeLevel) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Surprise skill. Type-0 steps announce the skill and play the loaded effect; type-3 steps
     * show damage formatted by the leading modifier steps.
     */
    public void applyBikkuriSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            // The loader's float result is scaled by 100 and truncated, for example 1.234 becomes
            // 123. This int is passed as the sound or effect id below. The file name depends on
            // attacker.getRange().
            int fGDID = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            Vector messages = new Vector();
            messages.clear();
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget surpriseTarget = getTargetInfo(skillData.count, value, eventId);
                    int surpriseResult = surpriseTarget.kind;
                    if (surpriseResult != 0) {
                        if (surpriseResult != 1) {
                            if (surpriseResult == AILMENT_SELF_HIT) {
                                sendMessage(formatTargetUseExclamation(surpriseTarget.source.getName(), attacker.getName()), skillLevel, true);
                                SePlayer.getInstance().playItem(attacker, fGDID);
                            }
                        } else {
                            sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), skillLevel, true);
                            SePlayer.getInstance().playItem(attacker, fGDID);
                        }
                    }
                } else {
                    if (eventId == 3) {
                        // The lookup uses type 1 even though this step's type is 3, so it resolves
                        // the same way a damage step would.
                        SkillTarget skillTarget = getTargetInfo(skillData.count, value, 1);
                        int damageTo = skillTarget.kind;
                        if (damageTo != 0) {
                            boolean displayDamageFormat = false;
                            boolean displayStatusFormat = false;
                            int kindEffect = 0;
                            int cnt = 0;
                            // The scan always starts at step 0, not at the current step. Every
                            // type-3 step therefore sees the same flags and kindEffect.
                            int max = skillData.steps.size();
                            // reads the leading modifier steps, stopping at the first other step
                            while (true) {
                                if (cnt >= max) {
                                    break;
                                }
                                if (skillData.steps.get(cnt).type == 7) {
                                    displayDamageFormat = true;
                                    cnt++;
                                } else if (skillData.steps.get(cnt).type == 40) {
                                    displayStatusFormat = true;
                                    cnt++;
                                } else {
                                    if (skillData.steps.get(cnt).type == 43) {
                                        // If several type-43 steps lead the list, the last one's
                                        // duration wins.
                                        kindEffect = skillData.steps.get(cnt).duration;
                                        cnt++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            switch (damageTo) {
                                case 10:
                                    sendMessage(formatDamageByFlags(skillTarget.target.getName(), eventType, displayDamageFormat, displayStatusFormat), skillLevel, true);
                                    DamageTextManager.addCenteredText(skillTarget.target.getInstance(), eventType, skillLevel, (byte) 1, displayDamageFormat, displayStatusFormat);
                                    EffectManager.getInstance().addLayeredEffect(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, skillLevel);
                                    BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), displayDamageFormat, eventType);
                                    // Only kindEffect values 1 and 2 enqueue a sound (11 or 15).
                                    // Any other value enqueues nothing.
                                    if (kindEffect == 1) {
                                        SePlayer.getInstance().enqueue(11, fGDID);
                                        break;
                                    } else if (kindEffect == 2) {
                                        SePlayer.getInstance().enqueue(15, fGDID);
                                        break;
                                    }
                                    break;
                                // A mutual hit shows text and an effect but sends no chat message
                                // and is not recorded in the balance menu.
                                case DAMAGE_RESULT_MUTUAL:
                                    DamageTextManager.addCenteredText(skillTarget.target.getInstance(), eventType, skillLevel, (byte) 1, displayDamageFormat, displayStatusFormat);
                                    EffectManager.getInstance().addLayeredEffect(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, skillLevel);
                                    if (kindEffect == 1) {
                                        SePlayer.getInstance().enqueue(11, fGDID);
                                        break;
                                    } else if (kindEffect == 2) {
                                        SePlayer.getInstance().enqueue(15, fGDID);
                                        break;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Excess Magic. The header is sent once, on the first kind-1 result. The sound needs a result
     * of kind 1, 5 or 9 and a non-zero attacker.getLevel().
     */
    public void applyExcessMagicSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean hitTargetSeLevel = false;
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget excessTarget = getTargetInfo(skillData.count, value, eventId);
                    int excessResult = excessTarget.kind;
                    if (excessResult != 0) {
                        if (excessResult != 1) {
                            // Kinds 5 and 9 enable the sound without sending any message.
                            if (excessResult == AILMENT_SELF_HIT || excessResult == 9) {
                                hitTargetSeLevel = true;
                            }
                        } else {
                            if (!effectSeLevel) {
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                sendMessage(ISFramework.getString("skill_excess_magic"), skillLevel, true);
                                effectSeLevel = true;
                            }
                            hitTargetSeLevel = true;
                        }
                        // This effect goes from source to target, unlike Blood Paint, which uses
                        // the target for both. It is added only when attacker.getRange() is
                        // non-zero.
                        if (attacker.getRange() != 0) {
                            EffectManager.getInstance().addLayeredEffect(attacker, excessTarget.source.getInstance(), excessTarget.target.getInstance(), value, skillLevel);
                        }
                    }
                }
            }
            if (hitTargetSeLevel) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e, "skl = " + skillData.tag);
        }
    }

}
