package app.skill;

import app.config.CrashReporter;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.renbetra.ScriptManager;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

/**
 * Plays the messages, floating numbers, sounds and visual effects for one skill result. Each
 * method walks skillData.steps, reading type, value and duration from every ScrollEvent, and calls
 * getTargetInfo to decide how each step is shown.
 */
public class SkillEffectApplier {

    /**
     * Indexed by attribute id. Both index 0 and index 7 map to the "nothing" label, so an id of 7
     * displays the same as 0. Any id outside 0..7 throws.
     */
    static final String[] attributeNames = {
        ISFramework.getString("attribute_nothing"),
        ISFramework.getString("attribute_fire"),
        ISFramework.getString("attribute_water"),
        ISFramework.getString("attribute_wind"),
        ISFramework.getString("attribute_ground"),
        ISFramework.getString("attribute_light"),
        ISFramework.getString("attribute_dark"),
        ISFramework.getString("attribute_nothing")
    };

    /**
     * Result of getTargetInfo for one step. A kind of 0 means the step is skipped by every caller.
     */
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    /**
     * Steps of type 4 and type 40 set flags that only affect the type 1 steps after them in the
     * list, so the order of steps matters here. Any exception is swallowed, and nothing shown
     * after that point is drawn.
     */
    public void playHitEffects(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            Vector vector = new Vector();
            vector.clear();
            boolean z5 = false;
            // The float result is scaled by 100 and truncated to an int before being passed as the
            // level of the hit effect, so 1.234 becomes 123.
            int loadD4DMBACZip = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f) * 100.0f);
            boolean z4 = false;
            int i3 = 0;
            for (int i4 = 0; i4 < skillData.steps.size(); i4++) {
                int i5 = ((SkillData.ScrollEvent) skillData.steps.get(i4)).value;
                int i6 = ((SkillData.ScrollEvent) skillData.steps.get(i4)).duration;
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i4)).type;
                vector = collectSkillMessage((SkillData.ScrollEvent) skillData.steps.get(i4), vector);
                if (b == 4) {
                    z5 = true;
                }
                if (b == 40) {
                    z4 = true;
                }
                if (b == 1) {
                    // For kind 10 the caster hits directly. For kind 11 the source in targetInfo
                    // acts on the target. Kind 12 only shows a number.
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i5, b);
                    int i7 = targetInfo.kind;
                    if (i7 != 0) {
                        if (i7 != 10) {
                            if (i7 == 11) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), i6, z4), i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 2, z5, z4);
                            } else if (i7 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 15, z5, z4);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            // Messages gathered by collectSkillMessage are sent after the use
                            // exclamation and before the damage line, then cleared so they are not
                            // sent twice.
                            sendAllMessages(vector);
                            vector.clear();
                            sendMessage(formatDamageText(targetInfo.target.getName(), i6, z4), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 1, z5, z4);
                            BalanceDataMenu.getInstance().addDamageSimple(i5, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, i6);
                        }
                        // i3 works as a flag, so the sound and both effects play only for the
                        // first type 1 step whose kind is not 0. Later targets only get text and
                        // numbers.
                        if (i3 == 0) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            EffectManager.getInstance().addSimpleEffect(7021, targetInfo.target.getInstance(), new Vector3(1.0f, 1.0f, 1.0f));
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), i5, loadD4DMBACZip);
                            i3 = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Step kinds 1, 2, 3, 4 and 7 announce the caster, and kind 5 announces the source. z4 limits
     * the announcement and the resistance message to the first matching step. z3 records whether
     * any step warrants the sound.
     */
    public void applyStatusEffects(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).value;
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                if (b == 0) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 == 1 || i5 == 2 || i5 == 3 || i5 == 4 || i5 == 7) {
                            if (!z4) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                sendMessage(ISFramework.getString("resistance_abnormal"), i, true);
                                z4 = true;
                                z3 = true;
                            }
                        } else if (i5 == 5) {
                            if (!z4) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                sendMessage(ISFramework.getString("resistance_abnormal"), i, true);
                                z4 = true;
                                z3 = true;
                            }
                        } else if (i5 == 9) {
                            z3 = true;
                        }
                        // A range of 0 suppresses the per-target effect but still allows messages
                        // and the sound.
                        if (battleActor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i3, i);
                        }
                    }
                }
            }
            if (z3) {
                // The sound plays at most once per call, after all steps. It is skipped when the
                // level is 0.
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Only type 3 steps with a positive duration are used, and only when the value equals the
     * local player's job id. The duration is both the number drawn and the amount recorded, so
     * other players' recoveries leave no record here.
     */
    public void applyRecovery(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).value;
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                if (((SkillData.ScrollEvent) skillData.steps.get(i2)).type == 3 && i4 > 0 && i3 == PlayerActor.getInstance2().getJobId()) {
                    // The colour -16776961 is the packed ARGB int 0xFF0000FF.
                    DamageTextManager.addTextAt(PlayerActor.getInstance2().getInstance(), -16776961, i4, i, (byte) 1);
                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, battleActor.getLimit(), i4);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Kind 1 names the caster and kinds 4 and 5 name the source, with z3 allowing only one such
     * header. The heal line and number appear for kinds 1 and 4 only. The sound at the end plays
     * even when no step matched.
     */
    public void applyHealing(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).value;
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                if (b == 0) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 != 1) {
                            if (i5 != 4) {
                                if (i5 == 5 && !z3) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    z3 = true;
                                }
                            } else {
                                if (!z3) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                }
                                sendMessage(ISFramework.getString("heal_hp_abit"), i, true);
                                // The colour -16711936 is the packed ARGB int 0xFF00FF00.
                                DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, i4, i, (byte) 1);
                                z3 = true;
                            }
                        } else {
                            if (!z3) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            }
                            sendMessage(ISFramework.getString("heal_hp_abit"), i, true);
                            DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, i4, i, (byte) 1);
                            z3 = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), i3, i);
                    }
                }
            }
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            // Failures are reported through NativeConnection with only the skill tag, and no
            // exception is attached.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * Shows only use exclamations, one for each type 0 or type 1 step with kind 1 or kind 5, so
     * several matching steps repeat the exclamation. prepareSkills is not called here.
     */
    public void showSkillMessages2(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).value;
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                if (b == 0 || b == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 != 1) {
                            if (i5 == 5) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Unlike playHitEffects, a first pass sets the type 7 and type 40 flags before any damage is
     * shown. This means they apply to every step no matter where they sit in the list.
     */
    public void playAttackEffects(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                if (b != 7) {
                    if (b == 40) {
                        z4 = true;
                    }
                } else {
                    z3 = true;
                }
            }
            boolean z5 = false;
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i3)).value;
                int i5 = ((SkillData.ScrollEvent) skillData.steps.get(i3)).duration;
                byte b2 = ((SkillData.ScrollEvent) skillData.steps.get(i3)).type;
                if (b2 == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i4, b2);
                    int i6 = targetInfo.kind;
                    if (i6 != 0) {
                        if (i6 != 10) {
                            if (i6 == 11) {
                                String formatDamageToFromByFlags;
                                // A failure while formatting the kind 11 lines returns from the
                                // whole method. Any remaining steps are then left undrawn, and so
                                // is the sound if it has not yet played.
                                try {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    formatDamageToFromByFlags = formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i5, z3, z4);
                                } catch (Exception e) {
                                    return;
                                }
                                sendMessage(formatDamageToFromByFlags, i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 2, z3, z4);
                            } else if (i6 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 15, z3, z4);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            // This call sits between the use exclamation and the damage line, and
                            // its return value is ignored.
                            ScriptManager.getInstance().getState().isSkillReady((byte) 0, 180, (byte) 125);
                            sendMessage(formatDamageByFlags(targetInfo.target.getName(), i5, z3, z4), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 1, z3, z4);
                            BalanceDataMenu.getInstance().addDamageSimple(i4, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), z3, i5);
                        }
                        // Only the first shown target gets the sound and the directional effect.
                        // The effect's yaw is the source's facing turned by 180 degrees, so the
                        // effect faces back toward the source.
                        if (!z5) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            Vector3 vector3 = new Vector3(0.0f, targetInfo.source.getDirection().y + 180.0f, 0.0f);
                            EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), vector3, i4, i);
                            z5 = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The type 4 and type 40 flags are set only as steps are reached, so they affect only later
     * type 1 steps. Type 1 steps show damage, type 0 steps show status effects, and type 3 steps
     * place an effect on another character. z4 makes sure only one use exclamation is sent across
     * all step types.
     */
    public void applyBattleEffects(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            Vector vector = new Vector();
            boolean z3 = false;
            boolean z5 = false;
            boolean z4 = false;
            boolean z6 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).value;
                int i4 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                vector = collectSkillMessage((SkillData.ScrollEvent) skillData.steps.get(i2), vector);
                if (b == 4) {
                    z6 = true;
                } else if (b == 40) {
                    z5 = true;
                } else {
                    if (b == 1) {
                        SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                        if (targetInfo.kind != 0) {
                            // hasEntryOfType7 is decided for each target value. The damage text
                            // also uses the type 4 flag, but the message line does not.
                            boolean hasEntryOfType7 = hasEntryOfType7(i3, skillData);
                            int i5 = targetInfo.kind;
                            if (i5 == 10) {
                                if (!z4) {
                                    sendAllMessages(vector);
                                    vector.clear();
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                    z3 = true;
                                    z4 = true;
                                }
                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), i4, hasEntryOfType7, z5), i, true);
                                // Passing the combined flag lets a type 4 step earlier in the list
                                // affect how the number is drawn, even when this target has no
                                // type 7 entry.
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 1, hasEntryOfType7 || z6, z5);
                                BalanceDataMenu.getInstance().addDamageSimple(i3, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, i4);
                            } else if (i5 == 11) {
                                if (!z4) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    z3 = true;
                                    z4 = true;
                                }
                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i4, hasEntryOfType7, z5), i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 2, hasEntryOfType7 || z6, z5);
                            } else if (i5 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 15, hasEntryOfType7 || z6, z5);
                                z3 = true;
                            }
                            // The effect is built from a copy with range 7099, so the caller's
                            // BattleActor keeps its own range for the later getRange checks.
                            BattleActor copy = battleActor.copy();
                            copy.setRange(7099);
                            EffectManager.getInstance().addEffectFromDataAtLevel(copy, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i3, i);
                        }
                    } else if (b == 0) {
                        SkillTarget targetInfo2 = getTargetInfo(skillData.count, i3, b);
                        int i6 = targetInfo2.kind;
                        if (i6 != 0) {
                            if (i6 != 1 && i6 != 2 && i6 != 3 && i6 != 4 && i6 != 5 && i6 != 7) {
                                if (i6 == 9) {
                                    z3 = true;
                                }
                            } else if (!z4) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                z3 = true;
                                z4 = true;
                            }
                            if (battleActor.getRange() != 0) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), i3, i);
                            }
                        }
                    } else if (b == 3 && i3 != skillData.count) {
                        SceneObject player = VicinageManager.getInstance().getPlayer(i3);
                        if (battleActor.getRange() != 0) {
                            if (player != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, player.getInstance(), player.getInstance(), i3, i);
                            } else if (PlayerActor.getInstance2().getJobId() == i3) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), i3, i);
                            }
                        }
                    }
                }
            }
            if (z3) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * The first pass reads the start position from type 21 and the end position from type 22, and
     * sets the type 40 and type 7 flags, so these apply regardless of step order. The second pass
     * shows the results. Kinds 10 and 11 also queue a dash draw along the start-to-end line.
     */
    public void playSkillAnimations(boolean z, boolean z2, int i, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            Vector3 vector3 = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 vector32 = new Vector3(0.0f, 0.0f, 0.0f);
            Vector vector = new Vector();
            vector.clear();
            prepareSkills(skillData);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                byte b = ((SkillData.ScrollEvent) skillData.steps.get(i2)).type;
                int i3 = ((SkillData.ScrollEvent) skillData.steps.get(i2)).duration;
                if (b != 7) {
                    if (b != 40) {
                        // Positions are packed as two 16-bit fixed-point values with 8 fractional bits.
                        if (b != 21) {
                            if (b == 22) {
                                // For example, a duration of 0x01800240 gives x = 0x0180 / 256 =
                                // 1.5 and z = 0x0240 / 256 = 2.25. Only x and z are set, and y
                                // stays 0.
                                vector32.x = ((i3 >> 16) & 0xffff) / 256.0f;
                                vector32.z = (i3 & 0xffff) / 256.0f;
                            }
                        } else {
                            vector3.x = ((i3 >> 16) & 0xffff) / 256.0f;
                            vector3.z = (i3 & 0xffff) / 256.0f;
                        }
                    } else {
                        z3 = true;
                    }
                } else {
                    z4 = true;
                }
            }
            Vector vector2 = vector;
            boolean z5 = z3;
            boolean z6 = false;
            boolean z7 = false;
            int i4 = 0;
            while (i4 < skillData.steps.size()) {
                int i5 = ((SkillData.ScrollEvent) skillData.steps.get(i4)).value;
                int i6 = ((SkillData.ScrollEvent) skillData.steps.get(i4)).duration;
                byte b2 = ((SkillData.ScrollEvent) skillData.steps.get(i4)).type;
                vector2 = collectSkillMessage((SkillData.ScrollEvent) skillData.steps.get(i4), vector2);
                if (b2 == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i5, b2);
                    int i7 = targetInfo.kind;
                    if (i7 != 0) {
                        if (i7 == 10) {
                            if (!z6) {
                                sendAllMessages(vector2);
                                vector2.clear();
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                z6 = true;
                            }
                            sendMessage(formatDamageByFlags(targetInfo.target.getName(), i6, z4, z5), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 1, z4, z5);
                            BalanceDataMenu.getInstance().addDamageSimple(i5, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), z4, i6);
                            // The local player's position is saved before restoreSelfState and put
                            // back after the draw is queued, so the player ends where it started.
                            Vector3 clone = PlayerActor.getInstance2().getInstance().clone();
                            restoreSelfState(vector3, vector32);
                            float e = (float) vector32.subtract(vector3).length();
                            float f = PlayerActor.getInstance2().getDirection().y;
                            // The draw length is the start-to-end distance minus 1. A distance
                            // below 1 gives a negative length.
                            VicinageManager.getInstance().addDraw(skillData.count, i, EffectType.EFFECT_SCHNELL_FANG, vector3, e - 1.0f, f, new Float(0.0f), new Float(0.0f));
                            PlayerActor.getInstance2().copyPosition(clone);
                        } else if (i7 == 11) {
                            if (!z6) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                z6 = true;
                            }
                            sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i6, z4, z5), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 2, z4, z5);
                            // The character is looked up by skillData.count, not by this step's
                            // value. When it is missing, the step skips the sound and effect
                            // below, and i4 is advanced here because continue bypasses the
                            // increment at the end of the loop.
                            FieldCharacter player = VicinageManager.getInstance().getPlayer(skillData.count);
                            if (player == null) {
                                i4++;
                                continue;
                            } else {
                                Vector3 clone2 = player.getInstance().clone();
                                Vector3 swapTargetState = swapTargetState(player, vector3, vector32);
                                float e2 = (float) vector32.subtract(vector3).length();
                                Float f2 = new Float(0.0f);
                                Float f3 = new Float(0.0f);
                                float f4 = player.getDirection().y;
                                VicinageManager.getInstance().addDraw(skillData.count, i, EffectType.EFFECT_SCHNELL_FANG, vector3, e2 - 1.0f, f4, swapTargetState, f2, f3);
                                // The character's position is restored after swapTargetState, in
                                // the same way as the local player's position above.
                                player.copyPosition(clone2);
                            }
                        } else if (i7 == 12) {
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 15, z4, z5);
                        }
                        // Unlike the other methods, the sound is limited to the first shown
                        // target, while the data effect below is added for every target.
                        if (!z7) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            z7 = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i5, i);
                    }
                }
                i4++;
            }
        } catch (Exception e3) {
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }
}
