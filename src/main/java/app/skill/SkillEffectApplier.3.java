package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.MotionManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import game.battle.MobCache;
import geometry.Vector3;

public class SkillEffectApplier {

	/* ---- skill target info ---- */

	private class SkillTarget {
		public SceneObject source = new SceneObject();
		public SceneObject target = new SceneObject();
		public int power = 0;
		public int kind = 0;
		public int count = 0;
		public byte flags = 0;
	}

	// Shows the use messages per target; the effect position may come from the last placed effect
	public void applySkillResults(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
							sendMessage(ISFramework.getString("skill_karm_tea_party"), skillInfoId, true);
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), attacker.getName()), skillInfoId, true);
							// The second line depends on the last battle result, so it is read
							// fresh for each kind 5 step.
							if (BattleState.getInstance().getLastResult()) {
								sendMessage(ISFramework.getString("skill_karm_tea_party"), skillInfoId, true);
							}
							showed = true;
							break;
						case 9:
							showed = true;
					}
					// Effects are only placed for a matched target kind and a nonzero attacker
					// range. Kind 9 reaches this point without any message.
					if (target.kind != 0 && attacker.getRange() != 0) {
						// This native call runs before the position lookup on every matching step.
						NativeConnection.D();
						// A found position wins over the target's own instance as the effect's end
						// point. When none is found, the effect runs from source to target.
						Vector3 skillPos = EffectManager.getInstance().findLastEffectPosition(power, attacker.getLimit(), 0);
						if (skillPos != null) {
							EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), skillPos, power, skillInfoId);
						} else {
							EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
						}
					}
				}
			}
			// The sound plays at most once per call, after all steps, and only if some step
			// matched and the attacker level is nonzero.
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			// Any exception from the step loop is reported with the sequence tag. Steps handled
			// before the exception keep their messages and effects.
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Every hit target plays the effect on itself
	public void applyBasicSkill(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		boolean showed = false;
		try {
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				// Only steps of type 0 name a target. Other types are skipped without a lookup.
				if (type != 0) {
					continue;
				}
				SkillTarget target = getTargetInfo(info.count, power, type);
				// Kind 0 means no usable target. Such a step neither shows anything nor sets the
				// sound flag.
				if (target.kind == 0) {
					continue;
				}
				showed = true;
				switch (target.kind) {
					case 1:
						sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
						// Kind 1 also changes the script state with fixed arguments, once per
						// matching step.
						ScriptManager.getInstance().getState().applyStateChange((byte)0, 180, (byte)125);
						break;
					default:
						break;
					case 5:
						sendMessage(formatTargetUseExclamation(target.source.getName(), attacker.getName()), skillInfoId, true);
				}
				// Source and end point are both the target instance, so the effect plays on the
				// hit target only.
				EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
			}
			if (showed) {
				// Unlike the other appliers, the sound here does not depend on the attacker level.
				SePlayer.getInstance().playItem(attacker, 0);
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Damage on a single mob; a step of type 40 marks the damage text
	public void applySingleSkill(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		// The first step is read without a size check, so an empty step list throws here, and
		// nothing catches it in this method.
		int power = ((Sequence.Step) info.steps.get(0)).value;
		int damage = ((Sequence.Step) info.steps.get(0)).lvReq;
		byte type = ((Sequence.Step) info.steps.get(0)).type;
		// The first step's value is used as a mob id. An unknown mob ends the method before any
		// message or effect.
		SceneObject mobInfo = MobCache.getInstance().getMobById(power);
		if (mobInfo == null) {
			return;
		}
		boolean secondHand = false;
		// Any step of type 40 anywhere in the list switches the damage text and message to the
		// second-hand form.
		for (int j = 0; j < info.steps.size(); ++j) {
			if (((Sequence.Step) info.steps.get(j)).type == 40) {
				secondHand = true;
			}
		}
		// Critical wins over guard when both are set. Only the critical path records the damage in
		// the balance data.
		if (critical) {
			sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), skillInfoId, true);
			sendMessage(formatDamageByFlags(mobInfo.getName(), damage, false, secondHand), skillInfoId, true);
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)1, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
			BalanceDataMenu.getInstance().addDamageSimple(power, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, damage);
		} else if (guard) {
			sendMessage(formatTargetUseExclamation(selfMob.getName(), attacker.getName()), skillInfoId, true);
			sendMessage(formatDamageToFromByFlags(selfMob.getName(), mobInfo.getName(), damage, false, secondHand), skillInfoId, true);
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)2, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
		} else {
			// The plain hit shows centered text only, with no chat message.
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)15, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
		}
	}

	// Steps of type 3 carry the clone count of the own player
	public void applyCloneSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			boolean uiShown = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							showed = true;
							// The use message is sent once per call, even when several steps
							// target kind 1.
							if (!uiShown) {
								sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
								uiShown = true;
							}
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
							break;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				} else if (type == 3 && info.count == PlayerActor.getInstance2().getJobId()) {
					// A clone count of zero logs the "none" notice only if clones existed before
					// this step.
					if (damage == 0 &&
						ScriptManager.getInstance().getState().getCloneCount() > 0) {
						String msg = ISFramework.getString("format_skill_bunshin_none");
						ChatLogView.getInstance().addMessage(8, 0, msg);
					}
					// The clone count is passed on after the notice check, so that check sees the
					// previous count.
					ScriptManager.getInstance().getState().getScaled12Plus12(damage);
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Summon use also logs both summon demerit lines
	public void applySummonSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSummonSkillUse(attacker.getName()), skillInfoId, true);
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
					}
					// The effect plays on the target itself, not from the source.
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Emotion skill: the own player plays action 24
	public void applyEmotionSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		// The debug hit line is logged only in release mode 1 and only for the own player.
		if (ReportConfig.getReleaseMode() == 1 &&
			info.count == PlayerActor.getInstance2().getJobId()) {
			ChatLogView.getInstance().onLogHit(8, 0, "　エモ回転 スキル発動");
		}

		try {
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							// The current animation is stopped first so that action 24 starts at
							// once.
							PlayerActor.getInstance2().stopAnim();
							PlayerActor.getInstance2().useSkill(24, false, true);
							break;
						case 0:
						default:
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	// The effect duration scales with the loaded effect's length
	public void playSkillCastEffects(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			// The effect length read from the zip for this attacker's range is multiplied by 150
			// and truncated to int; a length of 2.0 gives a duration of 300. The same duration
			// feeds every effect, skill change and the sound below.
			int duration = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F) * 150.0F);
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				// Steps whose value equals the caster id are skipped, so the caster never gets its
				// own cast message or effect here.
				if (type == 0 &&
					info.count != power) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 7:
						case 4:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), target.source.getName(), attacker.getName()), skillInfoId, true);
							// Kinds 7 and 4 and kinds 3 and 2 differ only in the message text and
							// whether the source or the target name is shown.
							PlayerActor.getInstance2().changeSkillEffect(info.count, power, duration);
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, power);
							break;
						default:
						case 0:
							break;
						case 3:
						case 2:
							sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), target.target.getName(), attacker.getName()), skillInfoId, true);
							PlayerActor.getInstance2().changeSkillEffect(info.count, power, duration);
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, power);
							break;
						case 9:
						case 8:
						case 6:
						case 5:
							EffectManager.getInstance().addLayeredEffect(7042, 9, 1, target.target.getInstance(), target.target.getInstance(), duration);
							// For kinds 5, 6, 8 and 9 the last argument is the own player's job
							// id, not the step value.
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, PlayerActor.getInstance2().getJobId());
					}
				}
			}
			// Plays once per call with the duration as argument, even when no step matched.
			SePlayer.getInstance().playItem(attacker, duration);
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Steps of type 18 heal the own player, steps of type 3 carry its clone count
	public void applySkillsWithRecovery(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			boolean uiShown = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							showed = true;
							if (!uiShown) {
								sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
								uiShown = true;
							}
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
							break;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				} else if (type == 18) {
					if (info.count == PlayerActor.getInstance2().getJobId() &&
						damage > 0) {
						PlayerActor.getInstance2().showHealEffect(damage);
						BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), damage);
					}
				} else if (type == 3 && info.count == PlayerActor.getInstance2().getJobId()) {
					if (damage == 0 &&
						ScriptManager.getInstance().getState().getCloneCount() > 0) {
						String msg = ISFramework.getString("format_skill_bunshin_none");
						ChatLogView.getInstance().addMessage(8, 0, msg);
					}
					ScriptManager.getInstance().getState().getScaled12Plus12(damage);
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Summon use also logs both summon demerit lines
	public void applySummonSkillsWithLog(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSummonSkillUse(attacker.getName()), skillInfoId, true);
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Valentine kiss: heals the target and lets the casting player play the kiss emotion
	public void applyHealSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			boolean soundPlayed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).lvReq;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					// Kind 0 steps are skipped before the sound flag, so they never trigger the
					// sound.
					if (target.kind == 0) {
						continue;
					}
					// who stays null for kinds 3 and 2 and for unlisted kinds, so no emotion is
					// played for them.
					FieldCharacter who = null;
					switch (target.kind) {
						default:
							break;
						case 5:
						case 6:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use"), target.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss")), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)2);
							// The player is looked up by the sequence's count value. A missing
							// player leaves who null and skips the emotion.
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 9:
						case 8:
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)15);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 7:
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 4:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use"), target.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss")), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 3:
						case 2:
							sendMessage(ISFramework.getString("skill_valentine_blow_a_kiss"), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							// no other player for single target
					}
					// The sound plays on the first matching step only.
					if (!soundPlayed) {
						SePlayer.getInstance().playItem(attacker, 0);
						soundPlayed = true;
					}
					if (who != null) {
						// The player faces the target and is reset before the emotion starts.
						// Without the reset, the new motion input could meet a running motion.
						who.faceTowards(target.target.getInstance());
						who.resetMotionState();
						MotionManager.MotionEntry me = MotionManager.getInstance().findEntryByName(ISFramework.getString("emotion_valentine_kiss"));
						// If no motion entry matches the localized emotion name, the player only
						// turns.
						if (me != null) {
							MotionManager.MotionEntry.MotionStep ms = me.getStep(0);
							// The motion id depends on the player's move mode, so the same step
							// can yield different motions.
							int motion = MotionManager.getInstance().getStepId(ms, who.getMoveMode());
							who.handleAttackInput(motion);
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}

}
