package app.skill;

import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.StatTimer;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.MobCache;
import geometry.Vector3;
import java.util.Vector;

public class SkillEffectApplier {

	public void applySkillEffects3(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			boolean hasCritical = false;
			boolean isSimile = false;
			boolean headerPrinted = false;
			boolean hasDamage = false;

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				// Messages are gathered for every step so that the first type-10 hit can flush
				// them before the use line. Type-11 hits never flush them.
				messageList = collectSkillMessage((SkillData.Step) skill.steps.get(i), messageList);

				if (stepType == 4) {
					hasDamage = true;
				} else if (stepType == 40) {
					hasCritical = true;
				} else if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						SceneObject actorTarget = targetInfo.source;
						SceneObject effectTarget = targetInfo.target;

						// A type-7 entry for this id marks the damage text and message the same
						// way the damage step does.
						boolean hasFlag = hasEntryOfType7(value, skill);
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									sendAllMessages(messageList);
									messageList.clear();
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								String dmgMsg = formatDamageByFlags(effectTarget.getName(), damage, hasFlag, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 1, hasFlag || hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(actorTarget.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromByFlags(actorTarget.getName(), effectTarget.getName(), damage, hasFlag, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 2, hasFlag || hasDamage, hasCritical);
								break;
							case 12:
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 15, hasFlag || hasDamage, hasCritical);
								break;
							default:
								break;
						}

						// A copy is used so that setting the range to 7099 for this effect leaves
						// the caller's actor unchanged.
						BattleActor animActor = actor.copy();
						animActor.setRange(7099);
						EffectManager.getInstance()
								.addEffectFromDataAtLevel(animActor, actorTarget.getPosition(), effectTarget.getPosition(), value, level);
					}
				} else if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									String simile = ISFramework.getString("skill_simile");
									sendMessage(simile, level, true);
									isSimile = true;
									headerPrinted = true;
								}
								break;
							case 9:
								isSimile = true;
								break;
							default:
								break;
						}

						if (actor.getRange() != 0) {
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, level);
						}
					}
				}
			}

			// The sound plays only for simile results and only when the actor's level is non-zero.
			if (isSimile) {
				if (actor.getLevel() != 0) {
					SePlayer.getInstance().playItem(actor, 0);
				}

				return;
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyBuffEffects(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				// A type-3 step whose id equals the local player's job id sets the skill power. An
				// amount of 0 or less also logs the end-of-buff message.
				if (stepType == 3 && value == PlayerActor.getInstance2().getJobId()) {
					if (damage <= 0) {
						String message = String.format(ISFramework.getString("format_skill_buff_end_effect"),
								ISFramework.getString("buff_ashura_aura"));
						ChatLogView.getInstance().addMessage(8, 0, message);
					}

					BattleState.getInstance().setSkillPower(damage);
				}

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						if (targetInfo.kind == 1) {
							String exclam = formatSkillUseExclamation(actor.getName());
							sendMessage(exclam, level, true);
							EffectManager.getInstance().applyDefaultShake();
						} else if (targetInfo.kind == 5) {
							String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
							sendMessage(myMsg, level, true);
						}

						// The effect is drawn at the target's own position, used for both the
						// start and end point.
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, 0);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyDamageSkill(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			messageList.clear();
			boolean hasCritical = false;
			boolean hasDamage = false;
			boolean headerPrinted = false;     // skill use message
			boolean effectPlayed = false;      // first effect + sound

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((SkillData.Step) skill.steps.get(i), messageList);

				if (stepType == 40) {
					hasCritical = true;
				}

				if (stepType == 4) {
					hasDamage = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								// The collected messages are flushed on every type-10 hit, not
								// only the first one. The use line still prints just once.
								sendAllMessages(messageList);
								messageList.clear();
								String dmgMsg = formatDamageText(targetInfo.target.getName(), damage, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 1, hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), damage, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 2, hasDamage, hasCritical);
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, hasDamage, hasCritical);
								break;
							default:
								break;
						}

						// Only the first hit with a non-zero kind plays the sound and draws the
						// effect. Later hits show text only.
						if (!effectPlayed) {
							SePlayer.getInstance().playItem(actor, level);
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
							effectPlayed = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	public void applySnatchSkill(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			prepareSkills(skill);

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						if (targetInfo.kind == 1) {
							String exclam = formatSkillUseExclamation(actor.getName());
							sendMessage(exclam, level, true);

							// --- Remember the player's yaw and position before the effect moves it ---
							float playerYaw = PlayerActor.getInstance2().getRotation().y;

							// The position is cloned so the later setPosition restores the value
							// from before the move, not a reference to the moved position.
							Vector3 originalPos = PlayerActor.getInstance2().getPosition().clone();

							// --- Target search ---
							MobCache mobMgr = MobCache.getInstance();
							SceneObject nearestEnemy;

							// The nearest enemy is searched for only when the mob cache is active
							// and the map is neither a normal field nor a party-only area.
							// Otherwise the forward projection below is used.
							if (mobMgr.isActive() && !MapManager.getInstance().isNormalField() && !MapManager.getInstance().isPartyOnlyArea()
									&& (nearestEnemy = mobMgr.findNearest(originalPos)) != null) {
								// --- Enemy found: offset behind it ---
								Vector3 enemyPos = nearestEnemy.getPosition().clone();

								// Angle in degrees from the enemy toward the player's original
								// position, measured with x over z. The enemy position is then
								// moved 20 units along the opposite direction of that angle. With
								// the player at (0,0,20) and the enemy at (0,0,0), the angle is 0
								// and the point lands at (0,0,-20).
								double moveAngle = Math.toDegrees(Math.atan2(originalPos.x - enemyPos.x, originalPos.z - enemyPos.z));

								float offsetDist = 20.0F;
								enemyPos.x = (float) (enemyPos.x - Math.sin(Math.toRadians(moveAngle)) * offsetDist);
								enemyPos.z = (float) (enemyPos.z - Math.cos(Math.toRadians(moveAngle)) * offsetDist);

								Vector3 enemyPosForEffect = nearestEnemy.getPosition().clone();

								restoreSelfState(enemyPosForEffect, enemyPos);

								VicinageManager.getInstance().addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, enemyPosForEffect, offsetDist,
										(float) moveAngle);

								// --- Restore original position and yaw ---
								PlayerActor.getInstance2().setPosition(originalPos);
								// The effect is only scheduled, so the player's own position and
								// yaw are put back right after restoreSelfState moves them.
								PlayerActor.getInstance2().setYaw(playerYaw);

							} else {
								// --- No enemy found: project forward along the player's yaw ---
								float forwardDist = 6.0F;
								Vector3 forwardPos = originalPos.clone();
								// This projects 6 units along the saved yaw. A yaw of 0 moves z by
								// -6 and a yaw of 90 moves x by -6.
								forwardPos.x = (float) (forwardPos.x - Math.sin(Math.toRadians(playerYaw)) * forwardDist);
								forwardPos.z = (float) (forwardPos.z - Math.cos(Math.toRadians(playerYaw)) * forwardDist);

								Vector3 currentPos = PlayerActor.getInstance2().getPosition().clone();
								restoreSelfState(currentPos, forwardPos);

								// Effect rotation: player yaw minus 180 (opposite facing)
								VicinageManager.getInstance()
										.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, currentPos, forwardDist, playerYaw - 180.0F);

								// --- Restore original position and yaw ---
								PlayerActor.getInstance2().setPosition(originalPos);
								PlayerActor.getInstance2().setYaw(playerYaw);
							}
						} else if (targetInfo.kind == 5) {
							String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
							sendMessage(myMsg, level, true);
						}

						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, 0);
		} catch (Exception e) {
			NativeConnection.a("skl = " + skill.tag);
		}

	}

	public void applyEffectSkill(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			messageList.clear();
			boolean hasCritical = false;
			boolean headerPrinted = false;

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((SkillData.Step) skill.steps.get(i), messageList);

				if (stepType == 40) {
					hasCritical = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									// The skill effect timer is restarted only once per cast, on
									// the first type-10 hit. It is skipped when the player has
									// none.
									StatTimer statTimer = PlayerActor.getInstance2().getSkillEffect();
									if (statTimer != null) {
										statTimer.reset();
										statTimer.setScale(0.05F);
										statTimer.setLimit(1000.0F);
										statTimer.setRate(200.0F);
										statTimer.setActive(true);
									}

									headerPrinted = true;
								}

								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, false, hasCritical);
								break;
							default:
								// An unknown kind skips the effect for this step, because continue
								// jumps to the next step of the for loop.
								continue;
						}

						if (actor.getRange() != 0) {
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, level);
						}
					}
				}
			}

			// The sound plays even when no step produced a target.
			SePlayer.getInstance().playItem(actor, level);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyPositionedSkill(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			Vector3 posA = new Vector3(0.0F, 0.0F, 0.0F);
			Vector3 posB = new Vector3(0.0F, 0.0F, 0.0F);
			// This stays -1 unless a type-3 step appears. With -1, neither case of the
			// directionFlag switches below matches, so no snatch draw is queued. The actor range
			// then becomes limit - 10000.
			int directionFlag = -1;

			int i;
			byte stepType;
			// This first pass must finish before the main loop, because directionFlag is read by
			// every type-1 step. A type-3 step that comes after those steps in the list still sets
			// it. If there are several type-3 steps, the last one wins.
			for (i = 0; i < skill.steps.size(); i++) {
				stepType = ((SkillData.Step) skill.steps.get(i)).type;
				if (stepType == 3) {
					directionFlag = ((SkillData.Step) skill.steps.get(i)).amount;
				}
			}

			NativeConnection.E2();

			boolean headerPrinted = false;
			boolean hasDamage = false;
			boolean hasCritical = false;
			boolean effectPlayed = false;

			for (i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				stepType = ((SkillData.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((SkillData.Step) skill.steps.get(i), messageList);

				// Steps 21 and 22 carry two 8.8 fixed-point coordinates packed into one int
				switch (stepType) {
					case 4:
						hasDamage = true;
						break;
					case 21:
						// Bits 16–31 of the step amount hold x and bits 0–15 hold z, each divided
						// by 256. An amount of 0x0A800300 gives x = 0x0A80 / 256 = 10.5 and z =
						// 0x0300 / 256 = 3.0. The mask drops any sign bits carried down by the
						// arithmetic shift, so both results always fall in 0 to about 255.996.
						posA.x = (float) (damage >> 16 & '\uffff') / 256.0F;
						posA.z = (float) (damage & '\uffff') / 256.0F;
						break;
					case 22:
						posB.x = (float) (damage >> 16 & '\uffff') / 256.0F;
						posB.z = (float) (damage & '\uffff') / 256.0F;
						break;
					case 40:
						hasCritical = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						// The direction is folded into the actor's range as limit + directionFlag
						// * 10000. With limit 250 this gives 10250 for flag 1, 250 for flag 0 and
						// -9750 when no type-3 step was seen.
						actor.setRange(actor.getLimit() + directionFlag * 10000);
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									sendAllMessages(messageList);
									messageList.clear();
									ScriptManager.getInstance().getState().setSkillHit((byte) 1, 180, (byte) 125);
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								String dmgMsg = formatDamageText(targetInfo.target.getName(), damage, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 1, hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								Vector3 myPos = PlayerActor.getInstance2().getPosition().clone();
								restoreSelfState(posA, posB);
								// The distance is measured between the two decoded positions.
								// Direction 0 draws 16 - dist and direction 1 draws dist - 1, so a
								// distance above 16 or below 1 gives a negative length.
								float dist = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw = PlayerActor.getInstance2().getRotation().y - 180.0F;
										VicinageManager.getInstance().addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist, yaw);
										break;
									case 1:
										float yaw1 = PlayerActor.getInstance2().getRotation().y;
										VicinageManager.getInstance().addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist - 1.0F, yaw1);
								}

								// The local player is put back to the position saved before
								// restoreSelfState. Only the position is restored here, not the
								// yaw.
								PlayerActor.getInstance2().setPosition(myPos);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), damage, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 2, hasDamage, hasCritical);
								FieldCharacter fc11 = VicinageManager.getInstance().getPlayer(skill.count);
								if (fc11 == null) {
									// With no field character for skill.count, the rest of this
									// step is skipped. That includes the shared effect below and
									// the reset of level and flags.
									continue;
								}

								Vector3 playerPos = fc11.getPosition().clone();
								Vector3 targetForward = swapTargetState(fc11, posA, posB);
								float dist11 = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw11 = fc11.getRotation().y - 180.0F;
										VicinageManager.getInstance()
												.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist11, yaw11, targetForward);
										break;
									case 1:
										float yaw12 = fc11.getRotation().y;
										VicinageManager.getInstance()
												.addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist11 - 1.0F, yaw12, targetForward);
								}

								fc11.setPosition(playerPos);
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, hasDamage, hasCritical);
								FieldCharacter fc12 = VicinageManager.getInstance().getPlayer(skill.count);
								if (fc12 == null) {
									continue;
								}

								Vector3 playerPos2 = fc12.getPosition().clone();
								Vector3 targetForward2 = swapTargetState(fc12, posA, posB);
								float dist12 = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw12 = fc12.getRotation().y - 180.0F;
										VicinageManager.getInstance()
												.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist12, yaw12, targetForward2);
										break;
									case 1:
										float yaw13 = fc12.getRotation().y;
										VicinageManager.getInstance()
												.addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist12 - 1.0F, yaw13, targetForward2);
								}

								fc12.setPosition(playerPos2);
								break;
							default:
								break;
						}

						// From the second hit onward, level has been forced to 0 and both flags
						// cleared. Only the first hit gets the level and any damage or critical
						// flag gathered before it.
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, 0);
						if (!effectPlayed) {
							SePlayer.getInstance().playItem(actor, 0);
							hasDamage = false;
							hasCritical = false;
							level = 0;
							effectPlayed = true;
						} else {
							hasDamage = false;
							hasCritical = false;
							level = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			NativeConnection.a("skl = " + skill.tag);
		}

	}

	public void applyCloneSkill(boolean isLocal, boolean isTrap, int level, BattleActor actor, SceneObject target, SkillData skill) {
		try {
			int i;
			// Every type-3 step is copied as a type-0 step with the same id and amount. The copies
			// are appended to skill.steps while this loop runs, and since their type is 0 they are
			// not copied again.
			for (i = 0; i < skill.steps.size(); i++) {
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;
				if (stepType == 3) {
					skill.addStep((byte) 0, ((SkillData.Step) skill.steps.get(i)).id, ((SkillData.Step) skill.steps.get(i)).amount);
				}
			}

			// This pass also sees the type-0 steps appended above, so each one drives its own
			// message and effect.
			for (i = 0; i < skill.steps.size(); i++) {
				int value = ((SkillData.Step) skill.steps.get(i)).id;
				int damage = ((SkillData.Step) skill.steps.get(i)).amount;
				byte stepType = ((SkillData.Step) skill.steps.get(i)).type;

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 1:
								String exclam = formatSkillUseExclamation(actor.getName());
								String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"), damage);
								ChatLogView.getInstance().addMessageLevel(8, 0, exclam + remaining, level);
								// The amount doubles as the remaining clone count shown in the
								// message above.
								ScriptManager.getInstance().getState().getScaled12Plus12(damage);
								break;
							case 2:
							case 3:
								String castOn = String
										.format(ISFramework.getString("format_skill_cast_on"), targetInfo.target.getName(), actor.getName());
								sendMessage(castOn, level, true);
								break;
							case 4:
							case 7:
								String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
								String remaining2 = String.format(ISFramework.getString("format_skill_bunshin_left"), damage);
								ChatLogView.getInstance().addMessageLevel(8, 0, myMsg + remaining2, level);
								ScriptManager.getInstance().getState().getScaled12Plus12(damage);
								break;
							default:
								break;
						}

						// The level is converted to float because both effect calls take a float
						// level.
						float effectLevel = level;
						EffectManager.getInstance().addEffectEntry(value, effectLevel);
						EffectManager.getInstance()
								.addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, effectLevel);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, level);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	/**
	 * Per-step lookup result. A kind of 0 means there is nothing to show and the step is skipped.
	 * source and target start as empty scene objects rather than null.
	 */
	private class SkillTarget {
		public SceneObject source = new SceneObject();

		public SceneObject target = new SceneObject();

		public int power = 0;

		public int kind = 0;

		public int count = 0;

		public byte flags = 0;
	}
}
