package app.skill;

import android.graphics.Color;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.CrashReporter;
import geometry.Vector3;
import java.util.Vector;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;

// This file is an excerpt of a larger class that applies skill effects to battle actors. It covers
// the effect handlers for attack, heal, buff, resurrection and elemental skills.
// Members used here, declared in other parts:
//   private SkillTarget getTargetInfo(int count, int value, int type)
//   private String formatDamageByFlags(String name, int damage, boolean flagA, boolean flagB)
//   private String formatDamageToFromByFlags(String from, String to, int damage, boolean flagA, boolean flagB)
//   private String formatTargetUseExclamation(String from, String to)
//   private String formatSkillUseExclamation(String name)
//   private void sendMessage(String text, int delay, boolean flag)
//   private String formatDamageText(String name, int damage, boolean flag)
//   private String formatDamageToFromText(String from, String to, int damage, boolean flag)
//   public void sendAllMessages(Vector messages)
//   public void prepareSkills(SkillData skill)
//   public Vector collectSkillMessage(SkillData.ScrollEvent step, Vector messages)
public class SkillEffectApplier {
    /**
     * Indexed by the element value read from a type-11 step in applyEnemyElementSkill, so valid
     * indices are 0 to 7. Index 0 and index 7 both show the "nothing" attribute name, and any
     * other value throws ArrayIndexOutOfBoundsException, which that method's catch block reports.
     */
    static final String[] attributeNames = new String[]{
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
     * Result of getTargetInfo for one step. The handlers read kind, source and target. A kind of 0
     * means the step has no resolvable target and is skipped.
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
     * Plays a damage skill, or a heal skill, from its steps. Type-1 steps are damage and type-0
     * steps are heal. Critical and dual-hit flags are gathered over the whole skill before any
     * step is shown, so every damage line carries the same flags. Any exception is logged with the
     * skill tag and does not propagate, and steps already sent stay sent.
     */
    public void applyDamageOrHealSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            Vector messages = new Vector();
            messages.clear();

            // Runs before the steps are read, matching the order used by the other handlers that
            // call it.
            prepareSkills(skill);

            boolean criticalHit = false;
            boolean dualHit = false;

            // First pass over the steps. A type-7 step anywhere in the skill sets criticalHit for
            // all hits, and a type-40 step sets dualHit. This is unlike applyHitSkills and
            // applyCriticalDamageSkill, which only flag hits that come after the marker step.
            for (int i = 0; i < skill.steps.size(); i++) {
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (eventType != 7) {
                    if (eventType == 40) {
                        dualHit = true;
                    }
                } else {
                    criticalHit = true;
                }
            }

            // Both flags make their action happen once per skill call, however many targets are
            // hit.
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                // Messages from the steps build up until the first kind-10 hit flushes them ahead
                // of the skill header. If no kind-10 hit happens, they are never sent by this
                // method.
                messages = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(stepIndex), messages);

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        // Kind 10 is logged, drawn as damage text and recorded in the balance
                        // data. Kind 11 is logged without a flush and not recorded. Kind 12 only
                        // draws text style 15. Any other nonzero kind still falls through to the
                        // sound and the effect below.
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    // Goes out after the flushed step messages, so the log reads
                                    // step messages first, then the user line, then the damage.
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                // Records the pre-computed criticalHit flag, unlike the hit and
                                // critical handlers, which always pass false here.
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), criticalHit, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                        }

                        // The sound is started on the first targeted hit only. A multi-target
                        // skill still plays it once.
                        if (!effectRequested) {
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // One visual effect per hit target, from source to target. It is queued
                        // even for kinds that have no case above.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                } else if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        // Kind 1 logs the heal amount. Kind 5 only shows green text and records
                        // the recovery. Other nonzero kinds do nothing.
                        if (targetKind == 1) {
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), targetInfo.target.getName(), amount), delay, true);
                            DamageTextManager.addTextAt(targetInfo.target.getPosition(), Color.GREEN, amount, delay, (byte) 1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                        } else if (targetKind == 5) {
                            DamageTextManager.addTextAt(targetInfo.target.getPosition(), Color.GREEN, amount, delay, (byte) 1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.logError("skl = " + skill.tag);
        }
    }

    /**
     * Plays a buff skill from its type-0 steps. The sound plays only if some step had target kind
     * 1, 5 or 9, and only when actor.getLevel() is nonzero. The effect per target is added
     * whenever actor.getRange() is nonzero, whatever the kind.
     */
    public void applyBuffSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            prepareSkills(skill);

            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                // Kind 1 and kind 5 share this result message. Kind 5 shows it
                                // only when the last battle result is true.
                                sendMessage(ISFramework.getString("skill_clock_rabbit"), delay, true);
                                effectRequested = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.getString("skill_clock_rabbit"), delay, true);
                                }
                                effectRequested = true;
                                break;
                            // Kind 9 adds no message but still allows the sound to play.
                            case 9:
                                effectRequested = true;
                                break;
                        }

                        // The native state is synced before the last effect position is looked up.
                        // The new effect then starts where that effect ended, and falls back to
                        // the target's position when there is none.
                        if (actor.getRange() != 0) {
                            NativeConnection.syncState();
                            Vector3 position = EffectManager.getInstance().findLastEffectPosition(targetIndex, actor.getLimit(), 0);
                            if (position != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), position, targetIndex, delay);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                            }
                        }
                    }
                }
            }

            // Returning here means no sound when no step hit kind 1, 5 or 9, or when the skill has
            // no steps.
            if (!effectRequested) return;

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a restoration skill. Only kind 1 logs a message and allows the sound. Any nonzero kind
     * gets an effect placed on the target itself, from target to target, when actor.getRange() is
     * nonzero.
     */
    public void applyRestorationSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            prepareSkills(skill);

            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        if (targetKind == 1) {
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            sendMessage(ISFramework.getString("skill_restoration_buff"), delay, true);
                            effectRequested = true;
                        }

                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                        }
                    }
                }
            }

            if (!effectRequested) return;

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays an attack skill that shows no damage. It has no prepareSkills call, and messages is
     * never filled here, so the flushes send an empty list. The effect is placed once on the first
     * targeted source. The sound always plays, even when no step resolved a target.
     */
    public void applyAttackSkillsNoDamage(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject target, SkillData skill) {
        try {
            Vector messages = new Vector();
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        if (targetKind != 1) {
                            // Only kinds 4, 5 and 7 get the "source uses" header. Other kinds
                            // besides 1 get no header but still trigger the single effect.
                            if ((targetKind == 4 || targetKind == 5 || targetKind == 7) && !skillHeaderSent) {
                                sendAllMessages(messages);
                                messages.clear();
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                skillHeaderSent = true;
                            }
                        } else if (!skillHeaderSent) {
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            skillHeaderSent = true;
                        }

                        if (!effectRequested) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.source.getPosition(), targetIndex, delay);
                            effectRequested = true;
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a skill whose hits are all drawn as critical (true is passed to the damage text).
     * dualHit turns on at the first type-40 step and applies only to hits after it. Kinds other
     * than 10, 11 and 12 skip the effect and range code through continue.
     */
    public void applyCriticalDamageSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            prepareSkills(skill);

            Vector messages = new Vector();
            messages.clear();

            boolean dualHit = false;
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                messages = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(stepIndex), messages);

                if (eventType == 40) {
                    dualHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();

                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageText(targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, true, dualHit);
                                // Recorded as non-critical even though the text is drawn critical.
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, true, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, true, dualHit);
                                break;
                            default:
                                continue;
                        }

                        // The first hit adds one effect at the source and starts the sound.
                        if (!effectRequested) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.source.getPosition(), targetIndex, delay);
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // Overwrites the actor's range on every hit, so the effect below and any
                        // later use of this actor read 17356.
                        actor.setRange(17356);
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a resurrection skill. Every nonzero-kind step allows the sound and adds an effect on
     * its target. Kinds 1, 4 and 7 log the generic user and resurrection lines, and kinds 2 and 3
     * log the user-on-target line. No prepareSkills call is made here.
     */
    public void applyResurrectionSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            boolean effectRequested = false;
            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        effectRequested = true;

                        if (targetKind != 1) {
                            if (targetKind != 2 && targetKind != 3) {
                                if (targetKind == 4 || targetKind == 7) {
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    sendMessage(ISFramework.getString("skill_resurrection_log"), delay, true);
                                }
                            } else {
                                sendMessage(BattleState.getInstance().formatSkillUseOn(actor.getName(), targetInfo.target.getName()), delay, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            sendMessage(ISFramework.getString("skill_resurrection_log"), delay, true);
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                }
            }

            if (!effectRequested) return;

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a hit skill. Type 4, not type 7, marks critical here, and both criticalHit and dualHit
     * stay set for all later steps once seen. Damage text uses criticalHit, but the log line and
     * the balance record ignore it. The sound always plays at the end.
     */
    public void applyHitSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            prepareSkills(skill);

            Vector messages = new Vector();
            messages.clear();

            boolean criticalHit = false;
            boolean dualHit = false;
            boolean skillHeaderSent = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                messages = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(stepIndex), messages);

                if (eventType != 4) {
                    if (eventType == 40) {
                        dualHit = true;
                    }
                } else {
                    criticalHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;

                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();

                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageText(targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                            default:
                                continue;
                        }

                        // When range is nonzero, each hit adds two effects: the actor's own, then
                        // one from a copy with range 6005. Using the copy leaves the actor's range
                        // unchanged.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                            BattleActor hitActor = actor.copy();
                            hitActor.setRange(6005);
                            EffectManager.getInstance().addEffectFromDataAtLevel(hitActor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays an elemental skill. Critical (type 7) and dual (type 40) apply only to the next
     * targeted hit, because both are cleared after each one. No step messages are collected or
     * flushed here.
     */
    public void applyElementalSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            Vector messages = new Vector();
            messages.clear();

            prepareSkills(skill);

            boolean criticalHit = false;
            boolean dualHit = false;
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).duration;
                byte eventType = ((SkillData.ScrollEvent) skill.steps.get(stepIndex)).type;

                if (eventType == 7) {
                    criticalHit = true;
                }
                if (eventType == 40) {
                    dualHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;

                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                        }

                        if (!effectRequested) {
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // Queued with no delay, unlike the message, damage text and sound, which
                        // use delay.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, 0.0f);

                        criticalHit = false;
                        dualHit = false;
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + skill.tag);
        }
    }

    /**
     * Plays a skill that also reveals the target's element. Only the last type-1 step gives damage
     * and target, and only the last type-11 step gives the element. With no type-1 step, the
     * target index is 0 and the damage is 0. Messages go out only for kinds 10 and 11, but the
     * effect and sound always play.
     */
    public void applyEnemyElementSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, BattleActor actor, SceneObject enemy, SkillData skill) {
        try {
            int damage = 0;
            int element = 0;
            int targetIndex = 0;
            boolean dualHit = false;

            for (int i = 0; i < skill.steps.size(); i++) {
                if (((SkillData.ScrollEvent) skill.steps.get(i)).type == 1) {
                    damage = ((SkillData.ScrollEvent) skill.steps.get(i)).duration;
                    targetIndex = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                }

                if (((SkillData.ScrollEvent) skill.steps.get(i)).type == 11) {
                    element = ((SkillData.ScrollEvent) skill.steps.get(i)).duration;
                }

                if (((SkillData.ScrollEvent) skill.steps.get(i)).type == 40) {
                    dualHit = true;
                }
            }

            SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, 1);

            switch (targetInfo.kind) {
                case 10:
                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                    sendMessage(formatDamageByFlags(targetInfo.target.getName(), damage, false, dualHit), delay, true);
                    // Element is an index into attributeNames. Kinds 10 and 11 both use it, so an
                    // out-of-range value aborts before the damage text, effect and sound.
                    sendMessage(String.format(ISFramework.getString("enemy_element_is"), targetInfo.target.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, delay, (byte) 1, false, dualHit);
                    BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
                    break;
                case 11:
                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                    sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), damage, false, dualHit), delay, true);
                    sendMessage(String.format(ISFramework.getString("enemy_element_is"), targetInfo.target.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, delay, (byte) 2, false, dualHit);
                    break;
            }

            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }
}
