/*
 * Queues timed skill effects per character and plays them out frame by frame. schedule adds an
 * entry. update, called once per frame, ticks each entry's timer, runs the due ones through
 * runEffect, and drops those marked done after the pass. Instant kinds fire once after their
 * delay, while continuous kinds run every frame and report their own completion. While a
 * continuous effect drives the local player it raises the active flag, and the dash kinds also
 * raise the blocking flag; update clears both at the start of each pass, so callers should read
 * them after update.
 */
package app.skill;

import app.config.FrameTimer;
import app.config2.VicinageManager;
import app.player.AvatarAnimator;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectScheduler {
   /**
    * Raised during update when a continuous effect runs on the local player in this pass; cleared
    * at the start of every update.
    */
   private boolean effectsActive;
   /**
    * Raised only by the two dash handlers for the local player; read through isBlocking and
    * isBusy.
    */
   private boolean effectsBlocking;
   /**
    * Raw list of ScheduledEffect entries in scheduling order; update and cancelFor remove from it
    * only after their iteration ends.
    */
   private List effects = new ArrayList();

   /**
    * Dashes the local player toward the current target until the gap is closed or the scheduled
    * time runs out, and returns true to end the effect. params[0] is the start position and
    * params[2] the facing. The last two slots hold speed and accumulated steps, which are written
    * back each frame so the dash continues on the next call. Any id other than the local player's
    * ends the effect at once.
    */
   private boolean applyFlashKnock(float progress, int id, Object[] params) {
      // Per-frame advance: a frame delta of 30 gives 30 / 30 * 0.8 = 0.8 units.
      float step = ((float)FrameTimer.getFrameDelta() / 30.0F * 0.8F);
      if (id == PlayerActor.getInstance2().getJobId()) {
         BattleCharacter target = MobCache.getInstance().lookupMob(EffectTarget.getInstance3().getTargetId());
         // With no target found, the dash is abandoned and the charging flag is released.
         if (target == null) {
            PlayerActor.getInstance2().chargingSkill = false;
            return true;
         } else {
            float range = target.getRangeK();
            ShopItem weapon = ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getWeaponId());
            // Reach is read through getExpireTime; without a weapon it is 1.
            float reach = weapon != null ? weapon.getExpireTime() : 1.0F;
            Vector3 targetPos = target.getPosition();
            // Gap left to close: centre distance minus weapon reach and target range, floored at
            // zero.
            float distance = Math.max(0.0F, (float)targetPos.subtract((Vector3)params[0]).length() - reach - range);
            float clampedDistance = Math.max(0.0F, (Float)params[1]);
            Float speed = (float)params[params.length - 2];
            Float elapsed = (float)params[params.length - 1];
            this.effectsActive = true;
            this.effectsBlocking = true;
            if (!PlayerActor.getInstance2().animation.isPlaying()) {
               PlayerActor.getInstance2().animation.play(4);
            }

            float newElapsed = elapsed + step;
            // Stored back so the next frame continues from this total.
            params[params.length - 1] = newElapsed;
            // With distance at zero the ratio is infinite; infinite clamps to
            // 1 and ends the dash.
            float ratio = newElapsed / distance;
            if (ratio > 1.0F) {
               ratio = 1.0F;
            }

            // Dashing continues only while both the scheduled time and the gap remain; either
            // reaching 1 ends it.
            if (progress < 1.0F && ratio < 1.0F) {
               PlayerActor.getInstance2().attack(AvatarAnimator.MotionType.WALK.ordinal());
               // The speed scale grows by half the frame delta each frame, for example by 15 at a
               // delta of 30.
               float newSpeed = speed + (float)FrameTimer.getFrameDelta() * 0.5F;
               params[params.length - 2] = newSpeed;
               PlayerActor.getInstance2().setSpeedScale(newSpeed);
               PlayerActor.getInstance2().setFacing((Float)params[2]);
               // The position is computed from the fixed start point each frame: ratio 0.2 over a
               // gap of 4 places the player 0.8 from params[0].
               SkillEffectApplier.getInstance().movePlayerTo((Vector3)params[0], distance * ratio, (Float)params[2]);
               return false;
            } else {
               // On finish, rotation is reset and charging released before reporting done.
               PlayerActor.getInstance2().setRotation(0.0F);
               PlayerActor.getInstance2().chargingSkill = false;
               return true;
            }
         }
      } else {
         return true;
      }
   }

   /**
    * Instant step. The local player is moved and turned toward params[3] when it is given, while
    * another character only turns to the opposite of params[2]. In both cases the CharacterStats
    * in params[4] spawns an effect at the character's current position.
    */
   private void applyPhantomStep(int id, Object[] params) {
      CharacterStats stats;
      if (id == PlayerActor.getInstance2().getJobId()) {
         SkillEffectApplier.getInstance().movePlayerTo((Vector3)params[0], (Float)params[1], (Float)params[2]);
         Vector3 dest = (Vector3)params[3];
         if (dest != null) {
            // face the destination point
            double angle = Math.atan2((double)(dest.x - PlayerActor.getInstance2().getPosition().x),
                                      (double)(dest.z - PlayerActor.getInstance2().getPosition().z));
            // atan2 of the x difference then the z difference gives a heading measured from +z,
            // converted to degrees for setFacing.
            PlayerActor.getInstance2().setFacing((float)Math.toDegrees(angle));
         }

         stats = (CharacterStats)params[4];
         EffectManager.getInstance().addEffectFromDataAtLevel(stats,
                                                              PlayerActor.getInstance2().getPosition().clone(),
                                                              PlayerActor.getInstance2().getPosition().clone(),
                                                              PlayerActor.getInstance2().getJobId(),
                                                              0.0F);
      } else {
         FieldCharacter character = VicinageManager.getInstance().getPlayer(id);
         // Characters not found nearby are skipped without any effect.
         if (character != null) {
            // Remote characters face opposite params[2]: a facing of 90 becomes -90.
            character.setFacing(((Float)params[2]) - 180.0F);
            stats = (CharacterStats)params[4];
            EffectManager.getInstance().addEffectFromDataAtLevel(stats,
                                                                 (Vector3)character.getPosition().clone(),
                                                                 (Vector3)character.getPosition().clone(),
                                                                 character.getCharId(),
                                                                 0.0F);
         }
      }
   }

   /**
    * Keeps the local player in animation 5 and returns true, ending the effect, once isAttacking
    * is false. For other ids it returns false, so the entry stays until the character is found
    * dead or cancelFor removes it.
    */
   private boolean applyVenomaDance(int id, Object[] params) {
      if (id == PlayerActor.getInstance2().getJobId()) {
         this.effectsActive = true;
         if (!PlayerActor.getInstance2().animation.isPlaying()) {
            PlayerActor.getInstance2().animation.play(5);
         }

         return !PlayerActor.getInstance2().isAttacking();
      } else {
         return false;
      }
   }

   /**
    * Instant repositioning: the local player moves through movePlayerTo, while others get a sprite
    * transform using params[3] and a facing turned 180 degrees.
    */
   private void applyBanderSnatch(int id, Object[] params) {
      if (id == PlayerActor.getInstance2().getJobId()) {
         SkillEffectApplier.getInstance().movePlayerTo((Vector3)params[0], (Float)params[1], (Float)params[2]);
      } else {
         FieldCharacter character = VicinageManager.getInstance().getPlayer(id);
         if (character != null) {
            character.setFacing(((Float)params[2]) - 180.0F);
            SkillEffectApplier.getInstance().setSpriteTransform(character, (Vector3)params[0], (Float)params[1], (Float)params[2], (Vector3)params[3]);
         }
      }
   }

   /**
    * Dash like applyFlashKnock, but over the fixed distance in params[1] and for any character.
    * The local player moves and raises both flags, while others are placed through
    * setSpriteTransform. It returns true to end the effect, and a remote character that cannot be
    * found ends it at once.
    */
   private boolean applySchnellFang(float progress, int id, Object[] params) {
      float step = ((float)FrameTimer.getFrameDelta() / 30.0F * 0.8F);
      boolean isPlayer = id == PlayerActor.getInstance2().getJobId();
      // A zero or negative distance makes the ratio infinite or NaN; both fail ratio < 1, so the
      // dash ends on its first call.
      float distance = Math.max(0.0F, (Float)params[1]);
      Float speed = (float)params[params.length - 2];
      Float elapsed = (float)params[params.length - 1];
      if (isPlayer) {
         this.effectsActive = true;
         this.effectsBlocking = true;
         if (!PlayerActor.getInstance2().animation.isPlaying()) {
            PlayerActor.getInstance2().animation.play(4);
         }
      }

      float newElapsed = elapsed + step;
      params[params.length - 1] = newElapsed;
      float ratio = newElapsed / distance;
      if (ratio > 1.0F) {
         ratio = 1.0F;
      }

      if (progress < 1.0F && ratio < 1.0F) {
         if (isPlayer) {
            PlayerActor.getInstance2().attack(AvatarAnimator.MotionType.WALK.ordinal());
            float newSpeed = speed + (float)FrameTimer.getFrameDelta() * 0.5F;
            params[params.length - 2] = newSpeed;
            PlayerActor.getInstance2().setSpeedScale(newSpeed);
            PlayerActor.getInstance2().setFacing((Float)params[2]);
            SkillEffectApplier.getInstance().movePlayerTo((Vector3)params[0], distance * ratio, (Float)params[2]);
         } else {
            FieldCharacter character = VicinageManager.getInstance().getPlayer(id);
            if (character == null) {
               return true;
            }

            character.setFacing(((Float)params[2]) - 180.0F);
            SkillEffectApplier.getInstance().setSpriteTransform(character, (Vector3)params[0], distance * ratio, (Float)params[2], (Vector3)params[3]);
         }

         return false;
      } else {
         // For the local player, the entry stays until updateAction reports finished, so the
         // ending may span several frames.
         if (isPlayer) {
            PlayerActor.getInstance2().setFacing((Float)params[2]);
            boolean finished = PlayerActor.getInstance2().updateAction();
            if (finished) {
               // On finish, a matching effect 7368 for this id with a negative elapsed time gets
               // that time passed to rewindElapsed, and the queued sound of that effect data is
               // cancelled.
               EffectManager.Effect effect = EffectManager.getInstance().findEffect(id, 7368);
               if (effect != null) {
                  float elapsedTime = effect.getElapsed();
                  if (elapsedTime < 0.0F) {
                     effect.rewindElapsed(elapsedTime);
                  }
               }

               SePlayer.getInstance().cancelQueued(NativeConnection.getEffectData(7368).getSoundId());
            }

            return finished;
         } else {
            // The remote ending always returns true; the facing is corrected only when the
            // character exists.
            SceneObject sceneObject = VicinageManager.getInstance().getPlayer(id);
            if (sceneObject == null) {
               return true;
            } else {
               sceneObject.setFacing(((Float)params[2]) - 180.0F);
               return true;
            }
         }
      }
   }

   /**
    * Dispatches one due entry by type and records whether it is done. A dead local player, or a
    * nearby character reported dead, ends the entry without running it. A character not found
    * nearby is not treated as dead and is left to the handler.
    */
   private void runEffect(ScheduledEffect effect) {
      if (PlayerActor.getInstance2().getJobId() == effect.targetId) {
         if (!PlayerActor.getInstance2().isAlive()) {
            effect.done = true;
            return;
         }
      } else {
         FieldCharacter character = VicinageManager.getInstance().getPlayer(effect.targetId);
         if (character != null && character.isDead()) {
            effect.done = true;
            return;
         }
      }

      switch(effect.type) {
         // Instant kinds are done after a single run whatever the outcome.
         case EFFECT_BANDER_SNATCH:
            this.applyBanderSnatch(effect.targetId, effect.args);
            effect.done = true;
            break;
         case EFFECT_PHANTOM_STEP:
            this.applyPhantomStep(effect.targetId, effect.args);
            effect.done = true;
            break;
         case EFFECT_SCHNELL_FANG:
            // Progress is the used fraction of the duration, with a negative remaining counted as
            // 0: duration 600 with 150 left gives 1 - 150/600 = 0.75, and at or below 0 left it is
            // 1.
            effect.done = this.applySchnellFang(1.0F - (float)Math.max(0, effect.remaining) / (float)effect.duration, effect.targetId, effect.args);
            break;
         case EFFECT_VENOMA_DANCE:
            effect.done = this.applyVenomaDance(effect.targetId, effect.args);
            break;
         case EFFECT_FLASH_KNOCK:
            effect.done = this.applyFlashKnock(1.0F - (float)Math.max(0, effect.remaining) / (float)effect.duration, effect.targetId, effect.args);
      }

   }

   public void update() {
      List finished = null;
      Iterator iterator = this.effects.iterator();
      // Cleared first so the flags reflect only the handlers run in this pass.
      this.effectsActive = false;
      this.effectsBlocking = false;

      while(iterator.hasNext()) {
         ScheduledEffect effect = (ScheduledEffect)iterator.next();
         // Entries not yet due are left untouched; only due entries can be marked done.
         if (effect.tickTimer()) {
            this.runEffect(effect);
            if (effect.done) {
               if (finished == null) {
                  finished = new ArrayList();
               }

               finished.add(effect);
            }
         }
      }

      // Removal waits until after the loop because changing the list while its iterator is open
      // makes the next iterator call throw ConcurrentModificationException.
      if (finished != null) {
         Iterator finishedIterator = finished.iterator();

         while(finishedIterator.hasNext()) {
            ScheduledEffect effect = (ScheduledEffect)finishedIterator.next();
            // ScheduledEffect does not override equals, so remove matches by identity and drops
            // exactly this entry.
            this.effects.remove(effect);
         }
      }

   }

   /**
    * Drops every entry for the given id without running it, using the same two-pass removal as
    * update.
    */
   public void cancelFor(int id) {
      List toRemove = null;
      Iterator iterator = this.effects.iterator();

      while(iterator.hasNext()) {
         ScheduledEffect effect = (ScheduledEffect)iterator.next();
         if (effect.targetId == id) {
            if (toRemove == null) {
               toRemove = new ArrayList();
            }

            toRemove.add(effect);
         }
      }

      if (toRemove != null) {
         Iterator removeIterator = toRemove.iterator();

         while(removeIterator.hasNext()) {
            ScheduledEffect effect = (ScheduledEffect)removeIterator.next();
            this.effects.remove(effect);
         }
      }

   }

   /**
    * args is stored as given and its layout is read by the handler for type, so callers must fill
    * the slots that handler reads, including the trailing speed and elapsed Floats for the dash
    * kinds.
    */
   public void schedule(int targetId, int duration, EffectType type, Object... args) {
      ScheduledEffect effect = new ScheduledEffect(targetId, duration, type, args);
      this.effects.add(effect);
   }

   /**
    * Reflects the last update pass only.
    */
   public boolean isBlocking() {
      return this.effectsBlocking;
   }

   public boolean isActive() {
      return this.effectsActive;
   }

   /**
    * remaining counts down from duration by the frame delta and may go negative; done is set only
    * by runEffect.
    */
   private class ScheduledEffect {
      int targetId;
      int remaining;
      int duration;
      EffectType type;
      Object[] args;
      boolean done;

      ScheduledEffect(int targetId, int duration, EffectType type, Object... args) {
         this.targetId = targetId;
         this.remaining = duration;
         this.duration = duration;
         this.type = type;
         this.args = args;
         this.done = false;
      }

      // Instant effects fire once their delay has run out; continuous ones run every frame.
      boolean tickTimer() {
         switch(this.type) {
            case EFFECT_BANDER_SNATCH:
            case EFFECT_PHANTOM_STEP:
               this.remaining = (int)((long)this.remaining - FrameTimer.getFrameDelta());
               return this.remaining <= 0;
            case EFFECT_SCHNELL_FANG:
            case EFFECT_VENOMA_DANCE:
            case EFFECT_FLASH_KNOCK:
               this.remaining = (int)((long)this.remaining - FrameTimer.getFrameDelta());
               return true;
            default:
               return false;
         }
      }
   }

   /**
    * Selects both the timer rule in tickTimer and the handler in runEffect.
    */
   public static enum EffectType {
      EFFECT_BANDER_SNATCH,
      EFFECT_SCHNELL_FANG,
      EFFECT_PHANTOM_STEP,
      EFFECT_VENOMA_DANCE,
      EFFECT_FLASH_KNOCK;
   }

   // The player reads the scheduler under these names.
   public boolean hasPendingDraw() {
      return this.isActive();
   }

   public boolean isBusy() {
      return this.isBlocking();
   }

   public void removeEffect(int id) {
      this.cancelFor(id);
   }
}
