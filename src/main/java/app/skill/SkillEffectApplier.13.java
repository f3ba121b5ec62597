package app.skill;

import app.config.CrashReporter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.battle.MobCache;
import geometry.Vector3;
import java.util.Vector;

/**
 * Turns a decoded SkillData into chat lines, floating numbers, balance records, visual effects and
 * sound. Every apply method walks sd.steps in order and only acts on steps of the type it handles.
 * An exception is caught inside the method and never reaches the caller.
 */
public class SkillEffectApplier {

  /**
   * Result of a target lookup for one step. A kind of 0 means the step has no usable target, and
   * every caller skips such a step. source and target start as fresh objects, so reading their
   * names does not fail on a null.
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
   * Heal skills only look at steps of type 0. value is the amount healed. The announce line goes
   * out once per call, before the first heal line, and steps whose kind is 7 to 9 show numbers but
   * write no chat.
   */
  public void applyHealSkills2(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;
        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          // Unlike the other methods, this one uses computeTargetInfo with an extra argument of 3
          // and does not call prepareSkills first.
          SkillTarget deftar = this.computeTargetInfo(sd.count, id, stepType, 3);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                // bentosuru makes sure the skill-use exclamation is sent only once, however many
                // targets the skill heals.
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 2:
              case 3:
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 4:
              case 5:
              case 6:
                if (!bentosuru) {
                  // Kinds 4 to 6 name the actor passed in as the caster, not deftar.source.
                  sendMessage(formatTargetUseExclamation(actor.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 7:
              case 8:
              case 9:
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
            }

            // The effect is placed on every healed target, including kind 7 to 9 targets that get
            // no chat line.
            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
      // The sound plays once per call, even when no step matched.
      SePlayer.getInstance().playItem(skill, sound);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Team skills send the command text once per kind 1 step. bentosuru records whether any step
   * matched, and it controls the closing sound instead of limiting the announcement.
   */
  public void applyTeamSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      prepareSkills(sd);

      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;
        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                sendMessage(ISFramework.getString("command_team"), sound, true);

                bentosuru = true;
                break;

              case 5:
                sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);

                bentosuru = true;
                break;

              case 9:
                bentosuru = true;
                break;
            }

            // A range of 0 means the skill has no effect to show. Otherwise the effect starts at
            // the source and goes to the last position of that id's effect if one is found, or to
            // the target's instance if not.
            if (skill.getRange() != 0) {
              // The returned time is never used here.
              NativeConnection.getTime();
              Vector3 target = EffectManager.getInstance().findLastEffectPosition(id, skill.getLimit(), 0);
              if (target != null) {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(), target, id,
                    sound);
              } else {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                    deftar.target.getInstance(), id, sound);
              }
            }
          }
        }
      }
      // The sound plays only when a kind 1, 5 or 9 step was seen and the skill level is not 0. It
      // always uses sound argument 0.
      if (bentosuru) {
        if (skill.getLevel() != 0)
          SePlayer.getInstance().playItem(skill, 0);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * This follows the same flow as applyTeamSkills, with familiar_repatriation sent in place of
   * command_team.
   */
  public void applyRepatriationSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill,
      SceneObject actor, SkillData sd) {
    try {
      prepareSkills(sd);

      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;
        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                sendMessage(ISFramework.getString("familiar_repatriation"), sound, true);

                bentosuru = true;
                break;

              case 5:
                sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);

                bentosuru = true;
                break;

              case 9:
                bentosuru = true;
                break;
            }

            if (skill.getRange() != 0) {
              NativeConnection.getTime();
              Vector3 target = EffectManager.getInstance().findLastEffectPosition(id, skill.getLimit(), 0);
              if (target != null) {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(), target, id,
                    sound);
              } else {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                    deftar.target.getInstance(), id, sound);
              }
            }
          }
        }
      }
      if (bentosuru) {
        if (skill.getLevel() != 0)
          SePlayer.getInstance().playItem(skill, 0);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Damage skills look at steps of type 1. Flags are checked for each target: a type 7 entry for
   * the id sets isPi and a type 40 entry sets isCri. The sound plays once, when the first target
   * is hit. Unlike the other methods, an exception here is dropped without a report.
   */
  public void applyDamageSkills2(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      boolean bentosuru = false;
      boolean effect = false;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;

        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        if (stepType == 1) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            boolean isPi = hasEntryOfType7(id, sd);
            boolean isCri = hasSkillTypeForTarget40(id, sd);
            switch (deftar.kind) {
              case 10:
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageByFlags(deftar.target.getName(), value, isPi, isCri), sound, true);

                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 1, isPi, isCri);
                BalanceDataMenu.getInstance().addDamageSimple(id, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                    skill.getLimit(), false, value);

                break;
              case 11:
                if (!bentosuru) {
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }

                // If the two-name damage text cannot be built, the whole method returns, so later
                // steps get no text or effects.
                String message;
                try {
                  message = formatDamageToFromByFlags(deftar.source.getName(), deftar.target.getName(), value, isPi,
                      isCri);
                } catch (Exception e2) {
                  return;
                }
                sendMessage(message, sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 2, isPi, isCri);

                break;
              case 12:
                // Kind 12 shows only the floating number, styled as 15, with no chat line or
                // balance record.
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 15, isPi, isCri);
                break;

            }
            if (!effect) {
              SePlayer.getInstance().playItem(skill, sound);
              effect = true;
            }
            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Shows a self effect only when sd.count matches the local player's job id. The first type 0
   * step that doesn't match returns from the method and stops every step after it.
   */
  public void playSkillEffect(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      String effectFile = "effect_" + skill.getRange() + ".d4d";
      // effect scale read from the effect archive, in percent
      int meret = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, 2.0f) * 100.0f);
      prepareSkills(sd);
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;

        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        // The lookup runs for every step and its result is thrown away.
        this.getTargetInfo(sd.count, id, stepType);
        if (stepType == 0) {
          if (sd.count != PlayerActor.getInstance2().getJobId()) {
            return;
          }
          EffectManager.getInstance().addEffectFromDataFull(skill, PlayerActor.getInstance2().getInstance(),
              PlayerActor.getInstance2().getInstance(), null, null,
              id, sound, meret, id);
        }
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Crit and pierce flags build up as steps go by. A step of type 4 sets isPi, type 40 sets isCri
   * and type 32 picks the after-effect, so they only affect type 1 steps that come after them.
   * Once a flag is set it stays set for the rest of the steps.
   */
  public void applyCriticalDamageSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill,
      SceneObject actor, SkillData sd) {
    boolean bentosuru = false;
    try {
      Vector skillmess = new Vector();
      skillmess.clear();
      prepareSkills(sd);

      boolean isPi = false;
      boolean isCri = false;
      int afterEffect = 0;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;
        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        // Messages from the steps are gathered up and only sent when a kind 10 hit comes. Kind 11
        // and 12 hits keep the queue as it is.
        skillmess = this.collectSkillMessage((SkillData.Step) sd.steps.get(i), skillmess);
        switch (stepType) {
          case 4:
            isPi = true;
            break;
          case 32:
            afterEffect = value;
            break;
          case 40:
            isCri = true;
            break;
        }

        if (stepType == 1) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 10:
                this.sendAllMessages(skillmess);
                skillmess.clear();
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageText(deftar.target.getName(), value, isCri), sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 1, isPi, isCri);
                BalanceDataMenu.getInstance().addDamageSimple(id, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                    skill.getLimit(), false, value);

                break;
              case 11:
                if (!bentosuru) {
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageToFromText(deftar.source.getName(), deftar.target.getName(), value, isCri),
                    sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 2, isPi, isCri);

                break;
              case 12:
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 15, isPi, isCri);
                break;

            }

            // The after-effect changes skill itself, so the new effect and motion ids stay on
            // skill after this call. Any other value leaves skill unchanged.
            switch (afterEffect) {
              case 1: {
                skill.setEffectId(7375);
                skill.setMotionId(36);
                break;
              }
              case 2: {
                skill.setEffectId(7021);
                skill.setMotionId(86);
                break;
              }
              case 3: {
                skill.setEffectId(3002);
                skill.setMotionId(36);
                break;
              }
            }

            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
      SePlayer.getInstance().playItem(skill, sound);
    } catch (Exception e) {
      // This method writes to the native error log and not to CrashReporter.
      NativeConnection.logError("skl = " + sd.tag);
    }
  }

  /**
   * The guard effect plays once, on the source of the first target. skillmess is never filled in
   * here, so flushing it sends nothing.
   */
  public void applyGuardSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      Vector skillmess = new Vector();

      boolean effect = false;
      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;

        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
              case 2:
                if (!bentosuru) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                break;
              case 4:
              case 5:
              case 7:
                if (!bentosuru) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                break;
            }

            if (!effect) {
              EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                  deftar.source.getInstance(), id, sound);

              effect = true;
            }
          }
        }
      }
      SePlayer.getInstance().playItem(skill, 0);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Care skills show one effect, on the first healed target. The gathered step messages are sent
   * before the first kind 1 heal line. Kind 2 shows only the number and writes no chat or balance
   * record.
   */
  public void applyWideCareSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      Vector skillmess = new Vector();
      skillmess.clear();

      boolean effect = false;
      boolean noTarget = true;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;

        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;
        skillmess = this.collectSkillMessage((SkillData.Step) sd.steps.get(i), skillmess);
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                if (noTarget) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  noTarget = false;
                }
                sendMessage(
                    String.format(ISFramework.getString("format_skill_cast_heal_hp"), deftar.source.getName()), sound,
                    true);
                sendMessage(
                    String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value), sound,
                    true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 2:
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                break;
              case 4:
              case 7:
                sendMessage(
                    String.format(ISFramework.getString("format_skill_wide_care"), deftar.source.getName())
                        + String
                            .format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
            }

            if (!effect) {
              EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                  deftar.target.getInstance(), id, sound);
              effect = true;
            }
          }
        }
      }
      SePlayer.getInstance().playItem(skill, 0);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  public void applyCounterSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      SkillData sd) {
    try {
      // Skill 7043 supplies the reflect effect's range, offset and sound. Its mode is set to 1
      // before any step is handled, even if no counter hit happens.
      CharacterStats shift = NativeConnection.getSkill(7043);
      shift.setMode(1);
      prepareSkills(sd);

      int i1 = 0;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((SkillData.Step) sd.steps.get(i)).targetId;
        int value = ((SkillData.Step) sd.steps.get(i)).value;
        byte stepType = ((SkillData.Step) sd.steps.get(i)).type;

        // The target lookup runs for every step. For type 6 steps the target is then replaced by
        // the mob with that id.
        SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

        if (stepType == 6) {
          // Type 6 steps that belong to another job, or to a mob that is not cached, end the loop.
          // The summary can still be sent if an earlier step set i1.
          if (sd.count != PlayerActor.getInstance2().getJobId()) {
            break;
          }

          deftar.target = MobCache.getInstance().getMobById(id);

          if (deftar.target == null) {
            break;
          }

          if (((SkillData.Step) sd.steps.get(i)).value > 0) {
            // a critical marker follows two steps later
            boolean isCri = false;
            // The bound check stops a type 6 step near the end of the list from reading past it.
            if (i + 2 < sd.steps.size() && ((SkillData.Step) sd.steps.get(i + 2)).type == 40) {
              isCri = true;
            }
            sendMessage(isCri
                ? String.format(ISFramework.getString("skill_tsubame_gaeshi_crt_clh"), deftar.target.getName(),
                ((SkillData.Step) sd.steps.get(i)).value)
                : String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"), deftar.target.getName(),
                ((SkillData.Step) sd.steps.get(i)).value), sound, true);
            // Counter hits always show as pierce, and are recorded with the flag set to true,
            // unlike normal skill damage.
            DamageTextManager.addCenteredText(deftar.target.getInstance(),
                ((SkillData.Step) sd.steps.get(i)).value, sound, (byte) 1, true, isCri);
            EffectManager.getInstance().addAttachedEffect(
                shift.getRange(),
                shift.getOffset(),
                1,
                PlayerActor.getInstance2().getInstance(),
                PlayerActor.getInstance2().getInstance(),
                new Vector3(0.0f,
                    PlayerActor.getInstance2().getDirection().clone().y,
                    0.0f),
                0.0f, -1.0f);
            EffectManager.getInstance().addLayeredEffect(101, 2, 2, deftar.target.getInstance(),
                PlayerActor.getInstance2().getInstance(),
                500.0f);

            BalanceDataMenu.getInstance().addDamageSimple(((SkillData.Step) sd.steps.get(i)).targetId,
                BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), true,
                ((SkillData.Step) sd.steps.get(i)).value);

          }
          // Any type 6 step for the local player's job with a cached mob marks the counter as
          // fired, even when its value is 0.
          i1 = 1;
          continue;
        } else {
          switch (deftar.kind) {
            case 1:
              sendMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), sound, true);
              break;
            case 2:
            case 3:
              sendMessage(String.format(ISFramework.getString("skill_counter_other"), deftar.target.getName()), sound,
                  true);
              break;

          }
        }

      }
      // The reflect summary, the end line and the sound go out once after the loop, only if at
      // least one counter fired.
      if (i1 != 0) {
        String success = String.format(ISFramework.getString("skill_reflect"));
        ChatLogView.getInstance().addMessage(8, 0,
            success + ISFramework.getString("skill_end_effect"));
        ChatLogView.getInstance().addMessage(10, 0,
            String.format(ISFramework.getString("format_skill_end"), skill.getName()));
        SePlayer.getInstance().playItem(shift, sound);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }
}
