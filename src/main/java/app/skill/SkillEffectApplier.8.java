package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.StatTimer;
import app.config2.VicinageManager;
import app.config.CrashReporter;

/**
 * Plays skill results in battle: log messages, damage and heal numbers, effects and sounds.
 */
public class SkillEffectApplier {
    /**
     * Per-target result returned by getTargetInfo and computeTargetInfo. Each field starts at zero
     * and each SceneObject is a fresh instance, so a lookup that sets nothing still leaves
     * non-null source and dest.
     */
    private class SkillTarget
    {
        public SceneObject source = new SceneObject();
        public SceneObject dest = new SceneObject();
        public int power = 0;
        public int effectType = 0;
        public int targetId = 0;
        public byte unused16 = 0;
    }
    
    /**
     * Applies the hits of an attack skill: log messages, damage numbers, effects and the sound.
     */
    public void applyAttackSkills(boolean isLocalPlayer, boolean isPlayerSkill, int serial, SkillLevel stats, SceneObject user, Sequence seq) {
        try {
            prepareSkills(seq);
            // Holds the log lines gathered by collectSkillMessage until the first type 10 hit
            // flushes them. Their position in the log therefore depends on which hit kind arrives
            // first.
            Vector messages = new Vector();
            // Set by every branch that shows something to the player. When it stays false, the
            // sound is skipped.
            boolean needsFade = false;
            // Makes sure the "skill used" headline is sent once per call, before the first hit
            // line.
            boolean titleShown = false;
            boolean mirror = false;
            boolean hitFlag = false;
            for (int i = 0; i < seq.steps.size(); ++i) {
                int seId = ((Sequence.Step)seq.steps.get(i)).value;
                int damage = ((Sequence.Step)seq.steps.get(i)).duration;
                byte type = ((Sequence.Step)seq.steps.get(i)).type;
                messages = collectSkillMessage((Sequence.Step)seq.steps.get(i), messages);

                // Passed to addCenteredText as its late flag. It drops to false only for a type 10
                // hit with neither a type 7 entry nor an earlier type 4 step.
                boolean late = true;
                // Type 4 and type 40 steps show nothing on their own. They only set flags read by
                // later type 1 hits.
                if (type == 4) {
                    mirror = true;
                } else if (type == 40) {
                    hitFlag = true;
                } else if (type == 1) {
                    SkillTarget skillTarget = getTargetInfo(seq.count, seId, type);
                    if (skillTarget.effectType != 0) {
                        // True when the sequence also has a type 7 entry for this target. It
                        // changes both the log wording and the timing of the damage text.
                        boolean fadeHit = hasEntryOfType7(seId, seq);
                        switch (skillTarget.effectType) {
                        case 10: {
                            // Pending messages are flushed before the headline so they appear
                            // above it. The list is then cleared so they are not sent twice.
                            if (!titleShown) {
                                sendAllMessages(messages);
                                messages.clear();
                                sendMessage(formatSkillUseExclamation(stats.getName()), serial, true);
                                needsFade = true;
                                titleShown = true;
                            }
                            sendMessage(formatDamageByFlags(skillTarget.dest.getName(), damage, fadeHit, hitFlag), serial, true);
                            Vector3 targetPos = skillTarget.dest.getInstance();
                            // The late flag is computed here only, so case 10 inverts the
                            // condition that cases 11 and 12 pass directly.
                            if (!fadeHit && !mirror) late = false;
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)1, late, hitFlag);
                            // Only hits of effect type 10 are added to the balance record here.
                            // Cases 11 and 12 show numbers but record nothing.
                            BalanceDataMenu.getInstance().addDamageSimple(seId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, damage);
                            break;
                        }
                        case 11: {
                            if (!titleShown) {
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), stats.getName()), serial, true);
                                needsFade = true;
                                titleShown = true;
                            }
                            sendMessage(formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.dest.getName(), damage, fadeHit, hitFlag), serial, true);
                            Vector3 targetPos = skillTarget.dest.getInstance();
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)2, fadeHit || mirror, hitFlag);
                            break;
                        }
                        case 12: {
                            Vector3 targetPos = skillTarget.dest.getInstance();
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)15, fadeHit || mirror, hitFlag);
                            needsFade = true;
                            break;
                        }
                        }
                        // The effect uses a copy with its range replaced, so the caller's stats
                        // keep their own range for later steps and for the sound.
                        SkillLevel level = stats.copy();
                        level.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.dest.getInstance(), seId, serial);
                    }
                } else if (type == 0) {
                    SkillTarget skillTarget = getTargetInfo(seq.count, seId, type);
                    int kind0 = skillTarget.effectType;
                    // A target with no effect type produces no output and no effect for this step.
                    if (kind0 == 0) {
                        continue;
                    }
                    if (kind0 == 1 || kind0 == 2 || kind0 == 3 || kind0 == 4 || kind0 == 5 || kind0 == 7) {
                        if (!titleShown) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), serial, true);
                            needsFade = true;
                            titleShown = true;
                        }
                    } else if (kind0 == 9) {
                        needsFade = true;
                    }
                    // A range of 0 means no visual effect is played. The headline and fade flag
                    // set above still apply.
                    if (stats.getRange() == 0) {
                        continue;
                    }
                    EffectManager.getInstance().addEffectFromDataAtLevel(stats, skillTarget.source.getInstance(), skillTarget.dest.getInstance(), seId, serial);
                } else {
                    // Any step type other than 3 is ignored here. So is a type 3 step whose id
                    // equals seq.count.
                    if (type != 3 || seId == seq.count) {
                        continue;
                    }
                    // A nearby player with this id gets the effect on itself. When none is found,
                    // the effect falls back to the local actor, but only if the id matches its job
                    // id.
                    SceneObject sce = VicinageManager.getInstance().getPlayer(seId);
                    if (stats.getRange() == 0) {
                        continue;
                    }
                    if (sce != null) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, sce.getInstance(), sce.getInstance(), seId, serial);
                    }
                    else {
                        if (PlayerActor.getInstance2().getJobId() != seId) {
                            continue;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), seId, serial);
                    }
                }
            }
            // The sound plays only if something was shown, and only when the skill level is
            // non-zero.
            if (!needsFade) {
                return;
            }
            if (stats.getLevel() != 0) {
                SePlayer.getInstance().playItem(stats, 0);
            }
        }
        catch (Exception ex) {
            // Any exception stops the rest of the steps. The sequence tag is attached to identify
            // which skill failed.
            CrashReporter.reportWithMessage(ex, "skl = " + seq.tag);
        }
    }
    
    /**
     * Shows the use of a skill on its targets: log message, sound and effect.
     */
    public void applyPassiveSkills(boolean b, boolean b2, int n, SkillLevel level, SceneObject sceneObject, Sequence sequence) {
        try {
            prepareSkills(sequence);
            boolean b4 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                int x = ((Sequence.Step)sequence.steps.get(i)).duration;
                byte b5 = ((Sequence.Step)sequence.steps.get(i)).type;
                if (((Sequence.Step)sequence.steps.get(i)).type == 0) {
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, b5);
                    // Effect types other than 0, 1 and 5 send no message, but they still trigger
                    // the sound and the effect on the source.
                    switch (skillTarget.effectType) {
                    case 1: {
                        sendMessage(formatSkillUseExclamation(level.getName()), n, true);
                        break;
                    }
                    case 0: {
                        continue;
                    }
                    case 5: {
                        sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), level.getName()), n, true);
                        break;
                    }
                    }
                    if (!b4) {
                        SePlayer.getInstance().playItem(level, 0);
                        b4 = true;
                    }
                    // Source is used as both ends, so the effect plays on the user rather than
                    // travelling to a target.
                    EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.source.getInstance(), seId, n);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }
    
    /**
     * Applies a skill used by the summoned Kettsey: log messages, damage and heal numbers,
     * effects, the MP cost and the sound.
     */
    public void applySummonKettseySkill(boolean b, boolean b2, int n, SkillLevel level, SceneObject sceneObject, Sequence sequence) {
        try {
            String string = ISFramework.getString("summon_kettsey_name");
            String s = "";
            int mpCost = 0;
            int ownerId = 0;
            int skillLevel = 0;
            // The first pass only reads parameters, because the skill level must be known before
            // any message text can be chosen. Later steps of the same type overwrite earlier ones.
            for (int i = 0; i < sequence.steps.size(); ++i) {
                byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type != 13) {
                    if (type != 19) {
                        if (type == 37) {
                            ownerId = ((Sequence.Step)sequence.steps.get(i)).getValue();
                        }
                    }
                    else {
                        mpCost = ((Sequence.Step)sequence.steps.get(i)).duration;
                    }
                }
                else {
                    skillLevel = ((Sequence.Step)sequence.steps.get(i)).duration;
                }
            }
            // Each level picks its own name text and range. An unknown level logs a chat notice
            // and leaves the name empty and the range unchanged.
            switch (skillLevel) {
            case 1: {
                s = ISFramework.getString("summon_kettsey_skill_lv1");
                level.setRange(6003);
                level.setLimit(13);
                break;
            }
            case 2: {
                s = ISFramework.getString("summon_kettsey_skill_lv2");
                level.setRange(7029);
                level.setLimit(13);
                break;
            }
            case 3: {
                s = ISFramework.getString("summon_kettsey_skill_lv3");
                level.setRange(7003);
                level.setLimit(13);
                break;
            }
            case 4: {
                s = ISFramework.getString("summon_kettsey_skill_lv4");
                level.setRange(6003);
                level.setLimit(13);
                break;
            }
            default: {
                ChatLogView.getInstance().addMessage(8, 0, "ケットシーのスキルレベルが登録されていません。");
                break;
            }
            }
            // This offset is applied to the shared level object passed in by the caller, so the
            // change outlives this call.
            level.setOffset(2);
            boolean selfPlayer = VicinageManager.getInstance().hasSelfPlayer(sequence.count);
            // Damage text style depends on whether the summon belongs to the local player: 1 if
            // so, 2 otherwise.
            int n3 = selfPlayer ? 1 : 2;
            boolean b3 = false;
            for (int j = 0; j < sequence.steps.size(); ++j) {
                int x = ((Sequence.Step)sequence.steps.get(j)).value;
                int y = ((Sequence.Step)sequence.steps.get(j)).duration;
                byte type2 = ((Sequence.Step)sequence.steps.get(j)).type;
                // The lookup runs for every step, so heal steps (38 and 39) start from a default
                // SkillTarget whose dest is replaced below.
                SkillTarget skillTarget = getTargetInfo(sequence.count, x, type2);
                if (type2 == 1 || type2 == 0) {
                    if (skillTarget.effectType == 0) {
                        continue;
                    }
                    boolean dg = hasEntryOfType7(x, sequence);
                    boolean set = hasSkillTypeForTarget40(x, sequence);
                    switch (skillTarget.effectType) {
                    case 5:
                    case 4: {
                        String s2;
                        // For another player's summon, the owner's name from the type 37 step is
                        // shown. If that player is not nearby, the name is empty.
                        if (selfPlayer) {
                            s2 = string;
                        }
                        else {
                            final FieldCharacter player = VicinageManager.getInstance().getPlayer(ownerId);
                            s2 = ((player != null) ? player.getName() : "");
                        }
                        if (!b3) {
                            sendMessage(formatTargetUseExclamation(s2, s), 0, true);
                            // The extra flavour lines for levels 2 and 3 appear only for the local
                            // player's summon.
                            if (selfPlayer) {
                                if (skillLevel == 2) {
                                    sendMessage(ISFramework.getString("summon_kettsey_cheer_log"), 0, true);
                                }
                                if (skillLevel == 3) {
                                    sendMessage(ISFramework.getString("summon_kettsey_capricious_log"), 0, true);
                                }
                            }
                            b3 = true;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // Log lines and balance records are made only for the local player's
                        // summon. Damage numbers are shown for everyone's.
                        if (selfPlayer) {
                            if (!b3) {
                                sendMessage(formatTargetUseExclamation(string, s), 0, true);
                                b3 = true;
                            }
                            sendMessage(formatDamageToFromByFlags(string, skillTarget.dest.getName(), y, dg, set), 0, true);
                            BalanceDataMenu.getInstance().addDamage(x, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, level.getLimit(), skillLevel, false, y);
                        }
                        DamageTextManager.addCenteredText(skillTarget.dest.getInstance(), y, n, (byte)n3, dg, set);
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(skillTarget.dest.getInstance(), y, n, (byte)15, dg, set);
                        break;
                    }
                    }
                }
                else if (type2 == 38) {
                    // Zero or negative amounts skip the whole step, including the effect and the
                    // player update below.
                    if (y > 0) {
                        if (selfPlayer && !b3) {
                            sendMessage(formatTargetUseExclamation(string, s), 0, true);
                            b3 = true;
                        }
                        // Only the local actor gets a heal effect and a log line. Other players
                        // get only a floating number, and only if they are nearby.
                        if (x == PlayerActor.getInstance2().getJobId()) {
                            skillTarget.dest = PlayerActor.getInstance2();
                            final PlayerActor getInstance2 = PlayerActor.getInstance2();
                            getInstance2.showHealEffect(y);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), y), 0, true);
                        }
                        else {
                            final SceneObject player2 = VicinageManager.getInstance().getPlayer(x);
                            if (player2 != null) {
                                skillTarget.dest = player2;
                                DamageTextManager.addTextAt(player2.getInstance(), -16711936, y, 200, (byte)2);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            }
                        }
                    }
                    else {
                        continue;
                    }
                }
                else if (type2 == 39) {
                    if (y > 0) {
                        if (x == PlayerActor.getInstance2().getJobId()) {
                            skillTarget.dest = PlayerActor.getInstance2();
                            final PlayerActor getInstance3 = PlayerActor.getInstance2();
                            getInstance3.showDamageEffect(y);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_mp"), skillTarget.dest.getName(), y), 0, true);
                        }
                        else {
                            final SceneObject player3 = VicinageManager.getInstance().getPlayer(x);
                            if (player3 != null) {
                                skillTarget.dest = player3;
                                DamageTextManager.addTextAt(player3.getInstance(), -16776961, y, 200, (byte)2);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            }
                        }
                    }
                }
                else {
                    // Step types other than 0, 1, 38 and 39 never reach the effect and the player
                    // update.
                    continue;
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.dest.getInstance(), x, n);
                // The player update runs for every step that reaches this point, even when no
                // nearby player was found for a heal.
                VicinageManager.getInstance().applyPlayerUpdate(sequence.count, x, y, 0, level.getLimit(), false);
            }
            // The MP cost is logged only for the local player's summon, after all hits and heals.
            if (mpCost > 0 && selfPlayer) {
                sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), mpCost), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), mpCost, level.getLimit());
            }
            // Unlike the other appliers, this always plays the sound, even when no step produced
            // output.
            SePlayer.getInstance().playItem(level, 0);
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }
    
    /**
     * Applies a healing skill. Steps of type 0 and 38 are looked up as type 0. Only type 38 steps
     * show heal amounts, and the effect plays once, on the source of the first matching target.
     */
    public void applyHealingSkills(boolean b, boolean b2, int n, SkillLevel c, SceneObject sceneObject, Sequence sequence) {
        try {
            Vector messages = new Vector();
            boolean b3 = false;
            boolean b4 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                final int power = ((Sequence.Step)sequence.steps.get(i)).duration;
                final byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type == 0 || type == 38) {
                    // The lookup always uses type 0, so heal steps resolve their target the same
                    // way as plain use steps.
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, 0);
                    switch (skillTarget.effectType) {
                    case 0: {
                        continue;
                    }
                    case 1:
                    case 2: {
                        if (!b3) {
                            // The message list is never filled in this method, so this flush keeps
                            // the same ordering rule as the attack path without adding lines.
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatSkillUseExclamation(c.getName()), n, true);
                            b3 = true;
                        }
                        if (type == 38) {
                            sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()), n, true);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), power), n, true);
                            DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, power, n, (byte)1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), power);
                            break;
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 7: {
                        if (!b3) {
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), c.getName()), n, true);
                            b3 = true;
                        }
                        if (type == 38) {
                            // For effect types 4, 5 and 7, the cast line and the amount line are
                            // joined into one message. For types 1 and 2 they are sent as two.
                            sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), power), n, true);
                            DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, power, n, (byte)1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), power);
                            break;
                        }
                        break;
                    }
                    }
                    // Effect types outside the cases above still reach here. They can be the first
                    // target and trigger the single effect.
                    if (!b4) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(c, skillTarget.source.getInstance(), skillTarget.source.getInstance(), seId, n);
                        b4 = true;
                    }
                }
            }
            SePlayer.getInstance().playItem(c, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + sequence.tag);
        }
    }
    
    /**
     * Combo version of the attack path. It uses the type 7 and type 40 lookups per target instead
     * of flags that carry across steps, and always plays the sound with n.
     */
    public void applyAttackSkillCombo(boolean b, boolean b2, int n, SkillLevel level, SceneObject sceneObject, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean b3 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                int n2 = ((Sequence.Step)sequence.steps.get(i)).duration;
                byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                messages = collectSkillMessage((Sequence.Step)sequence.steps.get(i), messages);
                final boolean hasEntryOfType7 = hasEntryOfType7(seId, sequence);
                final boolean hasSkillTypeForTarget40 = hasSkillTypeForTarget40(seId, sequence);
                if (type == 1) {
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, type);
                    if (skillTarget.effectType != 0) {
                        switch (skillTarget.effectType) {
                        case 10: {
                            // Pending messages are flushed at every type 10 hit, not only the
                            // first, so lines gathered between hits appear before each hit.
                            sendAllMessages(messages);
                            messages.clear();
                            if (!b3) {
                                sendMessage(formatSkillUseExclamation(level.getName()), n, true);
                                // The first type 10 hit restarts the local actor's skill timer
                                // with fixed settings. When the timer is null, this step is
                                // skipped silently.
                                final StatTimer skillEffect = PlayerActor.getInstance2().getSkillEffect();
                                if (skillEffect != null) {
                                    skillEffect.reset();
                                    skillEffect.setScale(0.05f);
                                    skillEffect.setLimit(600.0f);
                                    skillEffect.setRate(100.0f);
                                    skillEffect.setStep(500.0f);
                                    skillEffect.setInterval(1700);
                                    skillEffect.setActive(true);
                                }
                                b3 = true;
                            }
                            sendMessage(formatDamageByFlags(skillTarget.dest.getName(), n2, hasEntryOfType7, hasSkillTypeForTarget40), n, true);
                            DamageTextManager.addCenteredText(skillTarget.dest.getInstance(), n2, n, (byte)1, hasEntryOfType7, hasSkillTypeForTarget40);
                            BalanceDataMenu.getInstance().addDamageSimple(seId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, level.getLimit(), false, n2);
                            break;
                        }
                        case 11: {
                            if (!b3) {
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), level.getName()), n, true);
                                b3 = true;
                            }
                            String s = formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.dest.getName(), n2, hasEntryOfType7, hasSkillTypeForTarget40);
                            sendMessage(s, n, true);
                            DamageTextManager.addCenteredText(skillTarget.dest.getInstance(), n2, n, (byte)2, hasEntryOfType7, hasSkillTypeForTarget40);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addCenteredText(skillTarget.dest.getInstance(), n2, n, (byte)15, hasEntryOfType7, hasSkillTypeForTarget40);
                            break;
                        }
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.dest.getInstance(), seId, n);
                    }
                }
            }
            SePlayer.getInstance().playItem(level, n);
        }
        catch (Exception ex2) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }

    /**
     * Heals driven by computeTargetInfo with mode 3. Effect type 1 sends its own headline on every
     * target. Types 4 to 6 send one shared headline, named after the user.
     */
    public void applyHealSkillEffects(boolean b, boolean b2, int n, SkillLevel c, SceneObject sceneObject, Sequence sequence) {
        try {
            boolean b3 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                final int x = ((Sequence.Step)sequence.steps.get(i)).duration;
                final byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type == 0) {
                    final SkillTarget skillTarget = computeTargetInfo(sequence.count, seId, type, 3);
                    switch (skillTarget.effectType) {
                    case 0: {
                        continue;
                    }
                    case 1: {
                        sendMessage(formatSkillUseExclamation(c.getName()), n, true);
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), x), n, true);
                        // The text style comes from the lookup's byte field rather than a
                        // constant, so it can differ per target.
                        DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, x, n, skillTarget.unused16);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 2:
                    case 3: {
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), x), n, true);
                        DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, x, n, skillTarget.unused16);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        if (!b3) {
                            sendMessage(formatTargetUseExclamation(sceneObject.getName(), c.getName()), n, true);
                            b3 = true;
                        }
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.dest.getName(), x), n, true);
                        DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, x, n, skillTarget.unused16);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 7:
                    case 8:
                    case 9: {
                        DamageTextManager.addTextAt(skillTarget.dest.getInstance(), -16711936, x, n, skillTarget.unused16);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    }
                    // The effect plays on the target itself, once per target with a non-zero
                    // effect type.
                    EffectManager.getInstance().addEffectFromDataAtLevel(c, skillTarget.dest.getInstance(), skillTarget.dest.getInstance(), seId, n);
                }
            }
            SePlayer.getInstance().playItem(c, n);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + sequence.tag);
        }
    }

}
