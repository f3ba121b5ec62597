package app.skill;

import app.config.CrashReporter;
import app.config.ReportConfig;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.MobCache;
import game.GameManager;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

public class SkillEffectApplier {
    public void applyDamageSkill4(boolean firstFlag, boolean secondFlag, final int direction, final BattleActor source, final SceneObject sceneObject, final SkillData skillData) {
		try {
			this.prepareSkills(skillData);
			Vector collectSkillMessage = new Vector();
			collectSkillMessage.clear();
			boolean criticalHit = false;
			boolean bonusHit = false;
			int target_damage = 0;
			for (int i = 0; i < skillData.steps.size(); ++i) {
				final SkillData.SkillValueType skillValueType = (SkillData.SkillValueType) skillData.steps.get(i);
				final int value = skillValueType.value;
				final int amount = skillValueType.duration;
				final byte type = skillValueType.type;
				collectSkillMessage = this.collectSkillMessage(skillValueType, collectSkillMessage);
				switch (type) {
				case 40:
					// The critical and bonus flags are set as the steps are walked. They only
					// change the text of type-1 steps that come later in the list, and once set
					// they stay on for every later target.
					bonusHit = true;
					break;
				case 4:
					criticalHit = true;
					break;
				}
				switch (type) {
				case 1:
					final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
					switch (targetInfo.kind) {
					case 10: {
						// The gate makes the use line appear once, before the first damage line.
						// Collected step messages are sent and cleared first, so they come before
						// it and are never sent twice.
						if (target_damage == 0) {
							this.sendAllMessages(collectSkillMessage);
							collectSkillMessage.clear();
							this.sendMessage(this.formatSkillUseExclamation(source.getName()), direction, true);
							target_damage = 1;
						}
						this.sendMessage(this.formatDamageText(targetInfo.target.getName(), amount, bonusHit), direction, true);
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
						BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), false, amount);
						break;
					}
					case 11: {
						if (target_damage == 0) {
							this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), source.getName()), direction, true);
							target_damage = 1;
						}
						this.sendMessage(this.formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, bonusHit), direction, true);
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
						break;
					}
					case 12: {
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
						break;
					}
					// Unknown kinds skip the rest of this step, including the hit effect below.
					default:
						continue;
					}
					// The hit effect is drawn only when the source has a non-zero range. It is
					// drawn 5 units below the target point at four times the scale. Both branches
					// leave the switch.
					if (source.getRange() != 0) {
						// Damage Effect
						final Vector3 scale = new Vector3(4.0f, 4.0f, 4.0f);
						final Vector3 clone = targetInfo.target.getInstance().clone();
						clone.y -= 5.0f;
						EffectManager.getInstance().addEffectFromDataWithOffsets(source, targetInfo.source.getInstance(), clone, null, scale, value, direction);
						break;
					}
					break;
				}
			}
			// Sound Effect
			SePlayer.getInstance().playItem(source, direction);
		} catch (Exception ex) {
			// Any failure while handling steps is reported with the skill tag. Steps after the
			// failing one are not applied.
			CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
		}
	}
    
    public void applyDanceSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            final BattleActor copy = battleActor.copy();
            // The copy carries a bonus raised by 10000 over the limit. It is used only for the
            // effect when phantom damage is present, so the original actor keeps its own values.
            copy.setBonus(battleActor.getLimit() + 10000);
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            // -1 means no type-3 step was found. The clamps below turn that into a single hit.
            // Only the first type-3 step counts because of the break, and the job-id check decides
            // whether the game state is told the hit count.
            int hitCount = -1;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                final byte type = step.type;
                if (type != 3) {
                    continue;
                }
                hitCount = step.duration;
                if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                    GameManager.getInstance().getState().setHitCount(hitCount);
                }
                break;
            }
            this.prepareSkills(skillData);
            int phantomDamage = 0;
            boolean bonusHit = false;
            int messageShown = 0;
            int soundPlayed = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                final int value = step.value;
                int amount = step.duration;
                final byte type = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                if (type != 23) {
                    if (type == 40) {
                        bonusHit = true;
                    }
                } else {
                    // phantomDamage only reaches type-1 steps that come after this type-23 step in
                    // the list, because it is set during the same pass. Any earlier target gets
                    // zero phantom damage.
                    phantomDamage = amount;
                }
                if (type != 1) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 10: {
                        // The phantom share is taken out of the listed total, so the target line
                        // and the phantom line together add up to the step's duration. For
                        // example, 120 with 20 phantom shows 100 own and 20 phantom. The balance
                        // menu also records the two parts separately.
                        final int ownDamage = amount - phantomDamage;
                        if (messageShown == 0) {
                            // The queued step messages go out before the first use line, and the
                            // queue is then cleared so later targets don't resend them.
                            this.sendAllMessages(collectSkillMessage);
                            collectSkillMessage.clear();
                            String s2;
                            // When phantom damage is present, the use line names the dance skill
                            // string instead of the actor.
                            if (phantomDamage == 0) {
                                s2 = this.formatSkillUseExclamation(battleActor.getName());
                            }
                            else {
                                s2 = this.formatSkillUseExclamation(ISFramework.getString("skill_dance_of_explosion"));
                            }
                            this.sendMessage(s2, direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageByFlags(targetInfo.target.getName(), ownDamage, false, bonusHit), direction, true);
                        if (phantomDamage > 0) {
                            this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(phantomDamage)), direction, true);
                        }
                        // the damage is shown as one to three hits, 50 apart
                        int delay = direction - 400;
                        // The clamp runs again for each target. It writes back into the shared
                        // hitCount, so after the first target the value is already in the 1 to 3
                        // range.
                        if (hitCount <= 0) {
                            hitCount = 1;
                        }
                        if (hitCount > 3) {
                            hitCount = 3;
                        }
                        // Splits the total so the shown parts always add back up to it, with the
                        // remainder going to the last hit. For example, 100 over 3 hits gives
                        // 100/3 = 33, then 67/2 = 33, then 34/1 = 34. The same amount is dividing
                        // down, so don't swap it for a fixed amount / hitCount.
                        for (int hit = 0; hit < hitCount; ++hit) {
                            final int part = amount / (hitCount - hit);
                            DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), part, delay, (byte) 1, false, bonusHit, true);
                            amount -= part;
                            delay += 50;
                        }
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, ownDamage);
                        // The phantom part is recorded even when it is zero.
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomDamage);
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            String s;
                            if (phantomDamage == 0) {
                                s = this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName());
                            }
                            else {
                                s = this.formatTargetUseExclamation(targetInfo.source.getName(), ISFramework.getString("skill_dance_of_explosion"));
                            }
                            this.sendMessage(s, direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, false, bonusHit), direction, true);
                        int delay = direction - 400;
                        if (hitCount <= 0) {
                            hitCount = 1;
                        }
                        if (hitCount > 3) {
                            hitCount = 3;
                        }
                        for (int hit = 0; hit < hitCount; ++hit) {
                            final int part = amount / (hitCount - hit);
                            DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), part, delay, (byte) 2, false, bonusHit, true);
                            amount -= part;
                            delay += 50;
                        }
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, false, bonusHit);
                        break;
                    }
                    default:
                        break;
                }
                // The sound plays once per call, on the first target that resolves to a non-zero
                // kind, and not once per target.
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, direction);
                    soundPlayed = 1;
                }
                // The effect is tied to the boosted copy only when phantom damage was seen before
                // this target's step.
                if (phantomDamage > 0) {
                    EffectManager.getInstance().addEffectFromDataAtLevel(copy, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, 0.0f);
                }
                else {
                    EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, 0.0f);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
    
    public void applyHellvelhiltSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                // A type-3 step names a protected player by id. Nothing is shown if that player is
                // not in the nearby list.
                if (type == 3) {
                    final FieldCharacter player = VicinageManager.getInstance().getPlayer(value);
                    if (player != null) {
                        this.sendMessage(String.format(ISFramework.getString("skill_hellvelhilt_protect"), player.getName()), direction, true);
                    }
                }
                else if (type == 0) {
                    final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                    if (targetInfo.kind == 0) {
                        continue;
                    }
                    switch (targetInfo.kind) {
                        case 1: {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            this.sendMessage(ISFramework.getString("skill_hellvelhilt_buff"), direction, true);
                            playSound = true;
                            break;
                        }
                        case 5: {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            playSound = true;
                            break;
                        }
                        case 9: {
                            playSound = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // The effect is anchored on the target at both ends and drawn only when the
                    // actor's range is non-zero.
                    if (battleActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
                    }
                }
            }
            // The sound plays at most once, after all steps. It needs some target of kind 1, 5 or
            // 9 and a non-zero actor level, and uses 0 in place of the given time.
            if (playSound) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyHealSkill4(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            final int r = NativeConnection.r(skillData.count);
            final BattleActor effectActor = NativeConnection.M0(6002);
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            this.prepareSkills(skillData);
            boolean criticalHit = false;
            boolean bonusHit = false;
            int messageShown = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                // As in the other appliers, these flags only reach target steps that come after
                // them.
                if (type != 4) {
                    if (type == 40) {
                        bonusHit = true;
                    }
                } else {
                    criticalHit = true;
                }
                // Healing looks at both type-0 and type-1 steps, while the damage appliers look
                // only at type 1.
                if (type != 1 && type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 9: {
                        DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, amount, direction, (byte) 15);
                        break;
                    }
                    case 10: {
                        this.sendAllMessages(collectSkillMessage);
                        if (messageShown == 0) {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageText(targetInfo.target.getName(), amount, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
                        break;
                    }
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        final int healKind = NativeConnection.r(value);
                        int textKind = 1;
                        // Recovery is recorded only in release mode 1 and only for heal kinds 1
                        // and 4. Other kinds are shown but not recorded.
                        if (ReportConfig.getReleaseMode() == 1) {
                            switch (healKind) {
                                case 1: {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, battleActor.getLimit(), amount);
                                    break;
                                }
                                case 4: {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, battleActor.getLimit(), amount);
                                    break;
                                }
                            }
                        }
                        // When r is 1, the text kind stays 1 whatever the heal kind. Otherwise
                        // kinds 1 and 4 map to 1, kind 2 maps to 2, and any other kind maps to 0.
                        if (r != 1) {
                            switch (healKind) {
                                case 1:
                                case 4: {
                                    textKind = 1;
                                    break;
                                }
                                case 2: {
                                    textKind = 2;
                                    break;
                                }
                                default: {
                                    textKind = 0;
                                    break;
                                }
                            }
                        }
                        DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, amount, direction, (byte) textKind);
                        this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), targetInfo.target.getName(), Integer.valueOf(amount)), direction, true);
                        break;
                    }
                    default:
                        break;
                }
                // Kinds 2, 4 and 9 use the separate effect actor and pass the target and source in
                // that order. Damage kinds draw on the target only, using the casting actor.
                switch (targetInfo.kind) {
                    case 2:
                    case 4:
                    case 9: {
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, targetInfo.target.getInstance(), targetInfo.source.getInstance(), value, direction);
                        break;
                    }
                    case 10:
                    case 11:
                    case 12: {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
                        break;
                    }
                }
            }
            // The sound plays once after all steps, even if no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, direction);
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
    
    public void applyProtectSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            boolean messageShown = false;
            for (int j = 0; j < skillData.steps.size(); ++j) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(j);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    // Kinds 5 and 9 only allow the sound. Kind 1 also prints the use line once.
                    case 9: 
                    case 5: {
                        playSound = true;
                        break;
                    }
                    case 1: {
                        if (!messageShown) {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = true;
                        }
                        playSound = true;
                        break;
                    }
                }
                // As with the sound, the effect is skipped when the actor's range is zero.
                if (battleActor.getRange() != 0) {
                    EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, direction);
                }
            }
            if (playSound) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyDashSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                // Only kind 1 logs the use and dash lines. An effect is drawn for every resolved
                // target.
                if (targetInfo.kind == 1) {
                    this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                    this.sendMessage(ISFramework.getString("skill_dash_log"), direction, true);
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
            }
            // This sound always plays once, even when no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyStoneSkinSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            int stoneSkinHp = -1;
            int stoneSkinMaxHp = -1;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                // Stone-skin values count only for steps whose value matches the local player's
                // job id. A later step of the same type overwrites an earlier one.
                if (step.value == PlayerActor.getInstance2().getJobId()) {
                    switch (step.type) {
                        case 14: {
                            stoneSkinHp = step.duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + stoneSkinHp);
                            }
                            break;
                        }
                        case 15: {
                            stoneSkinMaxHp = step.duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + stoneSkinMaxHp);
                            }
                            break;
                        }
                    }
                }
            }
            // Both values must be present. -1 marks a missing one, so a single value never changes
            // the size.
            if (stoneSkinHp >= 0 && stoneSkinMaxHp >= 0) {
                PlayerActor.getInstance2().setSize(stoneSkinHp, stoneSkinMaxHp);
            }
            int soundPlayed = 0;
            for (int j = 0; j < skillData.steps.size(); ++j) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(j);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 1: {
                        this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                        break;
                    }
                    case 4: {
                        this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    case 3: {
                        this.sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), targetInfo.target.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    case 7: {
                        this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    default:
                        break;
                }
                // Unlike the other appliers, the effect here is placed using the target's
                // direction.
                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetInfo.target.getDirection(), value, direction);
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                    soundPlayed = 1;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyBleedSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final BattleActor battleActor, final SceneObject sceneObject, final SkillData skillData) {
        try {
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            this.prepareSkills(skillData);
            boolean criticalHit = false;
            boolean bonusHit = false;
            int mobId = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                // Unlike the other appliers, this pre-pass sets the critical, bonus and mob flags
                // before any target is handled. All targets see the same flags whatever the step
                // order, and if several type-3 steps exist the last one's value wins.
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(i);
                switch (step.type) {
                    case 7: {
                        criticalHit = true;
                        break;
                    }
                    case 40: {
                        bonusHit = true;
                        break;
                    }
                    case 3: {
                        mobId = step.value;
                        break;
                    }
                }
            }
            int messageShown = 0;
            int soundPlayed = 0;
            for (int k = 0; k < skillData.steps.size(); ++k) {
                final SkillData.SkillValueType step = (SkillData.SkillValueType) skillData.steps.get(k);
                final int value2 = step.value;
                final int amount = step.duration;
                final byte type2 = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                if (type2 != 1) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value2, type2);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
                        break;
                    }
                    case 10: {
                        if (messageShown == 0) {
                            this.sendAllMessages(collectSkillMessage);
                            collectSkillMessage.clear();
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
                        BalanceDataMenu.getInstance().addDamageSimple(value2, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), criticalHit, amount);
                        // Zero means no type-3 step named a mob. The extra line is also skipped
                        // when the id is not in the cache.
                        if (mobId != 0) {
                            final SceneObject mobById = MobCache.getInstance().getMobById(mobId);
                            if (mobById != null) {
                                final String s = String.format(ISFramework.getString("monster_abnormal_damage_increase"), mobById.getName(), ISFramework.getString("amount_of_bleeding"));
                                ChatLogView.getInstance().addMessage(15, 0, s);
                            }
                        }
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
                        break;
                    }
                    default:
                        break;
                }
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, direction);
                    soundPlayed = 1;
                }
                // An effect is drawn for every resolved target, including kinds the switch does
                // not handle.
                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value2, direction);
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
    
    /**
     * The result of a target lookup. Kind 0 means nothing resolved, and every caller skips that
     * step. Source and target start as empty objects rather than null.
     */
    private class SkillTarget
    {
        public byte flags;
        public int count;
        public int power;
        public int kind;
        public SceneObject source;
        public SceneObject target;
        
        public SkillTarget() {
            this.source = new SceneObject();
            this.target = new SceneObject();
            this.power = 0;
            this.kind = 0;
            this.count = 0;
            this.flags = 0;
        }
    }
}
