package app.skill;

import app.config.CrashReporter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.player.SkillEntry;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.ScriptManager;
import game.battle.MobCache;
import geometry.Vector3;
import java.util.Vector;
import app.config2.VicinageManager;

// This file is an excerpt of one long class. It holds the skill-effect handlers that apply
// skill results to the battle view: they build messages, play sounds and spawn effects.
// Members used here but declared in other parts:
//   private SkillTarget getTargetInfo(int count, int targetId, int type)
//   private String formatDamage(String name, int value)
//   private String formatDamageByFlags(String name, int value, boolean flagA, boolean flagB)
//   private String formatDamageToFromByFlags(String from, String to, int value, boolean flagA, boolean flagB)
//   private String formatTargetUseExclamation(String from, String to)
//   private String formatSkillUseExclamation(String name)
//   private void sendMessage(String text, int slot, boolean flagA)
//   private String formatDamageText(String text, int value, boolean flagA)
//   private String formatDamageToFromText(String from, String to, int value, boolean flagA)
//   public void sendAllMessages(Vector messages)
//   public void prepareSkills(Sequence skill)
//   public Vector collectSkillMessage(Sequence.Step step, Vector messages)
public class SkillEffectApplier {

    /**
     * Applies a burst skill. Every type 0 or 1 step is resolved to a target, and sound and the
     * burst effect are deferred so each plays at most once per sequence, however many steps ask
     * for it. The first exception abandons the remaining steps and is reported with the sequence
     * tag.
     */
    public void applyBurstSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        boolean playSound = false;
        boolean showBurst = false;
        // Guards the skill-use line so a multi-target hit announces the skill once, before the
        // first damage line.
        boolean announced = false;
        try {
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0 || type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    switch (target.kind) {
                        case 0 : {
                            break;
                        }
                        case 1 : {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                            playSound = true;
                            break;
                        }
                        case 5 : {
                            sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                            playSound = true;
                            break;
                        }
                        case 9 : {
                            playSound = true;
                            break;
                        }
                        case 10 : {
                            if (!announced) {
                                // The announcement goes to slot 0, while the damage lines below go
                                // to the caller's slot.
                                sendMessage(formatSkillUseExclamation(stats.getName()), 0, true);
                                announced = true;
                            }
                            sendMessage(formatDamage(target.target.getName(), amount), slot, true);
                            DamageTextManager.addText(target.target.getInstance(), -1, amount, 0, (byte) 1);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            showBurst = true;
                            break;
                        }
                        case 11 :
                        case 12 : {
                            showBurst = true;
                            break;
                        }
                        default : {
                        }
                    }
                }
            }
            if (playSound) {
                SePlayer.getInstance().playItem(stats, 0);
            }
            if (showBurst) {
                // Two copies of the same effect are stacked at the origin, one at full scale and
                // one at half scale. Both use the same position arguments, so they differ only in
                // size.
                Vector3 fullScale = new Vector3(1.0F, 1.0F, 1.0F);
                EffectManager.getInstance().addEffectAtPosition(stats.getRange(), stats.getEffectKind(), stats.getEffectOption(), origin.getInstance(), origin.getInstance(), 0.0F, 0.0F, 3, fullScale);
                Vector3 halfScale = new Vector3(0.5F, 0.5F, 0.5F);
                EffectManager.getInstance().addEffectAtPosition(stats.getRange(), stats.getEffectKind(), stats.getEffectOption(), origin.getInstance(), origin.getInstance(), 0.0F, 0.0F, 3, halfScale);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a counter skill. Type 3 steps carry the remaining count, type 0 steps announce and
     * show effects, and type 6 steps report counter damage on a mob for the local player only.
     */
    public void applyCounterSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            int stepAdded = 0;
            int remaining = 0;
            boolean playSound = false;
            int index = 0;
            // steps.size() is read on every pass. The step appended at the first type 3 is
            // therefore visited later in this same loop, and by then remaining holds the count it
            // should print.
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 3) {
                    if (sequence.count == PlayerActor.getInstance2().getJobId()) {
                        ScriptManager.getInstance().getState().getScaled12Plus12(amount);
                    }
                    // The extra type 0 step is appended only once per call. Later type 3 steps
                    // only refresh remaining, which a type 0 step processed afterwards will show.
                    if (stepAdded == 0) {
                        sequence.addStep((byte) 0, value, 0);
                        remaining = amount;
                        stepAdded = 1;
                    } else {
                        remaining = amount;
                    }
                }
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        if (target.kind == 1) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                            String message = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), Integer.valueOf(remaining));
                            ChatLogView.getInstance().addMessageLevel(8, 0, message, slot);
                            playSound = true;
                        }
                        if (stats.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                        }
                    }
                } else if (type == 6) {
                    // This break leaves the whole step loop, not just the switch. Every step after
                    // the first type 6 that belongs to another job is skipped, but the sound check
                    // after the loop still runs.
                    if (sequence.count != PlayerActor.getInstance2().getJobId()) {
                        break;
                    }
                    boolean critical = false;
                    boolean cleanHit = false;
                    // Scans every step, not just those before this one, so the critical and
                    // clean-hit flags apply whatever their position in the sequence.
                    int j = 0;
                    while (j < sequence.steps.size()) {
                        switch (((Sequence.Step) sequence.steps.get(j)).type) {
                            case 7 : {
                                critical = true;
                                break;
                            }
                            // There is no break here. Control falls into the empty default, so the
                            // result is the same as breaking.
                            case 40 : {
                                cleanHit = true;
                            }
                            default : {
                            }
                        }
                        j += 1;
                    }
                    SkillTarget counterTarget = getTargetInfo(sequence.count, value, 1);
                    // The target from getTargetInfo is replaced by the cached mob with the step's
                    // id, but kind is still taken from getTargetInfo. If the mob is not cached, no
                    // damage is reported.
                    counterTarget.target = MobCache.getInstance().getMobById(value);
                    if (counterTarget.target != null) {
                        if (counterTarget.kind == 10) {
                            String message = null;
                            // Picks one of four format strings from the two flags. Each string
                            // takes the mob name and then the amount, in that order.
                            if (critical) {
                                if (cleanHit) {
                                    message = String.format(ISFramework.getString("skill_counter_crt_clh"), counterTarget.target.getName(), Integer.valueOf(amount));
                                } else {
                                    message = String.format(ISFramework.getString("skill_counter_crytical"), counterTarget.target.getName(), Integer.valueOf(amount));
                                }
                            } else if (cleanHit) {
                                message = String.format(ISFramework.getString("skill_counter_cleanhit"), counterTarget.target.getName(), Integer.valueOf(amount));
                            } else {
                                message = String.format(ISFramework.getString("skill_counter"), counterTarget.target.getName(), Integer.valueOf(amount));
                            }
                            BalanceDataMenu.getInstance().addDamageSimple(((Sequence.Step) sequence.steps.get(index)).value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            sendMessage(message, slot, true);
                            DamageTextManager.addCenteredText(counterTarget.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                        }
                    }
                }
                index += 1;
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a follow-up skill. It announces the skill and also logs the use of the local
     * player's skill entry selected by the type 13 step.
     */
    public void applyFollowUpSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            int skillIndex = 0;
            // If several type 13 steps exist, the last one wins. With none, skillIndex stays 0 and
            // the lookup below uses index -1. Any null entry simply suppresses the extra log line.
            for (int j = 0; j < sequence.steps.size(); j++) {
                if (((Sequence.Step) sequence.steps.get(j)).type == 13) {
                    skillIndex = ((Sequence.Step) sequence.steps.get(j)).duration;
                }
            }
            boolean playSound = false;
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                // Unlike the other handlers, every step is resolved here regardless of its type.
                SkillTarget target = getTargetInfo(sequence.count, value, type);
                if (target.kind != 0) {
                    if (target.kind == 10) {
                        sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                        SkillEntry entry = VicinageManager.getInstance().getEntry(PlayerActor.getInstance2().getJobId(), skillIndex - 1);
                        if (entry != null) {
                            sendMessage(String.format(ISFramework.getString("command_skill_use_log"), entry.getName(), ISFramework.getString("skill_two")), slot, true);
                        }
                        playSound = true;
                    } else if (target.kind == 11) {
                        playSound = true;
                    }
                    if (stats.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a support skill. Sound is played unconditionally after the loop, even when no step
     * produced a target.
     */
    public void applySupportSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        if (target.kind == 1) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                        } else if (target.kind == 5) {
                            sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
            }
            SePlayer.getInstance().playItem(stats, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a status skill. The value from the local player's type 3 step is pushed to the
     * battle state, and a negative value is pushed as 0. For example, -5 becomes 0, and 12 stays
     * 12.
     */
    public void applyStatusSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            for (int j = 0; j < sequence.steps.size(); j++) {
                int value = ((Sequence.Step) sequence.steps.get(j)).value;
                int amount = ((Sequence.Step) sequence.steps.get(j)).duration;
                if (((Sequence.Step) sequence.steps.get(j)).type == 3 && value == PlayerActor.getInstance2().getJobId()) {
                    if (amount < 0) {
                        amount = 0;
                    }
                    BattleState.getInstance().updateStatusValue(amount);
                }
            }
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    getTargetInfo(sequence.count, value, type);
                }
            }
        } catch (Exception e) {
            // Unlike the crash-reporting handlers, this one only writes the sequence tag to the
            // native log.
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

    /**
     * Only announces the skill. The sequence is not read.
     */
    public void applyDirectSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
    }

    /**
     * Applies a multi-hit skill. Flags are gathered from the whole sequence first, and then each
     * type 1 step reports one hit with those flags.
     */
    public void applyMultiHitSkill2(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean critical = false;
            boolean cleanHit = false;
            int j = 0;
            while (j < sequence.steps.size()) {
                switch (((Sequence.Step) sequence.steps.get(j)).type) {
                    case 7 : {
                        critical = true;
                        break;
                    }
                    case 40 : {
                        cleanHit = true;
                    }
                    default : {
                    }
                }
                j += 1;
            }
            boolean soundPlayed = false;
            boolean announced = false;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                // Messages are gathered from every step. They are flushed only once, just before
                // the first self-hit announcement.
                messages = collectSkillMessage((Sequence.Step) sequence.steps.get(index), messages);
                if (type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10 : {
                                if (!announced) {
                                    // Pending messages go out before the skill-use line, so they
                                    // appear above it in the log.
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message = formatDamageByFlags(target.target.getName(), amount, critical, cleanHit);
                                sendMessage(message, slot, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), critical, amount);
                                break;
                            }
                            case 11 : {
                                if (!announced) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message;
                                // A formatting failure here returns from the whole method, so any
                                // remaining hits in the sequence are not shown.
                                try {
                                    message = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, critical, cleanHit);
                                } catch (Exception e) {
                                    NativeConnection.logError("skl = " + sequence.tag);
                                    return;
                                }
                                sendMessage(message, slot, true);
                                // The third argument of addCenteredText differs by kind: 1 for
                                // kind 10, 2 for kind 11 and 15 for kind 12.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 2, critical, cleanHit);
                                break;
                            }
                            case 12 : {
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 15, critical, cleanHit);
                                break;
                            }
                            default : {
                            }
                        }
                        // The sound is tied to the first resolved target, so a sequence of many
                        // hits plays it only once.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(stats, slot);
                            soundPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
                index += 1;
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

    /**
     * Applies a heal skill. Type 0 steps announce the skill and place its effect, and positive
     * type 3 amounts show a heal on the local player and are recorded as skill recovery.
     */
    public void applyHealSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            boolean playSound = false;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1 : {
                                sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                sendMessage(ISFramework.getString("skill_reactive_heal_log"), slot, true);
                                playSound = true;
                                break;
                            }
                            case 2 :
                            case 3 : {
                                sendMessage(BattleState.getInstance().formatSkillUseOn(stats.getName(), target.target.getName()), slot, true);
                                playSound = true;
                                break;
                            }
                            case 4 :
                            // Kinds 4 and 7 log messages but do not request sound.
                            case 7 : {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                sendMessage(ISFramework.getString("skill_reactive_heal_log"), slot, true);
                                break;
                            }
                            case 5 :
                            case 6 : {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                playSound = true;
                                break;
                            }
                            case 9 : {
                                playSound = true;
                                break;
                            }
                            default : {
                            }
                        }
                        if (stats.getRange() != 0) {
                            // When an earlier effect for this value and limit can be found, the
                            // new effect is aimed at that position instead of at the target
                            // object.
                            Vector3 lastPosition = EffectManager.getInstance().findLastEffectPosition(value, stats.getLimit(), 0);
                            if (lastPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), lastPosition, value, slot);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, slot);
                            }
                        }
                    }
                } else if (type == 3) {
                    // Zero or negative amounts are ignored, so they never show a heal or reach the
                    // recovery totals.
                    if (amount > 0) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, amount);
                    }
                }
                index += 1;
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a fire art skill. Unlike the multi-hit handler, the critical, clean-hit and phantom
     * flags are set while walking the steps, so they affect only the hits that come after them in
     * the sequence.
     */
    public void applyFireArtSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean critical = false;
            boolean cleanHit = false;
            boolean announced = false;
            boolean soundPlayed = false;
            int phantomDamage = 0;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                messages = collectSkillMessage((Sequence.Step) sequence.steps.get(index), messages);
                switch (type) {
                    case 4 : {
                        critical = true;
                        break;
                    }
                    case 6 : {
                        if (sequence.count == PlayerActor.getInstance2().getJobId()) {
                            SceneObject mob = MobCache.getInstance().getMobById(value);
                            if (mob != null) {
                                String message = String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), mob.getName(), Integer.valueOf(amount));
                                sendMessage(message, slot, true);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            }
                        }
                        break;
                    }
                    case 23 : {
                        // The phantom amount persists for all later steps, and it is split out of
                        // each later hit's total.
                        phantomDamage = amount;
                        amount = phantomDamage;
                        break;
                    }
                    case 40 : {
                        cleanHit = true;
                    }
                    default : {
                    }
                }
                if (type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10 : {
                                // The total minus the phantom part gives the direct part. For
                                // example, an amount of 500 with phantomDamage 120 gives
                                // directDamage 380. The floating text still shows the full 500.
                                int directDamage = amount - phantomDamage;
                                if (!announced) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                    announced = true;
                                }
                                // Only the clean-hit flag reaches the damage text. The critical
                                // flag is used just for the floating number.
                                String message = formatDamageText(target.target.getName(), directDamage, cleanHit);
                                sendMessage(message, slot, true);
                                if (phantomDamage > 0) {
                                    String flameMessage = String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(phantomDamage));
                                    sendMessage(flameMessage, slot, true);
                                }
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                                // The two parts are recorded separately. The phantom part is
                                // recorded under the fixed limit 7365 instead of the skill's own
                                // limit, and it is recorded even when phantomDamage is 0.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, directDamage);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomDamage);
                                break;
                            }
                            case 11 : {
                                if (!announced) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message = formatDamageToFromText(target.source.getName(), target.target.getName(), amount, cleanHit);
                                sendMessage(message, slot, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 2, critical, cleanHit);
                                break;
                            }
                            case 12 : {
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 15, critical, cleanHit);
                                break;
                            }
                            default : {
                            }
                        }
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(stats, slot);
                            soundPlayed = true;
                        }
                        // A phantom part enlarges the effect to 1.5 scale. Both branches pass 0
                        // instead of slot for the last argument.
                        if (phantomDamage > 0) {
                            Vector3 scale = new Vector3(1.5F, 1.5F, 1.5F);
                            EffectManager.getInstance().addEffectFromDataWithOffsets(stats, target.source.getInstance(), target.target.getInstance(), null, scale, value, 0);
                        } else {
                            EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, 0);
                        }
                    }
                }
                index += 1;
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

    /**
     * The result of getTargetInfo. A fresh instance holds new empty SceneObjects rather than null,
     * and its kind is 0, which every handler treats as having no target.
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
            this.flags = 0;
        }
    }
}
