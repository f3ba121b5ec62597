package app.skill;

import app.config.CrashReporter;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.config2.VicinageManager;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.StatTimer;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.Vector3;
import java.util.Vector;

// Skill-effect playback handlers and the target record they use.
public class SkillEffectApplier {
    /**
     * Per-step target record filled by getTargetInfo. It starts at kind 0 with empty source and
     * target objects; every handler treats kind 0 as "no target" and plays nothing for that step.
     */
    private class SkillTarget {
        public SceneObject source;
        public SceneObject target;
        public int power;
        public int kind;
        public int count;
        public byte flags;

        private SkillTarget() {
            this.source = new SceneObject();
            this.target = new SceneObject();
            this.power = 0;
            this.kind = 0;
            this.count = 0;
            this.flags = (byte) 0;
        }
    }

    /**
     * Plays a skill's effects in two passes over scroll.steps. The first pass only gathers
     * settings, and the second emits messages and effects for type-0 steps.
     */
    public void playSkillEffectsSimple(boolean dashed, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            // The file name comes from the caster's range, so range 12 loads "effect_12.d4d". The
            // loader's float result is scaled by 100 and truncated, so 1.5 becomes handle 150.
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            int hitTime = 0;
            int hitEffectNo = 0;
            boolean showBuff = false;
            int i = 0;
            // This pass runs before any effect is added, so a type-3 or type-43 step affects every
            // type-0 step, even ones listed before it. If several type-3 steps exist, the last one
            // sets hitTime and hitEffectNo.
            while (i < scroll.steps.size()) {
                int stepEffectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int stepHitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte stepType = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                switch (stepType) {
                    case (byte) 3:
                        hitTime = stepHitTime;
                        hitEffectNo = stepEffectNo;
                        break;
                    case (byte) 43:
                        showBuff = true;
                        break;
                    default:
                        break;
                }
                i++;
            }
            for (int i2 = 0; i2 < scroll.steps.size(); i2++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i2)).value;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i2)).type;
                // Only type-0 steps produce effects here; every other step type was consumed by
                // the first pass.
                if (((SkillData.ScrollEvent) scroll.steps.get(i2)).type == (byte) 0) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    switch (t.kind) {
                        case 1:
                        // Kinds 1 and 4 share the announcement, the draw log and the optional buff
                        // line.
                        case (byte) 4:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            sendMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            if (showBuff) {
                                sendMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            // The size is applied only when the scroll held a type-3 step with a
                            // nonzero duration and value.
                            if (hitTime != 0 && hitEffectNo != 0) {
                                PlayerActor.getInstance2().setSize(hitTime, hitEffectNo);
                            }
                            break;
                        case (byte) 2:
                            // If any type-43 step is present, the cast-on line is suppressed for
                            // kinds 2 and 3, and only the effect plays.
                            if (!showBuff) {
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{t.target.getName(), caster.getName()}), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case (byte) 3:
                            if (!showBuff) {
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{t.target.getName(), caster.getName()}), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        default:
                            break;
                    }
                }
            }
            // The sound uses the same handle as the effects. It plays even when no step produced
            // an effect.
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            // Any exception abandons the remaining steps and the sound. It is reported with the
            // scroll tag so the failing skill can be identified.
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Announces the skill at most once per scroll, however many type-0 targets it has. The sound
     * is played afterwards only if some target asked for it.
     */
    public void playSkillEffectsWithMessage(boolean skipMes, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            prepareSkills(scroll);
            boolean alreadySendMes = false;
            boolean rc = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                if (((SkillData.ScrollEvent) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    if (rt.kind != 0) {
                        switch (rt.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // alreadySendMes keeps a multi-target skill from repeating the
                                // announcement. The first matching target decides which wording is
                                // used.
                                if (!alreadySendMes) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    sendMessage(ISFramework.getString("skill_star_arts"), delay, true);
                                    rc = true;
                                    alreadySendMes = true;
                                }
                                break;
                            case 5:
                                if (!alreadySendMes) {
                                    sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                                    rc = true;
                                    alreadySendMes = true;
                                }
                                break;
                            // Kind 9 requests the sound without any message.
                            case 9:
                                rc = true;
                                break;
                            default:
                                break;
                        }
                        // Effects are added only for a nonzero caster range. Messages and the
                        // sound flag are still set when the range is zero.
                        if (caster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
                        }
                    }
                }
            }
            // The sound needs both a flagged target and a nonzero caster level.
            if (rc && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Attack variant: only kinds 1, 5 and 9 produce effects, and only kind 1 writes a log line.
     */
    public void playSkillEffectsAttack(boolean dmgSound, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            prepareSkills(scroll);
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                if (((SkillData.ScrollEvent) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                    }
                }
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Walks the steps in order, so flag steps only affect damage steps that come after them. a_d,
     * s_d and phantomFlameDamage are never reset, so once set they hold for every later step.
     */
    public void applySkillDamageNumbers(boolean dmgSound, boolean accuracyDamage, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            Vector vec = new Vector();
            vec.clear();
            prepareSkills(scroll);
            int phantomFlameDamage = 0;
            boolean a_d = false;
            boolean s_d = false;
            boolean pf = false;
            boolean sendSe = false;
            int i = 0;
            while (i < scroll.steps.size()) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                // Messages from each step accumulate in vec. They are flushed only when the first
                // kind-10 target appears; otherwise this method never sends them.
                vec = collectSkillMessage((SkillData.ScrollEvent) scroll.steps.get(i), vec);
                switch (type) {
                    case 3:
                        // The chain count is updated only when the scroll belongs to the local
                        // player's job id.
                        if (scroll.count == PlayerActor.getInstance2().getJobId()) {
                            BattleState.getInstance().setChainCount(hitTime);
                        }
                        break;
                    case 4:
                        a_d = true;
                        break;
                    case 23:
                        phantomFlameDamage = hitTime;
                        break;
                    case 40:
                        s_d = true;
                        break;
                }
                // Only type-1 steps resolve targets and show damage numbers.
                if (type == (byte) 1) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    if (t.kind != 0) {
                        switch (t.kind) {
                            case 10: {
                                // the phantom flame share is reported separately from the skill damage
                                int skillDamage = hitTime - phantomFlameDamage;
                                // pf makes the collected messages and the announcement go out
                                // once, before the first damage line.
                                if (!pf) {
                                    sendAllMessages(vec);
                                    vec.clear();
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    pf = true;
                                }
                                sendMessage(formatDamageText(t.target.getName(), skillDamage, s_d), delay, true);
                                // Example: hitTime 500 with a 120 phantom share logs 380 as skill
                                // damage and 120 as a separate line. The centered number still
                                // shows the full 500.
                                if (phantomFlameDamage > 0) {
                                    sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), new Object[]{Integer.valueOf(phantomFlameDamage)}), delay, true);
                                }
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 1, a_d, s_d);
                                BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, skillDamage);
                                // The phantom share is always recorded under 7365 rather than the
                                // caster's limit, even when it is 0.
                                BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 11:
                                if (!pf) {
                                    sendMessage(formatTargetUseExclamation(t.source.getName(), caster.getName()), delay, true);
                                    pf = true;
                                }
                                sendMessage(formatDamageToFromText(t.source.getName(), t.target.getName(), hitTime, s_d), delay, true);
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 2, a_d, s_d);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 15, a_d, s_d);
                                break;
                            default:
                                break;
                        }
                        // The sound plays once, on the first resolved target, and is scheduled
                        // with delay.
                        if (!sendSe) {
                            SePlayer.getInstance().playItem(caster, delay);
                            sendSe = true;
                        }
                        // When a phantom share is present, the hit effect is drawn with the 1.5
                        // offsets. Both branches start at 0.0F rather than delay.
                        if (phantomFlameDamage > 0) {
                            EffectManager.getInstance().addEffectFromDataWithOffsets(caster, t.source.getInstance(), t.target.getInstance(), null, new Vector3(1.5F, 1.5F, 1.5F), effectNo, 0.0F);
                        } else {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, t.source.getInstance(), t.target.getInstance(), effectNo, 0.0F);
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            // This handler reports through NativeConnection with only the tag, not CrashReporter
            // with the exception.
            NativeConnection.reportError("skl = " + scroll.tag);
        }
    }

    /**
     * Moves the sprite to targetPos shifted by the bottom and front offsets, then records
     * saveTarget separately from the new position.
     */
    public void setSpriteTransform(FieldCharacter sprite, Vector3 targetPos, float frontOffset, float bottomOffset, Vector3 saveTarget) {
        Vector3 pos = Vector3.offset(targetPos, bottomOffset, frontOffset);
        sprite.moveToPosition(pos);
        sprite.saveTargetPos(saveTarget);
    }

    /**
     * Handles all step types in one pass. Types 0 and 3 add effects and then continue, and only
     * type-1 steps reach the damage code below.
     */
    public void playSkillHitEffects2(boolean dmgSound, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            prepareSkills(scroll);
            Vector vec = new Vector();
            boolean sendSe = false;
            boolean a_d = false;
            boolean s_d = false;
            boolean pf = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                vec = collectSkillMessage((SkillData.ScrollEvent) scroll.steps.get(i), vec);
                // Like the damage-number handler, these flags persist for all later steps once a
                // type-4 or type-40 step is seen.
                if (type == 4) {
                    a_d = true;
                } else if (type == 40) {
                    s_d = true;
                }
                if (type != 1) {
                    if (type == 0) {
                        SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                        if (rt.kind == 0) {
                            continue;
                        }
                        switch (rt.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!pf) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    sendSe = true;
                                    pf = true;
                                }
                                break;
                            case 9:
                                sendSe = true;
                                break;
                            default:
                                break;
                        }
                        if (caster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
                        }
                    } else if (type == 3 && effectNo != scroll.count) {
                        SceneObject fc = VicinageManager.getInstance().getPlayer(effectNo);
                        if (caster.getRange() != 0) {
                            if (fc != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(caster, fc.getInstance(), fc.getInstance(), effectNo, delay);
                            } else if (PlayerActor.getInstance2().getJobId() == effectNo) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(caster, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), effectNo, delay);
                            }
                        }
                    }
                    continue;
                }
                SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                if (rt.kind == 0) {
                    continue;
                }
                // a_d_skill is evaluated per damage step. The log text uses it alone, while the
                // centered number also honours the scroll-wide a_d.
                boolean a_d_skill = hasEntryOfType7(effectNo, scroll);
                switch (rt.kind) {
                    case 10:
                        if (!pf) {
                            sendAllMessages(vec);
                            vec.clear();
                            sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                            sendSe = true;
                            pf = true;
                        }
                        sendMessage(formatDamageByFlags(rt.target.getName(), hitTime, a_d_skill, s_d), delay, true);
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 1, a_d_skill || a_d, s_d);
                        BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, hitTime);
                        break;
                    case 11:
                        if (!pf) {
                            sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                            sendSe = true;
                            pf = true;
                        }
                        sendMessage(formatDamageToFromByFlags(rt.source.getName(), rt.target.getName(), hitTime, a_d_skill, s_d), delay, true);
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 2, a_d_skill || a_d, s_d);
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 15, a_d_skill || a_d, s_d);
                        sendSe = true;
                        break;
                    default:
                        break;
                }
                // the hit effect is played from a copy of the caster switched to effect 7099
                BattleActor copyCater = caster.copy();
                // Changing the copy leaves caster.getRange() untouched for the range checks on
                // later steps.
                copyCater.setRange(7099);
                EffectManager.getInstance().addEffectFromDataAtLevel(copyCater, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
            }
            // sendSe is set by any announcing or kind-9/12 target. The sound still needs a nonzero
            // caster level.
            if (sendSe && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Like the message variant, but it announces on every matching target instead of once. Effects
     * are drawn from target to target.
     */
    public void playSkillEffectsWithTarget2(boolean dashed, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            prepareSkills(scroll);
            boolean rc = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                if (((SkillData.ScrollEvent) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    if (t.kind != 0) {
                        switch (t.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                rc = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(t.source.getName(), caster.getName()), delay, true);
                                rc = true;
                                break;
                            case 9:
                                rc = true;
                                break;
                        }
                        if (caster.getRange() != 0) {
                            // Target is passed as both source and destination, so the effect stays
                            // on the target.
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, t.target.getInstance(), t.target.getInstance(), effectNo, delay);
                        }
                    }
                }
            }
            if (rc && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    public void playSkillEffectsWithShake(boolean dashed, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(i)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(i)).type;
                if (((SkillData.ScrollEvent) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            // Kinds 1 and 4 restart the local player's skill-effect timer with
                            // fixed scale, limit and rate. The timer is skipped if the player has
                            // none.
                            StatTimer st = PlayerActor.getInstance2().getSkillEffect();
                            if (st != null) {
                                st.reset();
                                st.setScale(0.05f);
                                st.setLimit(1000.0f);
                                st.setRate(200.0f);
                                st.setActive(true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 2:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 4:
                            sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                            StatTimer st2 = PlayerActor.getInstance2().getSkillEffect();
                            if (st2 != null) {
                                st2.reset();
                                st2.setScale(0.05f);
                                st2.setLimit(1000.0f);
                                st2.setRate(200.0f);
                                st2.setActive(true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                    }
                }
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Plain variant: kinds 1, 5 and 9 add effects, and only kind 1 logs. The handle is loaded
     * before prepareSkills runs.
     */
    public void playSkillEffectsPlain(boolean dashed, boolean dmgJudge, int delay, BattleActor caster, SceneObject mob, SkillData scroll) {
        try {
            String nya2 = "effect_" + caster.getRange() + ".d4d";
            int sndNo = 0;
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", nya2, 0, 2.0F) * 100.0F);
            prepareSkills(scroll);
            // sndNo is only the step index, despite its name.
            while (sndNo < scroll.steps.size()) {
                int effectNo = ((SkillData.ScrollEvent) scroll.steps.get(sndNo)).value;
                int hitTime = ((SkillData.ScrollEvent) scroll.steps.get(sndNo)).duration;
                byte type = ((SkillData.ScrollEvent) scroll.steps.get(sndNo)).type;
                if (((SkillData.ScrollEvent) scroll.steps.get(sndNo)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 0:
                            break;
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        default:
                            break;
                    }
                }
                sndNo++;
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }
}
