package app.skill;

import app.config.CrashReporter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

/**
 * Skill effect application and result display.
 * Turns skill results into combat log messages, damage numbers and visual effects.
 */
public class SkillEffectApplier {

    /**
     * Result of getTargetInfo for one step; kind 0 means no target matched and the step is skipped
     * by every caller.
     */
    private class SkillTarget {
        public SkillTarget() {
            this.source = new SceneObject();
            this.target = new SceneObject();
            this.power = 0;
            this.kind = 0;
            this.count = 0;
            this.pierce = 0;
        }
        public SceneObject source;
        public SceneObject target;
        public int power;
        public int kind;
        public int count;
        public byte pierce;
    }

    /**
     * Shows the result of a self skill. Any exception is reported with the skill tag and
     * swallowed, so a bad step cancels the rest of the display but never the caller.
     */
    public void showSelfSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject unused, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_mad_tea_party"), i, true);
                                z3 = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                // The tea-party line for kind 5 is shown only when BattleState
                                // reports a true last result.
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.A("skill_mad_tea_party"), i, true);
                                }
                                z3 = true;
                                break;
                            case 9:
                                z3 = true;
                                break;
                        }
                        // A zero range skips effect creation while the messages above are still
                        // sent.
                        if (actor.getRange() != 0) {
                            NativeConnection.D();
                            // When an earlier effect for this value and limit is found, the new
                            // effect is placed at that position; otherwise it goes at the target's
                            // instance.
                            Vector3 pos = EffectManager.getInstance().findLastEffectPosition(i3, actor.getLimit(), 0);
                            if (pos != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), pos, i3, i);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), sk_target.target.getInstance(), i3, i);
                            }
                        }
                    }
                }
            }
            // Sound plays only if some target had kind 1, 5 or 9 and the actor's level is
            // non-zero.
            if (z3) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    public void showFearSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject unused, SkillData skillData) {
        boolean z4 = false;
        try {
            // First pass decides whether the buff line is shown: it needs a type 0 step naming the
            // local player's job id with a duration of at least 2.
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (skillData.steps.get(i2).type == 13) {
                    int max_mp = skillData.steps.get(i2).duration;
                }
                if (b == 0 && i3 == PlayerActor.getInstance2().getJobId() && i4 >= 2) {
                    z4 = true;
                }
            }
            boolean z5 = false;
            // z5 keeps kinds 4 and 5 to a single announcement, while every matched target still
            // gets its own effect.
            for (int i5 = 0; i5 < skillData.steps.size(); i5++) {
                int i6 = skillData.steps.get(i5).value;
                int i7 = skillData.steps.get(i5).duration;
                byte b2 = skillData.steps.get(i5).type;
                if (b2 == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i6, b2);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(String.format(ISFramework.A("format_skill_use_skill_exclamation"), actor.getName()), i, true);
                                if (z4) {
                                    sendMessage(ISFramework.A("skill_fearHout_buff"), i, true);
                                }
                                break;
                            case 4:
                            case 5:
                                if (!z5) {
                                    sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                    if (z4) {
                                        sendMessage(ISFramework.A("skill_fearHout_buff"), i, true);
                                    }
                                    z5 = true;
                                }
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i6, i);
                    }
                }
            }
            // The sound plays even when no step matched a target.
            SePlayer.getInstance().playItem(actor, i);
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    /**
     * Every matched target gets its effect; kind 3 prints only the cast-on line, without the buff
     * text.
     */
    public void showStarkSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject unused, SkillData skillData) {
        try {
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_stark_buff"), i, true);
                                break;
                            case 3:
                                sendMessage(String.format(ISFramework.A("format_skill_cast_on"), sk_target.target.getName(), actor.getName()), i, true);
                                break;
                            case 4:
                            case 7:
                                sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_stark_buff"), i, true);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i3, i);
                    }
                }
            }
            // The sound always uses 0 instead of the level passed in.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    /**
     * Kind 1 prints the summon line and both demerit notes straight to chat channel 8; kinds 5 and
     * 9 only enable the closing sound.
     */
    public void showDemeritSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject unused, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSummonSkillUse(actor.getName()), i, true);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.A("summon_demerit1"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.A("summon_demerit2"));
                                z3 = true;
                                break;
                            case 5:
                            case 9:
                                z3 = true;
                                break;
                        }
                        // Effects are drawn only when the actor has a non-zero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i3, i);
                        }
                    }
                }
            }
            if (z3) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    public void showBladeSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject pSceneObject, SkillData skillData) {
        boolean z4 = false;
        boolean z5 = false;
        boolean z6 = false;
        int i2 = 0;
        try {
            // Messages gathered from type 4 and type 20 steps are held here and flushed just once,
            // ahead of the first kind 10 announcement, so they appear before the skill-use line.
            Vector vector = new Vector();
            vector.clear();
            String sb = actor.getName();
            prepareSkills(skillData);
            // First pass reads element and flag steps for the whole skill before any target is
            // handled, so every damage line uses the same name and flags. For example, a type 3
            // step with duration 2 swaps in the water blade text and selects element data 2001.
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                switch (skillData.steps.get(i3).type) {
                    case 3:
                        switch (skillData.steps.get(i3).duration) {
                            case 1:
                                sb = ISFramework.A("magic_blade_fire");
                                i2 = 1001;
                                break;
                            case 2:
                                sb = ISFramework.A("magic_blade_water");
                                i2 = 2001;
                                break;
                            case 3:
                                sb = ISFramework.A("magic_blade_wind");
                                i2 = 3001;
                                break;
                            case 4:
                                sb = ISFramework.A("magic_blade_earth");
                                i2 = 4001;
                                break;
                        }
                        break;
                    case 7:
                        z4 = true;
                        break;
                    case 40:
                        z5 = true;
                        break;
                }
            }
            boolean z7 = false;
            for (int i5 = 0; i5 < skillData.steps.size(); i5++) {
                int i6 = skillData.steps.get(i5).value;
                int i7 = skillData.steps.get(i5).duration;
                byte b = skillData.steps.get(i5).type;
                // Every step is offered to the collector, not only type 1 steps, so bonus lines
                // from type 4 and 20 steps are kept whatever their position.
                vector = collectSkillMessage(skillData.steps.get(i5), vector);
                if (b == 1) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i6, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 10:
                                if (!z7) {
                                    sendAllMessages(vector);
                                    vector.clear();
                                    sendMessage(formatSkillUseExclamation(sb), i, true);
                                    z7 = true;
                                }
                                sendMessage(formatDamageByFlags(sk_target.target.getName(), i7, z4, z5), i, true);
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 1, z4, z5);
                                BalanceDataMenu.getInstance().addDamageSimple(i6, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), z4, i7);
                                break;
                            case 11:
                                if (!z7) {
                                    sendMessage(formatTargetUseExclamation(sk_target.source.getName(), sb), i, true);
                                    z7 = true;
                                }
                                sendMessage(formatDamageToFromByFlags(sk_target.source.getName(), sk_target.target.getName(), i7, z4, z5), i, true);
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 2, z4, z5);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 15, z4, z5);
                                break;
                            default:
                                break;
                        }
                        // Sound, the attached effect and the element effect run once, for the
                        // first matched target only.
                        if (!z6) {
                            SePlayer.getInstance().playItem(actor, i);
                            EffectManager.getInstance().addAttachedEffect(actor.getRange(), actor.getOffset(), 2, pSceneObject.getInstance(), sk_target.target.getInstance(), new Vector3(0.0f, pSceneObject.getDirection().y, 0.0f), i, -1.0f);
                            // Element data is fetched only when a type 3 step set a known element;
                            // an unknown duration leaves i2 at 0 and skips this.
                            if (i2 != 0) {
                                BattleActor pElement = NativeConnection.M0(i2);
                                if (pElement != null) {
                                    EffectManager.getInstance().addEffectFromDataAtLevel(pElement, sk_target.source.getInstance(), sk_target.target.getInstance(), i6, i);
                                }
                            }
                            z6 = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Unlike the other handlers, failures here are passed to the native side rather than
            // to CrashReporter.
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Adds a localized line for type 4 or type 20 steps whose value equals the local player's job
     * id; other steps leave the vector as given. The same vector is returned so callers can
     * reassign it.
     */
    public Vector collectSkillMessage(SkillData.ScrollEvent scrollEvent, Vector vector) {
        int i = scrollEvent.value;
        byte type = scrollEvent.type;
        switch (type) {
            case 4:
                if (i == PlayerActor.getInstance2().getJobId()) {
                    vector.add(String.format(ISFramework.A("format_skill_use_skill_exclamation"), ISFramework.A("skill_spellburst")));
                }
                break;
            case 20:
                if (i == PlayerActor.getInstance2().getJobId()) {
                    vector.add(ISFramework.A("judgement_power_up_skill"));
                }
                break;
        }
        return vector;
    }

    public void showBabyWolfSkill(boolean z, boolean z2, int i, BattleActor actor, SceneObject unused, SkillData skillData) {
        boolean z3 = false;
        try {
            String name = ISFramework.A("summon_baby_wolf_name");
            int power = 0;
            int i2 = 0;
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                byte b = skillData.steps.get(i3).type;
                switch (b) {
                    case 13:
                        i2 = skillData.steps.get(i3).duration;
                        break;
                    case 19:
                        power = skillData.steps.get(i3).duration;
                        break;
                }
            }
            String sb;
            // The level read from the type 13 step picks both the skill text and the range/limit
            // written onto the actor; later effect lookups and balance entries read those values
            // back, so the setters must run before the target loop.
            switch (i2) {
                case 1:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv1");
                    actor.setRange(7002);
                    actor.setLimit(12);
                    break;
                case 2:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv2");
                    actor.setRange(6);
                    actor.setLimit(71);
                    break;
                case 3:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv3");
                    actor.setRange(2001);
                    actor.setLimit(32);
                    break;
                case 4:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv4");
                    actor.setRange(2002);
                    actor.setLimit(38);
                    break;
                default:
                    // An unmapped level posts this notice and returns before any message, effect,
                    // damage entry or sound is produced for the skill.
                    ChatLogView.getInstance().addMessage(8, 0, "ベビーウルフのスキルレベルが登録されていません。");
                    return;
            }
            // Every level path sets offset 2, which is read back through actor.getOffset() where
            // attached effects are placed.
            actor.setOffset(2);
            // Whether the local player is involved decides both the damage text flag (1 when self,
            // 2 otherwise) and whether chat lines, the balance entry and the MP line are produced
            // at all.
            boolean self = VicinageManager.getInstance().hasSelfPlayer(skillData.count);
            boolean z4 = false;
            for (int i4 = 0; i4 < skillData.steps.size(); i4++) {
                int i5 = skillData.steps.get(i4).value;
                int i6 = skillData.steps.get(i4).duration;
                byte b2 = skillData.steps.get(i4).type;
                if (b2 == 1) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i5, b2);
                    if (sk_target.kind != 0) {
                        boolean hasSkill7 = hasEntryOfType7(i5, skillData);
                        boolean hasSkill40 = hasSkillTypeForTarget40(i5, skillData);
                        byte nFlag = (byte) (self ? 1 : 2);
                        switch (sk_target.kind) {
                            case 11:
                                if (self) {
                                    if (!z3) {
                                        sendMessage(formatTargetUseExclamation(name, sb), 0, true);
                                        z3 = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(name, sk_target.target.getName(), i6, hasSkill7, hasSkill40), 0, true);
                                    BalanceDataMenu.getInstance().addDamage(i5, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), i2, false, i6);
                                }
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i6, i, nFlag, hasSkill7, hasSkill40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i6, i, (byte) 15, hasSkill7, hasSkill40);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), sk_target.target.getInstance(), i5, i);
                        // Only the first matched target pushes an update to VicinageManager, even
                        // when the skill hits several targets.
                        if (!z4) {
                            VicinageManager.getInstance().applyPlayerUpdate(skillData.count, i5, i6, 0, actor.getLimit(), false);
                            z4 = true;
                        }
                    }
                }
            }
            // The MP cost line needs both a positive type 19 value and the local player's
            // involvement; a zero or missing type 19 step prints nothing.
            if (power > 0 && self) {
                sendMessage(String.format(ISFramework.A("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), Integer.valueOf(power)), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), power, actor.getLimit());
            }
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
}
