package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.scene.SceneManager;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import java.util.Vector;

/**
 * Turns a skill Sequence into chat lines, floating damage numbers, balance-log entries, a sound
 * and visual effects. Every apply method walks skl.steps in order, and a step's type picks what it
 * does. Each method also catches every exception, so one bad step ends the whole pass without the
 * error reaching the caller.
 */
public class SkillEffectApplier {
   /**
    * Result of getTargetInfo. The constructor fills source and target with fresh SceneObjects, so
    * callers can read their names and instances without null checks. A kind of 0 means the step
    * has no target to show.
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

   /**
    * Damage pass that loads the effect archive for this skill's range before the steps run. Type 7
    * and type 40 flags are set as the loop goes, so a damage step only sees flags from steps that
    * came before it in the list.
    */
   public void applySkillEffects(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         // Gives one archive entry per range value, for example range 3 gives "effect_3.d4d".
         String effectKey = "effect_" + stats.getRange() + ".d4d";
         boolean hasType7Entry = false;
         // The effect data is loaded before any step, so later addEffect calls can use it.
         NativeGraphics.loadD4DMBACZip("effect.zip", effectKey, 0, 2.0F);
         this.prepareSkills(skl);
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            // Messages from every step pile up here until the first type 10 target flushes them,
            // so they show before the use line.
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               // This same step holds both the damage amount (param) and the target lookup key
               // (lvl).
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     // The use message and the flush happen once per pass, however many targets
                     // are hit.
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // Only type 10 hits go to the balance log, and this method always records
                     // them as not type 7.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  // The sound plays once, on the first step with a target, whatever its kind.
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  // The last argument is 0, where the other methods pass actorId.
                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
               }
            }
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Same pass as applySkillEffects, with two additions: a clone count read from the first type 3
    * step, and phantom flame damage taken from type 23 steps and subtracted from the damage shown
    * in chat.
    */
   public void applyBunshinSkill(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         // May be null. In that case only the main effect plays on each target.
         CharacterStats extraEffect = NativeConnection.getSkillStats(7102);
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         this.prepareSkills(skl);

         // The first type 3 step carries the number of erased clones; -1 when there is none
         int cloneCount = -1;
         // A separate first pass, so the clone count is known before any damage step, even when
         // the type 3 step comes later.
         for(int i = 0; i < skl.steps.size(); ++i) {
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            int duration = ((Sequence.Step)skl.steps.get(i)).duration;
            if (kind == 3) {
               cloneCount = duration;
               // Only when the sequence belongs to the local player does the status panel get the
               // clone count.
               if (skl.count == PlayerActor.getInstance().getJobId()) {
                  SceneManager.getInstance().getStatusPanel().setCloneCount(cloneCount);
               }
               break;
            }
         }

         int phantomFlame = 0;
         boolean hasType7Entry = false;
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 23) {
               // Only the last type 23 step seen before a damage step counts. Later type 23 steps
               // do not change damage that was already logged.
               phantomFlame = param;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     // Chat shows the damage without the phantom flame part. For example, param
                     // 500 with phantom flame 120 shows 380, and then a second line shows 120.
                     int realDamage = param - phantomFlame;
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        String infoText;
                        // With cloneCount -1 (no type 3 step), neither clone line is sent.
                        if (cloneCount == 0) {
                           infoText = ISFramework.getString("format_skill_bunshin_none");
                           ChatLogView.getInstance().addMessage(8, 0, infoText);
                        } else if (cloneCount >= 1) {
                           infoText = String.format(ISFramework.getString("format_skill_bunshin_erased"), cloneCount);
                           ChatLogView.getInstance().addMessage(8, 0, infoText);
                        }

                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, realDamage, hasType7Entry, hasEvasionEntry), actorId, true);
                     if (phantomFlame > 0) {
                        this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlame), actorId, true);
                     }

                     // The floating number uses the full param, not realDamage.
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // realDamage and phantomFlame go to the log as two entries. The flame entry
                     // is added even when it is 0.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), hasType7Entry, realDamage);
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlame);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
                  if (extraEffect != null) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(extraEffect, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
                  }
               }
            }
         }

      } catch (Exception e) {
         // This method logs only the tag, not the exception.
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Handles type 0 (status) steps. The use line and the resistance text show once per pass. The
    * sound plays after the loop, and only if some target set sentMessage.
    */
   public void applyResistanceEffects(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         boolean sentMessage = false;
         boolean resistanceMessageShown = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 0) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  // Kinds 1–4 and 7 name this skill. Kind 5 also names the source.
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 7:
                     if (!resistanceMessageShown) {
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        this.sendMessage(ISFramework.getString("resistance_abnormal"), actorId, true);
                        sentMessage = true;
                        resistanceMessageShown = true;
                     }
                     break;
                  case 5:
                     if (!resistanceMessageShown) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        this.sendMessage(ISFramework.getString("resistance_abnormal"), actorId, true);
                        sentMessage = true;
                        resistanceMessageShown = true;
                     }
                     break;
                  // Kind 9 asks for the sound but sends no chat.
                  case 9:
                     sentMessage = true;
                     break;
                  default:
                     break;
                  }

                  // When range is 0, no effect plays for these steps.
                  if (stats.getRange() != 0) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
                  }
               }
            }
         }

         // When level is 0, the sound is skipped even if a message was sent.
         if (sentMessage && stats.getLevel() != 0) {
            SePlayer.getInstance().playItem(stats, 0);
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Mixes damage (type 1), status (type 0) and type 3 steps. Type 7 is checked per target through
    * hasEntryOfType7. Type 4 is a flag that only changes the floating text, not the chat format.
    */
   public void applySkillEffectsTracked(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         Vector<String> messages = new Vector();
         // The sound is held until after the loop, so it plays at most once, and only when level
         // is not 0.
         boolean soundPending = false;
         boolean hasType4Entry = false;
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 4) {
               hasType4Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  // Skips the effect for this step as well, not just the messages.
                  continue;
               }

               boolean hasType7Entry = this.hasEntryOfType7(lvl, skl);
               switch(target.kind) {
               case 10:
                  if (!sentAttackerMessage) {
                     this.sendAllMessages(messages);
                     messages.clear();
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }

                  String targetName = target.target.getName();
                  this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                  // Floating text counts type 4 like type 7. Chat above uses only type 7.
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                  break;
               case 11:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }

                  String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                  this.sendMessage(fromTo, actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  break;
               case 12:
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  soundPending = true;
                  break;
               default:
                  break;
               }

               // Damage steps play the 7099 effect on a copy of the skill data
               CharacterStats statsModified = stats.copy();
               statsModified.setEffectId(7099);
               EffectManager.getInstance().addEffectFromDataAtLevel(statsModified, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
            } else if (kind == 0) {
               // Status steps here share sentAttackerMessage with damage steps, so whichever comes
               // first sends the only use line.
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  continue;
               }

               switch(target.kind) {
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 7:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }
                  break;
               case 9:
                  soundPending = true;
                  break;
               default:
                  break;
               }

               if (stats.getRange() != 0) {
                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            } else if (kind == 3 && lvl != skl.count) {
               // May return null when the id is not a nearby player. The local player is then
               // checked by job id.
               SceneObject targetObject = VicinageManager.getInstance().getPlayer(lvl);
               if (stats.getRange() != 0) {
                  if (targetObject != null) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, targetObject.getInstance(), targetObject.getInstance(), lvl, actorId);
                  } else if (PlayerActor.getInstance().getJobId() == lvl) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, PlayerActor.getInstance().getInstance(), PlayerActor.getInstance().getInstance(), lvl, actorId);
                  }
               }
            }
         }

         if (soundPending && stats.getLevel() != 0) {
            SePlayer.getInstance().playItem(stats, 0);
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Status pass. Kind 1 adds the use line and then falls through into the shared sound and effect
    * code. Kinds 2–4 and any unlisted kind run that code without chat. Kind 0 does nothing.
    */
   public void applySkillStatus(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 0) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               switch(target.kind) {
               case 0:
                  break;
               case 1:
                  this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
               // The fall-through from case 1 is needed: without it, kind 1 would get no sound or
               // effect.
               case 2:
               case 3:
               case 4:
               default:
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, 0);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
                  break;
               // Kind 5 is the last case, so it ends without a break. Each kind 5 step sends its
               // own line, because nothing limits it to once.
               case 5:
                  this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, 0);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            }
         }

      } catch (Exception e) {
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Unlike applySkillEffects, this first scans all steps for type 7 and type 40, so every damage
    * step uses the flags of the whole sequence, whatever their order.
    */
   public void applySkillDamage(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         this.prepareSkills(skl);
         boolean hasType7Entry = false;
         boolean hasEvasionEntry = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }
         }

         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // The type 7 flag is passed to the balance log here. The sibling methods pass
                     // false.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), hasType7Entry, param);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            }
         }

      } catch (Exception e) {
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Flags are looked up per target through lvl. prepareSkills is not called, no queued messages
    * are collected or flushed, and exceptions are dropped without any log.
    */
   public void applySkillDamageWithTargets(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  continue;
               }

               boolean hasType7Entry = this.hasEntryOfType7(lvl, skl);
               // Evasion is checked per target, so one dodging target does not mark the others.
               boolean hasEvasionEntry = this.hasSkillTypeForTarget40(lvl, skl);
               switch(target.kind) {
               case 10:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     sentAttackerMessage = true;
                  }

                  String targetName = target.target.getName();
                  this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                  BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                  break;
               case 11:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                     sentAttackerMessage = true;
                  }

                  String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                  this.sendMessage(fromTo, actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                  break;
               case 12:
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                  break;
               default:
                  break;
               }

               if (!soundPlayed) {
                  SePlayer.getInstance().playItem(stats, actorId);
                  soundPlayed = true;
               }

               // The effect uses the target both as source and as destination, so it plays on the
               // target only.
               EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), lvl, actorId);
            }
         }

      } catch (Exception e) {
      }
   }
}
