package app.skill;

import app.config.CrashReporter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.FloatingText;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

public class SkillEffectApplier {

	//======================================
	// スキル使用によるダメージ・回復・バフを表示する
	//======================================
	public void applySkillEffectsWithRecovery(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			// prepareSkills runs before the loop so that later lookups see the data for ced.
			prepareSkills(ced);

			//メッセージ処理
			Vector bVec = new Vector();
			
			boolean piercingFlame = false;
			boolean headerSent = false;
			boolean isProvocation = false;
			boolean hasSkillEffect = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				// ced.steps holds ScrollEvent items; value, duration and type mean different
				// things per type, and for damage duration is the amount.
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte type = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				bVec = collectSkillMessage((SkillData.ScrollEvent)ced.steps.get(i),bVec);
				
				// Type 4 and 40 steps set flags that apply to every later damage step in the loop,
				// so they must come before the damage steps they change.
				if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget elem = getTargetInfo(ced.count , value, type);
					// A kind of 0 means getTargetInfo found nothing for this step, so the step is
					// skipped.
					if(elem.kind != 0){
						//魔法種ダメージ
						boolean isMagicDamage = hasEntryOfType7(value, ced);

						switch(elem.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							// The first real damage hit flushes the messages gathered so far, then
							// sends the use message once; messages from later steps stay in bVec
							// and are not sent by this method.
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
								hasSkillEffect = true;
							}
							sendMessage(formatDamageByFlags(elem.target.getName(), duration, isMagicDamage, isProvocation), time, true);
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 1, isMagicDamage || piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);

							break;
						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							// For a combined hit the header names the source and act, and bVec is
							// neither flushed nor cleared, unlike the real damage case.
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(elem.source.getName(), act.getName()), time, true);
								headerSent = true;
								hasSkillEffect = true;
							}
							sendMessage(formatDamageToFromByFlags(elem.source.getName(), elem.target.getName(), duration, isMagicDamage, isProvocation), time, true);
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 2, isMagicDamage || piercingFlame, isProvocation);
							break;
							
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 15, isMagicDamage || piercingFlame, isProvocation);
							hasSkillEffect = true;
							break;
						}
						
						// A copy is given range 7099 so the damage effect uses that range without
						// changing act, which the type 0 and type 3 branches below still read.
						BattleActor b = act.copy();
						b.setRange(7099);

						EffectManager.getInstance().addEffectFromDataAtLevel(b, elem.source.getInstance(), elem.target.getInstance(), value, time);	
					}
				}else if(type == 0){//回復
					SkillTarget elem = getTargetInfo(ced.count , value, type);
					int kind = elem.kind;
					if(kind != 0){
						// Recovery kinds 1 to 5 and 7 send the use header once; kind 9 only
						// enables the sound, and other kinds show just the effect.
						if(kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7){
							if (!headerSent) {
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasSkillEffect = true;
								headerSent = true;
							}
						}else if(kind == 9){
							hasSkillEffect = true;
						}
						// A range of 0 means no effect is shown for this step.
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, elem.source.getInstance(), elem.target.getInstance(), value, time);
						}
					}
				}else if(type == 19){//自分への回復量を反映する
					// Recovery is applied to the local player only when the step's value equals
					// its job id; duration is the amount healed.
					if(PlayerActor.getInstance2().getJobId() == value){
						PlayerActor.getInstance2().recoverHp(duration);
						BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, act.getOffset(), duration);
					}
				}else if(type == 3 && value != ced.count){
					//他プレイヤーへのバフにエフェクトを出す
					SceneObject entity = VicinageManager.getInstance().getPlayer(value);
					if (act.getRange() != 0) {
						if(entity != null){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, entity.getInstance(), entity.getInstance(), value, time);
						}else if(PlayerActor.getInstance2().getJobId() == value){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, time);
						}
					}
				}
			}

			// The sound plays at time 0 and only if some step produced a header or kind 9, and
			// only when act's level is not 0.
			if(hasSkillEffect){
				if (act.getLevel() != 0) {
					SePlayer.getInstance().playItem(act, 0);
				}
			}
		} catch (Exception e){
			// Any exception ends the whole effect sequence; the skill tag is reported for
			// diagnosis.
			CrashReporter.report(e, "skl = " + ced.tag);
		}
	}

	//======================================
	// スキル使用によるダメージを表示する
	// 前だし演出用
	//======================================
	public void applySkillDamageEffects(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			prepareSkills(ced);

			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			boolean piercingFlame = false;
			int phantomFlameDamage = 0;
			boolean isProvocation = false;
			boolean useMsg = false;
			
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte typeReal = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				bVec = collectSkillMessage((SkillData.ScrollEvent)ced.steps.get(i),bVec);
				
				if(typeReal==23){ //前だし演出用(ファントムフレイムダメージ)
					phantomFlameDamage = duration;
				}else if(typeReal==4){
					piercingFlame = true;
				}else if(typeReal==40){
					isProvocation = true;
				}
				
				if(typeReal == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, typeReal);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							// phantomFlameDamage holds the last type 23 duration seen before this
							// step, so a type 23 step must come before the type 1 step it splits.
							// Example: 1200 with a 400 part shows 800 plus a separate 400 line.
							int dispDmg = duration - phantomFlameDamage;
							if (!useMsg) {
								sendAllMessages(bVec);
								bVec.clear();
								useMsg = true;
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
							}
							sendMessage(formatDamageText(tgt.target.getName(), dispDmg, isProvocation), time, true);
							if(phantomFlameDamage > 0){
								sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlameDamage), time, true);
							}
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;

						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							if (!useMsg) {
								useMsg = true;
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
							
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;

						// An unknown kind skips the effect call for this step as well.
						default:
							continue;
						}
						
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, time);	
						}
					}
				}
			}
			// This sound always plays, at the given time, even if no step hit.
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e) {
			CrashReporter.report(e, "skl = " + ced.tag);
		}
	}

	//==================================================
	// スキル使用によるダメージ・バフを表示する
	//==================================================
	public void applySkillEffectsAndFinish(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			prepareSkills(ced);
			
			//メッセージ処理
			Vector bVec = new Vector();
			boolean provocation = false;
			boolean hasMsg = false;
			boolean haveMagic = false;
			boolean headerSent = false;
			
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte type = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				bVec = collectSkillMessage((SkillData.ScrollEvent)ced.steps.get(i),bVec);
				
				if(type==4){
					haveMagic = true;
				}else if(type==40){
					provocation = true;
				}else if(type==1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						boolean isMagicDmg = hasEntryOfType7(value, ced);

						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();

								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
							sendMessage(formatDamageByFlags(tgt.target.getName(), duration, isMagicDmg, provocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, isMagicDmg || haveMagic, provocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;
						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
							sendMessage(formatDamageToFromByFlags(tgt.source.getName(), tgt.target.getName(), duration, isMagicDmg, provocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, isMagicDmg || haveMagic, provocation);
							break;
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, isMagicDmg || haveMagic, provocation);
							hasMsg = true;
							break;
						}
						
						// A copy is given range 7099 so act keeps its own range for the later type
						// 0 and type 3 branches.
						BattleActor b = act.copy();
						b.setRange(7099);
						
						EffectManager.getInstance().addEffectFromDataAtLevel(b, tgt.source.getInstance(), tgt.target.getInstance(), value, time);	
					}
				} else if(type == 3 && value != ced.count)	{
					//他プレイヤーへのバフにエフェクトを出す
					SceneObject entity = VicinageManager.getInstance().getPlayer(value);
					if (act.getRange() != 0) {
						if(entity != null){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, entity.getInstance(), entity.getInstance(), value, time);
						}else if(PlayerActor.getInstance2().getJobId() == value){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, time);
						}
					}
				} else if(type == 0){//回復
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					int kind = tgt.kind;
					if(kind != 0){
						if(kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7){
							if (!headerSent) {
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
						}else if(kind == 9){
							hasMsg = true;
						}
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, time);
						}
					}
				}
			}

			if(hasMsg){
				if (act.getLevel() != 0) {
					SePlayer.getInstance().playItem(act, 0);
				}
			}
		} catch (Exception e) {
			CrashReporter.report(e, "skl = " + ced.tag);
		}
	}

	//==================================================
	// スキル使用による回復を表示する
	//==================================================
	public void applySkillHealEffects(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			
			//メッセージ処理
			
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte type = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				if(type==0){
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						// Kinds 1 to 4 and 7 record the recovery in the tally, while kinds 5 and 8
						// do not; the two differ in that and in the text style byte, 1 versus 2.
						switch(tgt.kind){
						case 1:
						case 2:
						case 3:
						case 4:
						case 7:
							{
							String castMsg = String.format(ISFramework.getString("format_skill_cast_heal_hp"), tgt.source.getName());
							String healMsg = String.format(ISFramework.getString("format_skill_heal_hp"), tgt.target.getName(), duration);
							sendMessage(castMsg+healMsg, time, true);
							DamageTextManager.addTextAt(tgt.target.getInstance(), 0xff00ff00, duration, time, (byte) 1);
							
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, act.getOffset(), duration);

							// 回復の効果
							new FloatingText(tgt.target.getInstance(), ISFramework.getString("skill_rage_up_pop_up"), 0xffff0066, 18)
									.setVisibleAfter(false, 0)
									.setVisibleAfter(true, time)
									.moveWithSpeed(50, -65, 0, 0)
									.addDelay()
									.moveWithSpeed(0, -25, 0, 300)
									.scaleTo(34, 0, 300)
									.addDelay()
									.moveWithSpeed(0, -15, 0, 300)
									.scaleTo(18, 0, 300)
									.addDelay()
									.fadeTo(155.0F, 0, 500)
									.addDelay()
									.moveWithSpeed(0, -20, 0, 700)
									.fadeTo(0.0F, 0, 700);
							}
							break;
						case 5:
						case 8:
							{
							String castMsg = String.format(ISFramework.getString("format_skill_cast_heal_hp"), tgt.source.getName());
							String healMsg = String.format(ISFramework.getString("format_skill_heal_hp"), tgt.target.getName(), duration);
							sendMessage(castMsg+healMsg, time, true);
							DamageTextManager.addTextAt(tgt.target.getInstance(), 0xff00ff00, duration, time, (byte) 2);

							// 回復の効果
							new FloatingText(tgt.target.getInstance(), ISFramework.getString("skill_rage_up_pop_up"), 0xffff0066, 18)
									.setVisibleAfter(false, 0)
									.setVisibleAfter(true, time)
									.moveWithSpeed(50, -65, 0, 0)
									.addDelay()
									.moveWithSpeed(0, -25, 0, 300)
									.scaleTo(34, 0, 300)
									.addDelay()
									.moveWithSpeed(0, -15, 0, 300)
									.scaleTo(18, 0, 300)
									.addDelay()
									.fadeTo(155.0F, 0, 500)
									.addDelay()
									.moveWithSpeed(0, -20, 0, 700)
									.fadeTo(0.0F, 0, 700);
							}
							break;
						}
						// Every nonzero kind, including ones with no case, gets an effect on the
						// target at both ends, with no range check.
						EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.target.getInstance(), tgt.target.getInstance(), value, time);
					}
				}
			}
			// Unlike most other methods, this one never calls prepareSkills.
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e){
			CrashReporter.report(e, "skl = " + ced.tag);
		}
	}
	

	
	//======================================
	// スキル使用によるダメージを表示する
	//======================================
	public void applySkillDamageEffectsRepeat(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			prepareSkills(ced);
			
			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			boolean piercingFlame = false;
			boolean isProvocation = false;
			boolean headerSent = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte type = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				bVec = collectSkillMessage((SkillData.ScrollEvent)ced.steps.get(i),bVec);
				
				if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL:
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageText(tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;

						case SC_EFFECT_TARGET_WS:
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
						case SC_EFFECT_TARGET_WSDMG:
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;
						// An unknown kind skips to the next step without any effect.
						default:
							continue;
						}

						if (act.getRange() != 0) {
							//通常のエフェクト
							BattleActor ac = act;
							// act itself is modified here, not a copy: the caller's actor keeps
							// level 0 and range 8001 after this method returns, unlike the other
							// methods, which copy it before changing the range.
							ac.setLevel(0);
							EffectManager.getInstance().addEffectFromDataAtLevel(ac, tgt.source.getInstance(), tgt.target.getInstance(), value, 0.0F);	
						
							//連続の場合はエフェクトも連続する
							ac.setRange(8001);
							// The second effect is queued at 300 time units past the hit so the
							// repeat plays after the first; with range 8001 it differs from the
							// first effect.
							EffectManager.getInstance().addEffectFromDataAtLevel(ac, tgt.source.getInstance(), tgt.target.getInstance(), value, time+300);	
						}
					}
				}
			}
			
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e) {
			CrashReporter.report(e, "skl = " + ced.tag);
		}
	}
	
	//==================================================
	// ファントムフレイム
	//==================================================
	public void applySkillPhantomFlameEffects(boolean mine, boolean target, int time, BattleActor act, SceneObject player, SkillData ced){
		try {
			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			prepareSkills(ced);
			
			boolean piercingFlame = false;
			int phantomFlameDamage = 0;
			boolean isProvocation = false;
			boolean headerSent = false;
			boolean soundPlayed = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((SkillData.ScrollEvent)ced.steps.get(i)).value;
				int duration = ((SkillData.ScrollEvent)ced.steps.get(i)).duration;
				byte type = ((SkillData.ScrollEvent)ced.steps.get(i)).type;
				bVec = collectSkillMessage((SkillData.ScrollEvent)ced.steps.get(i),bVec);
				
				if(type==23){//前だし処理
					phantomFlameDamage = duration;
				}else if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ専用メッセージ
							// The message and the tally split the total between the main hit and
							// the type 23 part. Example: duration 1000 with a type 23 step of 300
							// reports 700 against act's offset and 300 against offset 7365; the
							// floating number still shows the full 1000.
							int dispDmg = duration - phantomFlameDamage;
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageText(tgt.target.getName(), dispDmg, isProvocation), time, true);
							if(phantomFlameDamage > 0){
								sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlameDamage), time, true);
							}
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, dispDmg);
							// This line runs even when no type 23 step came before, in which case
							// it records a zero amount.
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
							break;
						case SC_EFFECT_TARGET_WS:
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
						case SC_EFFECT_TARGET_WSDMG:
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;
						}
						// Several targets may be hit, but the sound is played on the first damaged
						// target only.
						if(!soundPlayed){
							SePlayer.getInstance().playItem(act,time);//再生は一度のみ
							soundPlayed = true;
						}
						//スキルの前出しかエフェクトを変える
						if(phantomFlameDamage>0){
							Vector3 offsetEffect = new Vector3(1.5F,1.5F,1.5F);
							EffectManager.getInstance().addEffectFromDataWithOffsets(act, tgt.source.getInstance(), tgt.target.getInstance(),null, offsetEffect, value, 0.0F);					
						}else{
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, 0.0F);					
						}
						// Both flags reset after each damaged target, so a type 4 or 40 step
						// affects only the next type 1 step, unlike the other methods, where they
						// stay set for the rest of the loop.
						piercingFlame = false;
						isProvocation = false;
					}
				}
			}
		} catch (Exception e) {
			// Unlike the other methods, this one only logs the tag and does not report the
			// exception.
			NativeConnection.logError("skl = " + ced.tag);
		}
	}

	/**
	 * source and target start as new SceneObjects rather than null, so kind 0 marks a step with no
	 * target.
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
	 * These kinds come from getTargetInfo for damage steps: 10 is a plain hit, 11 is a combined
	 * hit shown early, and 12 is the counting part of a combined hit.
	 */
	private static final int SC_EFFECT_TARGET_REAL			= 10;
	private static final int SC_EFFECT_TARGET_WS			= 11;
	private static final int SC_EFFECT_TARGET_WSDMG			= 12;

}
