package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import geometry.Vector3;
import java.util.Vector;

/**
 * Applies the client-side results of a skill use: chat-log lines, floating damage or heal numbers,
 * visual effects, damage records and the use sound. Each public method walks skl.steps in order
 * and reports any exception with the skill tag, so one malformed step aborts the rest of that
 * skill's display.
 */
public class SkillEffectApplier {

	/**
	 * Result of getTargetInfo for one step. kind 0 means the step has no usable target and every
	 * caller skips it.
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
	 * Shows a Blood Nail use. Only type 0 steps are handled; kind 1 logs the caster name and the
	 * buff text, kind 5 logs source and caster. Effects play only when the actor's range is
	 * non-zero.
	 */
	public void applyBloodNailBuffs(boolean lucky40, boolean self, int useLevel, BattleActor player, SceneObject monster, SkillData skl) {
		boolean				checkSkillLog;
		SkillTarget			target;

		try {
			prepareSkills(skl);
			checkSkillLog	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					// kind 9 sets no message but still counts as a logged use, so the sound below
					// plays for it.
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							sendMessage(formatSkillUseExclamation(ISFramework.getString("skill_blood_nail_buff")), useLevel, true);
							checkSkillLog	= true;
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							break;
						case 9:
							checkSkillLog	= true;
							break;
						}
						if(player.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(player, target.target.getInstance(), target.target.getInstance(), value, useLevel);
						}
					}
				}
			}
			// The sound plays at most once per call, after all steps, and only when some step
			// produced a log entry.
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}	// end applyBloodNailBuffs

	/**
	 * Same flow as applyBloodNailBuffs, with the Ministerium buff text.
	 */
	public void applyMinisteriumBuffs(boolean lucky40, boolean self, int useLevel, BattleActor player, SceneObject monster, SkillData skl) {
		boolean				checkSkillLog;
		SkillTarget			target;

		try {
			prepareSkills(skl);
			checkSkillLog	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							sendMessage(formatSkillUseExclamation(ISFramework.getString("skill_ministerium_buff")), useLevel, true);
							checkSkillLog	= true;
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							break;
						case 9:
							checkSkillLog	= true;
							break;
						}
						if(player.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(player, target.target.getInstance(), target.target.getInstance(), value, useLevel);
						}
					}
				}
			}
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}	// end applyMinisteriumBuffs

	/**
	 * Shows a Goddess Bless use. kinds 1 and 4 announce the caster once; kinds 2 and 5 add
	 * effect_5004.d4d once per distinct step value, tracked in targetList; kind 2 also logs each
	 * new target.
	 */
	public void applyGoddessBlessBuffs(boolean lucky40, boolean self, int useLevel, BattleActor player, SceneObject monster, SkillData skl) {
		boolean				checkSkillLog;
		SkillTarget			target;
		Vector				targetList;
		boolean				isNewTarget, isTargetOnce, isTargetAlley;

		try {
			prepareSkills(skl);
			targetList			= new Vector();
			checkSkillLog		= false;
			isTargetOnce		= true;
			isTargetAlley		= true;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
						case 4:
							// isTargetOnce keeps a second kind 1 or 4 step from repeating the
							// announcement and effect.
							if(isTargetOnce) {
								isTargetOnce	= false;
								sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
								sendMessage(ISFramework.getString("skill_goddessbless_buff"), useLevel, true);
								checkSkillLog	= true;
								if(player.getRange() != 0) {
										EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
							}
							break;
						case 2:
							isNewTarget	= true;
							// Linear scan over values already shown; a repeated value is ignored,
							// so duplicate steps give one message and one effect.
							for(int u = 0; u < targetList.size(); u++) {
								if(((Integer)targetList.get(u)).intValue() == value) {
									isNewTarget	= false;
								}
							}
							if(isNewTarget) {
								sendMessage(formatCastOn(target.target.getName(), player.getName()), useLevel, true);
								if(player.getRange() != 0) {
									EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
								targetList.add(Integer.valueOf(value));
								checkSkillLog	= true;
							}
							break;
						case 5:
							isNewTarget	= true;
							for(int u = 0; u < targetList.size(); u++) {
								if(((Integer)targetList.get(u)).intValue() == value) {
									isNewTarget	= false;
								}
							}
							if(isNewTarget) {
								if(player.getRange() != 0) {
									EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
								targetList.add(Integer.valueOf(value));
								checkSkillLog	= true;
							}
							break;
						// Any other kind skips the area effect below as well, since continue jumps
						// to the next step.
						default:
							continue;
						}
						// the area effect is shown only once per skill use
						if(player.getRange() != 0 
							&& isTargetAlley) {
							isTargetAlley	= false;
							// Area effect at the source with a scale of 6 by 1 by 6; isTargetAlley
							// limits it to the first handled step.
							EffectManager.getInstance().addEffectFromDataWithOffsets(	player, target.source.getInstance(), target.source.getInstance(),
																						Vector3.DEFAULT, new Vector3(6.0f, 1.0f, 6.0f), value, useLevel);
						}
					}
				}
			}
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}

	/**
	 * Shows a skill of the summoned Falfe. A first pass reads level, MP cost and caster id from
	 * the steps regardless of their order; a second pass shows heals and damage. Errors here go to
	 * NativeConnection rather than CrashReporter.
	 */
	public void applySummonFalfeSkills(boolean lucky40, boolean hitCritical, int useLevel, BattleActor player, SceneObject monster, SkillData skl) {
		byte				type;
		int					value, duration;
		int					mpCost, id, src;
		String				name, skillName;
		SkillTarget			target;
		boolean				isMine;
		byte				effectKind;
		boolean				showExclamation;

		try {
			name		= ISFramework.getString("summon_falfe_name");
			src			= 0;
			id			= 0;
			mpCost		= 0;
			for(int i = 0; i < skl.steps.size(); i++) {
				type	= skl.steps.get(i).type;
				switch(type) {
				case 13:	// skill level
					id	= skl.steps.get(i).duration;
					break;
				case 19:	// MP cost
					mpCost	= skl.steps.get(i).duration;
					break;
				case 37:	// caster id
					src	= skl.steps.get(i).getValue();
					break;
				}
			}
			// The level picks the skill name and sets range and limit on the passed actor, which
			// later calls read for effects and damage records. Any other level logs a fixed notice
			// and leaves the name empty while still continuing.
			switch(id) {
			case 1:
				skillName	= ISFramework.getString("summon_falfe_skill_lv1");
				player.setRange(3001);
				player.setLimit(34);
				break;
			case 2:
				skillName	= ISFramework.getString("summon_falfe_skill_lv2");
				player.setRange(5001);
				player.setLimit(40);
				break;
			case 3:
				skillName	= ISFramework.getString("summon_falfe_skill_lv3");
				player.setRange(5002);
				player.setLimit(40);
				break;
			case 4:
				skillName	= ISFramework.getString("summon_falfe_skill_lv4");
				player.setRange(3003);
				player.setLimit(40);
				break;
			default:
				ChatLogView.getInstance().addMessage(8, 0, "\u30d5\u30a1\u30eb\u30d5\u30a7\u306e\u30b9\u30ad\u30eb\u30ec\u30d9\u30eb\u304c\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
				skillName	= "";
				break;
			}
			// isMine decides whether log lines and balance records are written; floating numbers
			// are shown either way, coloured by effectKind 1 for own and 2 for others.
			player.setOffset(2);
			isMine				= VicinageManager.getInstance().hasSelfPlayer(skl.count);
			effectKind			= (byte)((isMine == true) ? 1 : 2);
			showExclamation	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				value	= skl.steps.get(i).value;
				duration	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				// Target info is fetched for every step type, even ones the switch then skips.
				target	= getTargetInfo(skl.count, value, type);
				switch(type) {
				case 0:
				case 1:
					if(target.kind == 0) {
						continue;
					}
					// The critical and type 40 flags are looked up per target value, overwriting
					// the method's parameters for each step.
					hitCritical			= hasEntryOfType7(value, skl);
					lucky40				= hasSkillTypeForTarget40(value, skl);
					switch(target.kind) {
					case 4:
					case 5:
						if(isMine == true) {
							// showExclamation makes the "used skill" line appear once, before the
							// first heal or damage line of this use.
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
							BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, player.getLimit(), id, duration);
						}
						// -16711936 is the ARGB int for opaque green, used for heal numbers.
						DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, useLevel, effectKind);
						break;
					case 11:
						if(isMine == true) {
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(formatDamageToFromByFlags(name, target.target.getName(), duration, hitCritical, lucky40), 0, true);
							BalanceDataMenu.getInstance().addDamage(value, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, player.getLimit(), id, false, duration);
						}
						DamageTextManager.addCenteredText(target.target.getInstance(), duration, useLevel, effectKind, hitCritical, lucky40);
						break;
					case 12:
						DamageTextManager.addCenteredText(target.target.getInstance(), duration, useLevel, (byte)15, hitCritical, lucky40);
						break;
					}
					break;
				// A type 3 step forces range 5002 on the actor for the rest of this call,
				// including the shared effect after the switch. Zero or negative amounts show
				// nothing but still get that effect.
				case 3:
					player.setRange(5002);
					if(duration > 0) {
						// The local player is matched by job id; others are looked up nearby and
						// skipped if absent, leaving target.target as returned by getTargetInfo
						// for the message below.
						if(value == PlayerActor.getInstance2().getJobId()) {
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
						}
						else {
							SceneObject	player2;

							player2	= VicinageManager.getInstance().getPlayer(value);
							if(player2 != null) {
								target.target	= player2;
								DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, 200, (byte)2);
								BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							}
						}
						if(isMine == true) {
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
						}
					}
					break;
				// Type 38 uses a copied actor at range 5002 so the shared actor's range stays
				// unchanged, and continues to skip the generic effect at the end of the loop.
				case 38:
					if(duration > 0) {
						// Heal on the caster who is also the local player: logged regardless of
						// isMine.
						if(value == src
							&& value == PlayerActor.getInstance2().getJobId()) {
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
						}
						else if(isMine == true) {
							SceneObject	player2;

							player2	= VicinageManager.getInstance().getPlayer(value);
							if(player2 != null) {
								target.target	= player2;
								DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, 200, effectKind);
								BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							}
						}
						else if(value == PlayerActor.getInstance2().getJobId()) {
							FieldCharacter	caster;
							String			casterName;

							caster		= VicinageManager.getInstance().getPlayer(src);
							casterName	= (caster != null) ? caster.getName() : "";
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							sendMessage(String.format(ISFramework.getString("skill_log_heal"), casterName, target.target.getName(), duration), useLevel, true);
						}
						BattleActor		actor;

						actor	= player.copy();
						actor.setRange(5002);
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, target.source.getInstance(), target.target.getInstance(), value, useLevel);
						VicinageManager.getInstance().applyPlayerUpdate(skl.count, value, duration, 0, player.getLimit(), false);
					}
					continue;
				default:
					continue;
				}
				EffectManager.getInstance().addEffectFromDataAtLevel(player, target.source.getInstance(), target.target.getInstance(), value, useLevel);
				VicinageManager.getInstance().applyPlayerUpdate(skl.count, value, duration, 0, player.getLimit(), false);
			}
			// The MP cost is logged and recorded only for the own summon and only when positive.
			if(mpCost > 0 && isMine == true) {
				sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), mpCost), 0, true);
				BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), mpCost, player.getLimit());
			}
			// Unlike the other methods, the sound plays unconditionally here.
			SePlayer.getInstance().playItem(player, 0);
		}
		catch(Exception e) {
			NativeConnection.a("skl = " + skl.tag);
		}
	}	// end applySummonFalfeSkills


	/**
	 * Shows a damaging skill. Steps other than type 1 set flags, show cast effects or show effects
	 * on type 3 players; type 1 steps show the damage itself.
	 */
	public void applyDamageSkills(boolean lucky40, boolean self, int useLevel, BattleActor player, SceneObject monster, SkillData skl) {
		boolean				checkSkillLog;
		boolean				exclaimed;
		SkillTarget			target;
		boolean				isPercent;
		String				message;
		Vector				damageLog;
		Vector3				bPos;

		try {
			prepareSkills(skl);
			damageLog		= new Vector();
			checkSkillLog	= false;
			exclaimed		= false;
			// Types 4 and 40 latch for the rest of the steps, so they must precede the damage
			// steps they modify; lucky40 from the caller is ignored.
			isPercent		= false;
			lucky40			= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				// Messages collected from earlier steps are flushed only before the first kind 10
				// hit, so the log keeps them ahead of that damage line.
				damageLog	= collectSkillMessage(skl.steps.get(i), damageLog);
				if(type == 4) {
					isPercent	= true;
				}
				else if(type == 40) {
					lucky40	= true;
				}
				if(type != 1) {
					if(type == 0) {
						target	= getTargetInfo(skl.count, value, type);
						if(target.kind != 0) {
							switch(target.kind) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if(exclaimed == false) {
									sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
									checkSkillLog	= true;
									exclaimed		= true;
								}
								break;
							case 9:
								checkSkillLog	= true;
								break;
							}
							if(player.getRange() != 0) {
								EffectManager.getInstance().addEffectFromDataAtLevel(player, target.source.getInstance(), target.target.getInstance(), value, useLevel);
							}
						}
					}
					else if(type == 3
						&& value != skl.count) {
						SceneObject		player2;

						player2	= VicinageManager.getInstance().getPlayer(value);
						if(player.getRange() != 0) {
							if(player2 != null) {
								EffectManager.getInstance().addEffectFromDataAtLevel(player, player2.getInstance(), player2.getInstance(), value, useLevel);
							}
							else {
								if(PlayerActor.getInstance2().getJobId() == value) {
									EffectManager.getInstance().addEffectFromDataAtLevel(player, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, useLevel);
								}
							}
						}
					}
				}
				else {
					boolean		hitCritical;

					target		= getTargetInfo(skl.count, value, type);
					if(target.kind == 0) {
						continue;
					}
					hitCritical		= hasEntryOfType7(value, skl);
					switch(target.kind) {
					// Kind 10 also pulls the target toward the player, then restores the player's
					// position and facing in case the draw moves them.
					case 10:
						if(exclaimed == false) {
							sendAllMessages(damageLog);
							damageLog.clear();
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							checkSkillLog	= true;
							exclaimed		= true;
						}
						float	angle;
						Vector3		bosPos, playerPos;

						sendMessage(formatDamageByFlags(target.target.getName(), multi, hitCritical, lucky40), useLevel, true);
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)1, hitCritical || isPercent, lucky40);
						BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, player.getLimit(), false, multi);
						angle	= PlayerActor.getInstance2().getRotation().y;
						playerPos	= PlayerActor.getInstance2().getInstance().clone();
						bosPos	= target.target.getInstance().clone();
						double	angle2;
						float distance;

						// pull the target to a point 10 units short of it on the line from the player
						angle2	= Math.toDegrees(Math.atan2(playerPos.x - bosPos.x, playerPos.z - bosPos.z));
						distance		= 10.0f;
						bosPos.x	= (float)(bosPos.x - Math.sin(Math.toRadians(angle2)) * distance);
						bosPos.z	= (float)(bosPos.z - Math.cos(Math.toRadians(angle2)) * distance);
						bPos	= target.source.getInstance().clone();
						restoreSelfState(bPos, bosPos);
						VicinageManager.getInstance().addDraw(skl.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, bPos, 10.0f, (float)angle2);
						PlayerActor.getInstance2().setPosition(playerPos);
						PlayerActor.getInstance2().setAngle(angle);
						break;
					case 11:
						if(exclaimed == false) {
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							exclaimed		= true;
						}
						message	= formatDamageToFromByFlags(target.source.getName(), target.target.getName(), multi, hitCritical, lucky40);
						sendMessage(message, useLevel, true);
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)2, hitCritical || isPercent, lucky40);
						break;
					case 12:
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)15, hitCritical || isPercent, lucky40);
						checkSkillLog	= true;
						break;
					}
					BattleActor		actor;

					actor	= player.copy();
					// The copied actor with range 7099 is used for the hit effect, leaving the
					// shared actor's range for later steps.
					actor.setRange(7099);
					EffectManager.getInstance().addEffectFromDataAtLevel(actor, target.source.getInstance(), target.target.getInstance(), value, useLevel);
				}
			}
			// As in the buff methods, the sound plays once and only when a log entry was made and
			// the actor level is non-zero.
			if(checkSkillLog == true) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}
}
