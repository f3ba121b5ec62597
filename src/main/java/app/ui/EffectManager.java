/*
 * Keeps every running animated effect in one shared instance, advances each one per frame and
 * draws it. Effects enter through the add and play methods, which build an Effect that loads its
 * animation from a zip and places and turns it by its kind and targetId. They can also enter
 * through two countdown queues of DelayedEffect, which spawn a simple effect at a mob or player
 * once the delay runs out. update drives Effect.updateEffect on every entry and drops each one
 * that returns a negative value. renderEffects must set the static cameraOffset before any effect
 * whose targetId low bits are 2 is drawn, and drawEffects only draws debug labels. One attack
 * effect per owner lives apart in effectsById, is drawn directly by updateAttackEffect, and shares
 * its keys with the skipIds list.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.player.AvatarAnimator;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.renbetra.ScriptManager;
import app.config2.VicinageManager;
import game.battle.MobCache;
import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectManager {
   /**
    * Effects whose targetId has low four bits equal to 2 are turned to this vector when drawn.
    * renderEffects resets its y to the camera yaw minus 180 each frame, so render called elsewhere
    * uses whatever value was last set.
    */
   static Vector3 cameraOffset = new Vector3();
   private static EffectManager instance = new EffectManager();
   /**
    * Attack effects keyed by owner id. They are drawn only by updateAttackEffect and are never
    * advanced by updateAndRemoveFinished.
    */
   private Map effectsById = new HashMap();
   /**
    * Requests that spawn an effect at a mob's position once their delay runs out.
    */
   private final List<EffectManager.DelayedEffect> delayedEffects = new ArrayList();
   /**
    * Requests that spawn an effect at the local player or a nearby player once their delay runs
    * out.
    */
   private final List<EffectManager.DelayedEffect> pendingEffects = new ArrayList();
   /**
    * Created lazily by addSkipId. While it is null, containsSkipId answers false and removeSkipId
    * does nothing.
    */
   private List skipIds = null;
   /**
    * Active effects, in the order they were added. findEffectPosition scans from the front and
    * findLastEffectPosition from the back, so this order decides which match each of them returns.
    */
   private final List<EffectManager.Effect> effects = new ArrayList();

   private EffectManager() {
   }

   public static EffectManager getInstance() {
      return instance;
   }

   /**
    * Builds the file name from the id, for example 7492 gives "effect_7492.d4d", and the Effect
    * constructor loads that name from effect.zip.
    */
   private EffectManager.Effect createEffect(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs) {
      String path = "effect_" + effectId + ".d4d";
      return new EffectManager.Effect(path, kind, targetId, startPos, endPos, delayMs, durationMs);
   }

   /**
    * zipName and path go to the two-name constructor, which still loads effect_101.d4d from
    * effect.zip whatever zipName says.
    */
   private EffectManager.Effect createEffectWithPath(String zipName, String path, int boneCount, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs) {
      return new EffectManager.Effect(zipName, path, kind, targetId, startPos, endPos, delayMs, durationMs);
   }

   /**
    * The path is used unchanged as the entry name inside effect.zip.
    */
   private EffectManager.Effect createEffectByFile(String path, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs) {
      return new EffectManager.Effect(path, kind, targetId, startPos, endPos, delayMs, durationMs);
   }

   /**
    * Does nothing until addSkipId has created the list, and in that case it also leaves
    * effectsById untouched.
    */
   public void removeSkipId(int skipId) {
      if (this.skipIds != null) {
         this.skipIds.remove(Integer.valueOf(skipId));
         // Cached attack effects use the same ids as keys, so removing a skip id also drops that
         // owner's cached attack effect. updateAttackEffect will build a new one on its next call.
         if (this.effectsById.containsKey(skipId)) {
            this.effectsById.remove(skipId);
         }
      }
   }

   /**
    * Shakes with duration 10 and strength 3.0, subject to the same no-stacking rule as applyShake.
    */
   public void applyDefaultShake() {
      this.applyShake(10, 3.0F);
   }

   /**
    * A new shake is ignored while the camera's quake counter is still above zero, so shakes
    * never stack.
    */
   public void applyShake(int duration, float strength) {
      if (ScriptManager.getInstance().getGameData().quakeCounter <= 0) {
         ScriptManager.getInstance().getGameData().quakeCounter = duration;
         ScriptManager.getInstance().getGameData().quakeAmplitude = strength;
      }
   }

   /**
    * Runs three passes in a fixed order: it advances active effects, then fires expired
    * mob-targeted requests, then player-targeted ones. Effects spawned in the later passes are
    * appended after the first pass has finished, so their first updateEffect call comes on the
    * next frame.
    */
   public void updateAndRemoveFinished() {
      int i;
      for(i = 0; i < this.effects.size(); ++i) {
         // A negative result means the effect has finished or failed. A non-negative result keeps
         // it in the list.
         if (((EffectManager.Effect)this.effects.get(i)).updateEffect() < 0.0F) {
            this.effects.remove(i);
            // Stepping the index back after a removal makes the element that slid into slot i get
            // checked too. Without it, the entry after each removed one would skip an update this
            // frame.
            --i;
         }
      }

      EffectManager.DelayedEffect delayed;
      SceneObject target;
      for(i = 0; i < this.delayedEffects.size(); ++i) {
         delayed = (EffectManager.DelayedEffect)this.delayedEffects.get(i);
         // isExpired also subtracts this frame's delta, so it must be called exactly once per
         // entry per frame or the countdown runs faster.
         if (EffectManager.DelayedEffect.isExpired(delayed)) {
            target = MobCache.getInstance().getMobById(delayed.getTargetId());
            // If the mob is no longer in the cache, the request is still removed below and its
            // effect is dropped without being spawned.
            if (target != null) {
               this.addSimpleEffect(delayed.getEffectId(), target.getInstance(), delayed.getPosition());
            }

            this.delayedEffects.remove(i);
            --i;
         }
      }

      for(i = 0; i < this.pendingEffects.size(); ++i) {
         delayed = (EffectManager.DelayedEffect)this.pendingEffects.get(i);
         if (EffectManager.DelayedEffect.isExpired(delayed)) {
            // The local player is matched by comparing its job id with the stored target id. Any
            // other id is looked up among nearby players, and the request is dropped if none is
            // found.
            if (PlayerActor.getInstance2().getJobId() == delayed.getTargetId()) {
               this.addSimpleEffect(delayed.getEffectId(), PlayerActor.getInstance2().getInstance(), delayed.getPosition());
            } else {
               target = VicinageManager.getInstance().getPlayer(delayed.getTargetId());
               if (target != null) {
                  this.addSimpleEffect(delayed.getEffectId(), target.getInstance(), delayed.getPosition());
               }
            }

            this.pendingEffects.remove(i);
            --i;
         }
      }

   }

   /**
    * Queues a placeholder effect that has no animation. While its delay runs out and it ends, the
    * target with this id is drawn at alpha 127.
    */
   public void addEffectEntry(int effectId, float delayMs) {
      this.effects.add(EffectManager.Effect.createPlaceholder(effectId, delayMs));
   }

   /**
    * Matches on owner and skill id only, whatever the type or slot, and returns the earliest match
    * or null.
    */
   public EffectManager.Effect findEffect(int ownerId, int skillId) {
      for (EffectManager.Effect effect : this.effects) {
         if (EffectManager.Effect.getOwnerId(effect) == ownerId && EffectManager.Effect.getSkillId(effect) == skillId) {
            return effect;
         }
      }

      return null;
   }

   /**
    * Empties both the skip id list and the cached attack effects that share its keys, but does not
    * set the list back to null.
    */
   public void clearSkipIds() {
      if (this.skipIds != null) {
         this.skipIds.clear();
      }

      if (this.effectsById != null) {
         this.effectsById.clear();
      }

   }

   /**
    * The position is copied by DelayedEffect, so later changes to the caller's vector do not move
    * the spawn point.
    */
   public void addDelayedEffect(int effectId, Vector3 position, int targetId, float delayMs) {
      EffectManager.DelayedEffect delayedEffect = this.new DelayedEffect(effectId, position, targetId, delayMs);
      this.delayedEffects.add(delayedEffect);
   }

   /**
    * Like addDelayedEffect, but when the delay ends the target id is resolved against the local
    * player and nearby players instead of the mob cache.
    */
   public void addPendingEffect(int effectId, Vector3 position, int targetId, float delayMs) {
      EffectManager.DelayedEffect delayedEffect = this.new DelayedEffect(effectId, position, targetId, delayMs);
      this.pendingEffects.add(delayedEffect);
   }

   /**
    * Makes a type 2 effect, which updateEffect keeps bound to the owner player's position every
    * frame and never ends on its own. restartEffectsOfType turns it into a fading effect. Returns
    * the loaded duration in milliseconds.
    */
   public float addTimedEffect(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, int ownerId) {
      // startPos is passed as both ends and endPos is used as the animation scale rather than as a
      // destination.
      EffectManager.Effect effect = this.createEffect(effectId, kind, targetId, startPos, startPos, delayMs, -1.0F);
      effect.setOwnerId(ownerId);
      effect.setType(2);
      EffectManager.Effect.getPlayer(effect).setScale2(endPos);
      this.effects.add(effect);
      return effect.getTotalDuration();
   }

   /**
    * targetId 1 selects none of the special direction rules in the constructor or in render. The
    * direction vector becomes the velocity, which render adds to the animation scale per second.
    */
   public float addEffectAtTarget(int effectId, int kind, Vector3 position, Vector3 direction) {
      EffectManager.Effect effect = this.createEffect(effectId, kind, 1, position, position, 0.0F, -1.0F);
      effect.setVelocity(direction);
      this.effects.add(effect);
      return effect.getTotalDuration();
   }

   /**
    * Kind 2 places the animation at a copy of position, because the position is passed as the end
    * point. The returned duration lets callers schedule follow-up actions.
    */
   public float addSimpleEffect(int effectId, Vector3 position, Vector3 direction) {
      EffectManager.Effect effect = this.createEffect(effectId, 2, 1, position, position, 0.0F, -1.0F);
      effect.setVelocity(direction);
      this.effects.add(effect);
      return effect.getTotalDuration();
   }

   /**
    * Same placement as addSimpleEffect but loaded from the given zip and entry name, with the kind
    * chosen by the caller.
    */
   public float addNamedEffect(String zipName, String path, int boneCount, int kind, Vector3 position, Vector3 direction) {
      EffectManager.Effect effect = this.createEffectWithPath(zipName, path, boneCount, kind, 1, position, position, 0.0F, -1.0F);
      effect.setVelocity(direction);
      this.effects.add(effect);
      return effect.getTotalDuration();
   }

   /**
    * The layer value is passed into the kind slot of createEffect, so it chooses how the effect is
    * placed and moved.
    */
   public void addLayeredEffect(int effectId, int layer, int targetId, Vector3 startPos, Vector3 endPos, float delayMs) {
      EffectManager.Effect effect = this.createEffect(effectId, layer, targetId, startPos, endPos, delayMs, -1.0F);
      this.effects.add(effect);
   }

   /**
    * An owner id of -1 is stored on the effect, which matches no owner passed to
    * removeEffectsByType other than its own wildcard.
    */
   public void addGroupEffect(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs, int groupType, Vector3 scale) {
      this.addGroupEffectWithId(effectId, kind, targetId, startPos, endPos, delayMs, durationMs, groupType, scale, -1);
   }

   /**
    * The group type and group id are stored as the effect's type and ownerId, so
    * removeEffectsByType and restartEffectsOfType can find it later. The scale vector becomes the
    * animation scale.
    */
   public void addGroupEffectWithId(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs, int groupType, Vector3 scale, int groupId) {
      EffectManager.Effect effect = this.createEffect(effectId, kind, targetId, startPos, endPos, delayMs, durationMs);
      effect.setType(groupType);
      effect.setOwnerId(groupId);
      EffectManager.Effect.getPlayer(effect).setScale2(scale);
      this.effects.add(effect);
   }

   /**
    * The direction vector sets the animation's facing directly and is not used as a velocity.
    */
   public void addAttachedEffect(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, Vector3 direction, float delayMs, float durationMs) {
      EffectManager.Effect effect = this.createEffect(effectId, kind, targetId, startPos, endPos, delayMs, durationMs);
      EffectManager.Effect.getPlayer(effect).setDirection(direction);
      this.effects.add(effect);
   }

   /**
    * Duplicates are ignored, so each id appears at most once.
    */
   public void addSkipId(int id) {
      if (this.skipIds == null) {
         this.skipIds = new ArrayList();
      }

      if (this.skipIds.contains(id)) {
         return;
      }

      this.skipIds.add(id);
   }

   /**
    * Builds a type 4 timed effect that is tied to owner, skill and slot and lives for the given
    * number of seconds. The effect is shown only when the battle state's last result is true, but
    * its duration is returned either way.
    */
   public float addSkillEffect(int effectId, int kind, int targetId, Vector3 startPos, Vector3 endPos, int ownerId, int skillId, int slot, int seconds) {
      EffectManager.Effect effect = this.createEffect(effectId, kind, targetId, startPos, startPos, 0.0F, -1.0F);
      // With fadeIn true, the alpha starts at 0 and updateEffect raises it by 5 each frame, so it
      // reaches 255 after 51 frames.
      effect.startTimed(ownerId, skillId, slot, seconds, true);
      EffectManager.Effect.getPlayer(effect).setScale2(endPos);
      // The frame limit uses 15 frames per 100 ms of duration, the same ratio render uses to
      // advance frames. For a 2000 ms duration that gives 2000*15/100 - 5 = 295 frames, and with
      // looping on the animation cycles inside that limit.
      if (effectId == 17383) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F) - 5);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
      } else if (effectId == 17384) {
         // This overwrites the scale that was taken from endPos just above.
         EffectManager.Effect.getPlayer(effect).setScale2(new Vector3(8.0F, 1.0F, 8.0F));
      }

      // maxFrame uses a larger divisor than avatarIndex. For example, a 2000 ms duration gives
      // maxFrame 230 and avatarIndex 300. Once the effect is paused, updateEffect swaps the larger
      // avatarIndex in as the frame limit.
      if (effectId == 17390) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 130.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         // Setting the alpha to full here cancels the fade-in started by startTimed, because the
         // first updateEffect call adds 5, sees at least 255 and ends fading.
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
         EffectManager.Effect.getPlayer(effect).setScale2(new Vector3(1.75F, 1.0F, 1.75F));
      } else if (effectId == 17391) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 130.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
         EffectManager.Effect.getPlayer(effect).setScale2(new Vector3(1.75F, 1.0F, 1.75F));
      } else if (effectId == 17392) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 180.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
      } else if (effectId == 17393) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 130.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
      } else if (effectId == 17403) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 200.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
      } else if (effectId == 17506) {
         EffectManager.Effect.getPlayer(effect).setMaxFrame((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 200.0F));
         EffectManager.Effect.getPlayer(effect).setAvatarIndex((int)((float)EffectManager.Effect.getDuration(effect) * 15.0F / 100.0F));
         EffectManager.Effect.getPlayer(effect).setAlpha(255);
         EffectManager.Effect.getPlayer(effect).setLoopFlag(true);
      }

      if (BattleState.getInstance().getLastResult()) {
         this.effects.add(effect);
      }

      // The duration is returned even when the effect was not added, so callers cannot use it to
      // tell whether anything was shown.
      return effect.getTotalDuration();
   }

   public void addEffectFromData(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, float delayMs) {
      // Uses target id 0, and like every shorter form it passes no offset, no scale, a duration of
      // -1 and owner 0.
      this.addEffectFromDataAtLevel(skillInfo, startPos, endPos, 0, delayMs);
   }

   public void addEffectFromDataAtLevel(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, int targetId, float delayMs) {
      this.addEffectFromDataFull(skillInfo, startPos, endPos, (Vector3)null, (Vector3)null, targetId, delayMs, -1, 0);
   }

   public void playSkillEffect(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, int targetId, float delayMs) {
      // Same as addEffectFromDataAtLevel under another name.
      this.addEffectFromDataAtLevel(skillInfo, startPos, endPos, targetId, delayMs);
   }

   public void addEffectFromDataWithOffset(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, Vector3 offset, int targetId, float delayMs) {
      this.addEffectFromDataFull(skillInfo, startPos, endPos, offset, (Vector3)null, targetId, delayMs, -1, 0);
   }

   public void addEffectFromDataWithOffsets(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, Vector3 offset, Vector3 scale, int targetId, float delayMs) {
      this.addEffectFromDataFull(skillInfo, startPos, endPos, offset, scale, targetId, delayMs, -1, 0);
   }

   /**
    * Turns a skill's data into an effect. It does nothing for null data or when the battle state's
    * last result is false. The range value chooses the effect file, the offset value becomes the
    * effect's kind and the cost value becomes its targetId. Specific limit values override the
    * kind, the targetId or the effect id before the effect is built.
    */
   public void addEffectFromDataFull(CharacterStats skillInfo, Vector3 startPos, Vector3 endPos, Vector3 offset, Vector3 scale, int targetId, float delayMs, int durationMs, int ownerId) {
      if (skillInfo != null) {
         if (BattleState.getInstance().getLastResult()) {
            // A zero range value means the skill has no effect file of its own.
            int effectId = skillInfo.getRange();
            if (effectId == 0) {
               // skills without an effect file only get a placeholder entry
               if (skillInfo.getLimit() != 7025 && skillInfo.getLimit() != 7036 && skillInfo.getLimit() != 7084 && skillInfo.getLimit() != 7457 && skillInfo.getLimit() != 7133 && skillInfo.getLimit() != 7070) {
                  return;
               }

               // The placeholder gets targetId as its target, so that character is drawn at alpha
               // 127 until the delay ends.
               this.addEffectEntry(targetId, delayMs);
               return;
            }

            // The value in layer goes into the Effect's kind, which chooses how it moves, and the
            // value in kind goes into its targetId, which chooses how it turns.
            int layer = skillInfo.getOffset();
            int kind = skillInfo.getCost();
            if (skillInfo.getLimit() == 7054) {
               layer = 1;
            }

            if (skillInfo.getLimit() == 7072) {
               layer = 1;
            }

            if (skillInfo.getLimit() == 7023) {
               layer = 1;
            }

            if (skillInfo.getLimit() == 7505) {
               layer = 9;
            }

            if (skillInfo.getLimit() == 7021) {
               kind = 3;
            }

            if (skillInfo.getLimit() == 7073) {
               layer = 2;
            }

            if (skillInfo.getLimit() == 7041) {
               layer = 1;
            }

            if (skillInfo.getLimit() == 7056) {
               kind = 2;
            }

            if (skillInfo.getLimit() == 7103) {
               kind = 16;
            }

            if (skillInfo.getLimit() == 7075) {
               // The effect id is multiplied by the rarity, capped at 4. A range of 100 with
               // rarity 6 gives 400, and with rarity 2 gives 200.
               int level = skillInfo.getRarity();
               if (level > 4) {
                  level = 4;
               }

               effectId *= level;
            }

            if (skillInfo.getLimit() == 7087) {
               layer = 2;
               kind = 2;
            }

            if (skillInfo.getLimit() == 7081) {
               layer = 2;
            }

            if (skillInfo.getLimit() == 7506) {
               layer = 2;
               kind = 2;
            }

            if (skillInfo.getLimit() == 7265) {
               layer = 2;
            }

            // The caller's delay applies only when the battle state allows this limit value,
            // otherwise the effect starts at once.
            float startDelay = BattleState.getInstance().isActionAllowed(skillInfo.getLimit()) ? delayMs : 0.0F;

            EffectManager.Effect effect;
            // State 5 or 9, or limits 7058 and 7012, swap the two positions, so kinds that move or
            // turn between the ends run in the opposite direction.
            if (skillInfo.getState() != 5 && skillInfo.getState() != 9 && skillInfo.getLimit() != 7058) {
               if (skillInfo.getLimit() == 7012) {
                  effect = this.createEffect(effectId, layer, kind, endPos, startPos, startDelay, durationMs);
               } else {
                  effect = this.createEffect(effectId, layer, kind, startPos, endPos, startDelay, durationMs);
               }
            } else {
               effect = this.createEffect(effectId, layer, kind, endPos, startPos, startDelay, durationMs);
            }

            if (skillInfo.getLimit() == 7013) {
               // A scale of 3 makes elapsed time and frame speed run three times faster for this
               // effect.
               effect.setScale(3.0F);
               int weapon = PlayerActor.getInstance2().getWeaponType();
               if (weapon == 19 || weapon == 131) {
                  // Pushing elapsed back by 500 ms delays the start. At the tripled rate that
                  // delay lasts about 167 ms of real time.
                  effect.rewindElapsed(500.0F);
               }
            }

            if (offset != null) {
               EffectManager.Effect.getPlayer(effect).setDirection(offset);
            }

            if (scale != null) {
               // The scale is cloned so the caller can keep changing its vector without affecting
               // the effect.
               EffectManager.Effect.getPlayer(effect).setScale2(scale.clone());
            }

            // Only positive owner ids are stored; anything else keeps the constructor's 0.
            if (ownerId > 0) {
               effect.setOwnerId(ownerId);
            }

            this.effects.add(effect);
         }
      }
   }

   /**
    * Unlike addEffectFromDataFull, this neither checks for null data nor asks the battle state, so
    * null data throws. The offset value becomes the kind and the cost value the targetId.
    */
   public void addNamedEffectFromData(CharacterStats skillInfo, String path, Vector3 startPos, Vector3 endPos, float delayMs) {
      EffectManager.Effect effect = this.createEffectByFile(path, skillInfo.getOffset(), skillInfo.getCost(), startPos, endPos, delayMs, -1.0F);
      this.effects.add(effect);
   }

   /**
    * Turns each type 2 effect of this owner into a plain paused effect halfway through its
    * duration. From then on updateEffect fades it out instead of keeping it bound to the owner.
    */
   public void restartEffectsOfType(int ownerId) {
      for(int i = 0; i < this.effects.size(); ++i) {
         if (((EffectManager.Effect)this.effects.get(i)).getOwnerId() == ownerId && ((EffectManager.Effect)this.effects.get(i)).getType() == 2) {
            EffectManager.Effect effect = (EffectManager.Effect)this.effects.get(i);
            effect.setOwnerId(0);
            effect.setType(0);
            EffectManager.Effect.setPaused(effect, true);
            // Starting at half the duration, the paused fade begins near alpha 128 (255 - 127) and
            // reaches 0 when the duration ends, after which the effect is removed.
            EffectManager.Effect.setElapsed(effect, EffectManager.Effect.getDuration(effect) * 0.5F);
            // Because render adds the velocity to the scale, this shrinks the effect's y scale by
            // 1 per second while it fades.
            effect.setVelocity(new Vector3(0.0F, -1.0F, 0.0F));
         }
      }

   }

   /**
    * Passes targetId as the skill id to match and actionType as the slot. playSound chooses the
    * finish mode: true jumps to the end so the effect is removed next frame, and false restarts a
    * full fade-out.
    */
   public void onTargetChanged(int ownerId, int targetId, int actionType, boolean playSound) {
      for(int i = 0; i < this.effects.size(); ++i) {
         ((EffectManager.Effect)this.effects.get(i)).stopIfMatches(ownerId, targetId, actionType, playSound);
      }

   }

   /**
    * Removes every effect whose type is in types. An owner id of -1 acts as a wildcard, and any
    * other value must equal the effect's ownerId. An empty array removes nothing.
    */
   public void removeEffectsByType(int[] types, int ownerId) {
      for(int t = 0; t < types.length; ++t) {
         for(int i = 0; i < this.effects.size(); ++i) {
            if (types[t] == ((EffectManager.Effect)this.effects.get(i)).getType() && (ownerId == -1 || ownerId == ((EffectManager.Effect)this.effects.get(i)).getOwnerId())) {
               this.effects.remove(i);
               --i;
            }
         }
      }

   }

   /**
    * Empties all three lists and the attack effect cache, but leaves skipIds as they are.
    */
   public void clearAll() {
      while(this.effects.size() != 0) {
         this.effects.remove(0);
      }

      while(this.delayedEffects.size() != 0) {
         this.delayedEffects.remove(0);
      }

      while(this.pendingEffects.size() != 0) {
         this.pendingEffects.remove(0);
      }

      this.effectsById.clear();
      NativeGraphics.finalizeMbacALL();
   }

   // GameScene's per-frame calls and the short forms the characters and skills use.
   public void update() {
      // update must run before drawWorld in a frame so the effects drawn have already advanced and
      // finished ones are gone.
      this.updateAndRemoveFinished();
   }

   public void drawWorld() {
      this.renderEffects();
   }

   public void draw() {
      this.drawEffects();
   }

   public void release() {
      this.clearAll();
   }

   public float addEffect(int effectId, Vector3 position, Vector3 direction) {
      // Same as addSimpleEffect: kind 2 at the given position.
      return this.addSimpleEffect(effectId, position, direction);
   }


   // The names the server's packets are handled by.
   public float playEffect(int effectId, int kind, Vector3 position, Vector3 direction) {
      // Same as addEffectAtTarget with targetId 1.
      return this.addEffectAtTarget(effectId, kind, position, direction);
   }



   public void play(int effectId, int layer, int targetId, Vector3 startPos, Vector3 endPos, float delayMs) {
      // Same as addLayeredEffect, so layer becomes the effect's kind.
      this.addLayeredEffect(effectId, layer, targetId, startPos, endPos, delayMs);
   }







   public void renderEffects() {
      // The yaw must be refreshed before the loop, because render turns billboard effects to
      // cameraOffset.
      cameraOffset.y = CameraManager.getPrimaryRig().getAngles().y - 180.0F;

      for(int i = 0; i < this.effects.size(); ++i) {
         // In render mode 1 each effect goes to the render queue, which later calls onRender. In
         // any other mode the effect is drawn at once.
         if (GameConfig.renderMode == 1) {
            RenderQueue.getInstance().draw((RenderObject)this.effects.get(i));
         } else {
            ((EffectManager.Effect)this.effects.get(i)).render();
         }
      }

   }

   /**
    * Only type 4 effects draw anything here, and only while the debug condition in drawLabel
    * holds.
    */
   public void drawEffects() {
      for(int i = 0; i < this.effects.size(); ++i) {
         ((EffectManager.Effect)this.effects.get(i)).drawLabel();
      }

   }

   /**
    * Keeps one cached attack effect per owner, moves it to the owner's position and facing, and
    * switches its animation between an attack pose and an idle pose. Unlike the listed effects, it
    * is drawn here every call, so it is shown only while callers keep calling this.
    */
   public void updateAttackEffect(int ownerId, AvatarAnimator mbp, Vector3 position, Vector3 direction) {
      EffectManager.Effect effect = null;
      if (this.effectsById.containsKey(ownerId)) {
         effect = (EffectManager.Effect)this.effectsById.get(ownerId);
      }

      if (effect == null) {
         // Kind 1 places it at a copy of position, and targetId 16 turns it by the local player's
         // position y value at creation.
         effect = new EffectManager.Effect("effect_7492.d4d", 1, 16, position, position, 0.0F, -1.0F);
         this.effectsById.put(ownerId, effect);
      }

      // place the effect two units behind the facing direction
      position = position.clone();
      // Offsets the position 2 units opposite the facing yaw. A yaw of 0 moves z back by 2, and a
      // yaw of 90 moves x back by 2.
      position.x = (float)((double)position.x - Math.sin(Math.toRadians((double)direction.y)) * 2.0D);
      position.z = (float)((double)position.z - Math.cos(Math.toRadians((double)direction.y)) * 2.0D);
      effect.setPosition(position);
      effect.setDirection(direction);
      boolean isVisible = true;
      boolean looping = false;
      int boneCount = 2;
      int blendMode = 1;
      // During the attack motion the animation is set to bone 0, looping, with loop state 0.
      // Otherwise it uses bone 2, not looping, with loop state 1.
      if (mbp.motion == AvatarAnimator.MotionType.ATTACK.ordinal()) {
         looping = true;
         isVisible = true;
         boneCount = 0;
         blendMode = 0;
      }

      int orgCount = effect.getFrameCount();
      // While bone 0 is showing, changes wait until the player reports it has reached its end.
      // This stops a running bone 0 animation from being cut off.
      if (effect.getFrameCount() == 0) {
         isVisible = effect.isLooping();
      }

      if (isVisible) {
         // Despite their names, these calls set the player's bone count, its loop state, its loop
         // flag and its frame limit, in that order.
         effect.setRotationAngle(boneCount);
         effect.setAnimSpeed(blendMode);
         effect.setLooping(looping);
         effect.fitToFrames(boneCount);
         // Only a real change of bone resets the player to frame 0. Calling again with the same
         // bone lets the animation keep running.
         if (orgCount != boneCount) {
            effect.setBlendMode(0);
         }
      }

      effect.render();
   }

   /**
    * Only type 4 timed effects can match. The first match in list order gives a copy of its
    * animation position, and null is returned when nothing matches.
    */
   public Vector3 findEffectPosition(int ownerId, int skillId, int slot) {
      for(int i = 0; i < this.effects.size(); ++i) {
         EffectManager.Effect effect = (EffectManager.Effect)this.effects.get(i);
         if (effect.matchesKey(ownerId, skillId, slot)) {
            return EffectManager.Effect.getPlayer(effect).getInstance().clone();
         }
      }

      return null;
   }

   /**
    * Same match rule as findEffectPosition, but scanning from the end so the most recently added
    * match wins.
    */
   public Vector3 findLastEffectPosition(int ownerId, int skillId, int slot) {
      for(int i = this.effects.size() - 1; i >= 0; --i) {
         EffectManager.Effect effect = (EffectManager.Effect)this.effects.get(i);
         if (effect.matchesKey(ownerId, skillId, slot)) {
            return EffectManager.Effect.getPlayer(effect).getInstance().clone();
         }
      }

      return null;
   }

   public boolean containsSkipId(int id) {
      // Answers false until addSkipId has created the list.
      return this.skipIds == null ? false : this.skipIds.contains(id);
   }

   /**
    * A spawn request held in one of the two delay queues. It stores the id of the effect to spawn,
    * a copied position, the target id to resolve, and the milliseconds left before it fires.
    */
   private class DelayedEffect {
      private int effectId;
      private Vector3 position;
      private int targetId;
      private float delay;

      static boolean isExpired(EffectManager.DelayedEffect outer) {
         // Each call subtracts a frame's delta before testing, so calling this is not a pure
         // query.
         return outer.tick();
      }

      private boolean tick() {
         // The request fires once the remaining delay goes below zero. A delay of 0 fires on the
         // first frame with a positive delta.
         this.delay = (float)((double)this.delay - FrameTimer.getFrameDelta());
         return this.delay < 0.0F;
      }

      public int getEffectId() {
         return this.effectId;
      }

      public Vector3 getPosition() {
         return this.position;
      }

      public int getTargetId() {
         return this.targetId;
      }

      private DelayedEffect(int effectId, Vector3 position, int targetId, float delay) {
         this.effectId = effectId;
         // Copied component by component so the request does not share the caller's vector.
         this.position = new Vector3(position.x, position.y, position.z);
         this.targetId = targetId;
         this.delay = delay;
      }
   }

   /**
    * An animation loaded from a zip together with its timing. elapsed starts negative by the delay
    * and rises by the frame delta times scale. kind chooses whether the animation is fixed, bound
    * or moved between srcPos and destPos. targetId chooses how it is turned, and type 2 or 4 adds
    * owner-following or timed behaviour in updateEffect.
    */
   public static class Effect extends RenderObject {
      private int type;
      private int ownerId;
      private boolean paused;
      private int skillId;
      private int slot;
      /**
       * Remaining life in milliseconds for a type 4 effect, counted down in updateEffect and used
       * only for the label.
       */
      private float lifetimeMs;
      /**
       * Number of alpha steps for the paused fade. When it is not positive, 255 is used.
       */
      private int loopLength;
      /**
       * While true, a type 4 effect gains 5 alpha per update until it reaches 255.
       */
      private boolean fadingIn;
      /**
       * Speed multiplier applied both to elapsed time and to frame speed.
       */
      private float scale;
      private float duration;
      /**
       * Negative while the delay is still running. No drawing happens until it reaches 0.
       */
      private float elapsed;
      private int kind;
      private int targetId;
      private Vector3 srcPos;
      private Vector3 destPos;
      /**
       * Added to the animation scale, not the position, at this rate per second in render.
       */
      private Vector3 velocity;
      private MbacAnimation player;

      /**
       * The animation's length, as returned by loadMbacZip and multiplied by 100, becomes the
       * duration in milliseconds unless a positive durationMs overrides it. Placement follows
       * kind: 1 and 2 copy the start or end, and 9 binds the start vector. Facing follows
       * targetId.
       */
      public Effect(String path, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs) {
         this.type = 0;
         this.ownerId = 0;
         this.paused = false;
         this.skillId = -1;
         this.slot = -1;
         this.lifetimeMs = -1.0F;
         this.loopLength = -1;
         this.fadingIn = true;
         this.scale = 1.0F;
         this.player = new MbacAnimation();
         this.player.markDirty();
         // This one file is loaded with 1.0 as the last argument, where every other file uses 2.0.
         if (path.equals("effect_101.d4d")) {
            this.duration = this.player.loadMbacZip("effect.zip", path, 0, 1.0F) * 100.0F;
         } else {
            this.duration = this.player.loadMbacZip("effect.zip", path, 0, 2.0F) * 100.0F;
         }

         if (0.0F < durationMs) {
            this.duration = durationMs;
         }

         // A 300 ms delay starts elapsed at -300, which keeps the effect hidden and waiting until
         // 300 ms scaled by scale have passed.
         this.elapsed = -delayMs;
         this.kind = kind;
         this.targetId = targetId;
         this.srcPos = startPos;
         this.destPos = endPos;
         this.velocity = new Vector3(0.0F, 0.0F, 0.0F);
         // Kinds other than 1, 2 and 9 leave the player's position alone here. Kinds 3 and 4 set
         // it every frame in updateEffect.
         switch(this.kind) {
         case 1:
            this.player.copyPosition(this.srcPos.clone());
            break;
         case 2:
            Vector3 newPosition = endPos.clone();
            this.player.copyPosition(newPosition);
            break;
         case 9:
            this.player.bindPosition(this.srcPos);
            break;
         default:
         }

         if (this.targetId == 16) {
            // TargetId 16 turns the animation about y by the local player's position y value at
            // creation time.
            this.player.setDirection(new Vector3(0.0F, PlayerActor.getInstance2().getPosition().y, 0.0F));
         } else if (this.targetId == 10) {
            // The yaw is atan2 of the x and z differences from destPos to srcPos in degrees, plus
            // 180. TargetId 10 adds a further 180. For a difference of (0, 1) the angle is 0, so
            // the yaw is 180, and 360 for targetId 10.
            TouchPoint dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
            double dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
            player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D) + 180.0F, 0.0F));
         } else if (this.targetId == 11) {
            TouchPoint dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
            double dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
            player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D), 0.0F));
         }

      }

      /**
       * Same set-up as the other public constructor, except the zip name is chosen by the caller.
       * The one file named above always comes from effect.zip.
       */
      public Effect(String zipName, String path, int kind, int targetId, Vector3 startPos, Vector3 endPos, float delayMs, float durationMs) {
         this.type = 0;
         this.ownerId = 0;
         this.paused = false;
         this.skillId = -1;
         this.slot = -1;
         this.lifetimeMs = -1.0F;
         this.loopLength = -1;
         this.fadingIn = true;
         this.scale = 1.0F;
         this.player = new MbacAnimation();
         this.player.markDirty();
         if (path.equals("effect_101.d4d")) {
            this.duration = this.player.loadMbacZip("effect.zip", path, 0, 1.0F) * 100.0F;
         } else {
            this.duration = this.player.loadMbacZip(zipName, path, 0, 2.0F) * 100.0F;
         }

         if (0.0F < durationMs) {
            this.duration = durationMs;
         }

         this.elapsed = -delayMs;
         this.kind = kind;
         this.targetId = targetId;
         this.srcPos = startPos;
         this.destPos = endPos;
         this.velocity = new Vector3(0.0F, 0.0F, 0.0F);
         switch(this.kind) {
         case 1:
            this.player.copyPosition(this.srcPos.clone());
            break;
         case 2:
            Vector3 newPosition = endPos.clone();
            this.player.copyPosition(newPosition);
            break;
         case 9:
            this.player.bindPosition(this.srcPos);
            break;
         default:
         }

         if (this.targetId == 16) {
            this.player.setDirection(new Vector3(0.0F, PlayerActor.getInstance2().getPosition().y, 0.0F));
         } else if (this.targetId == 10) {
            TouchPoint dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
            double dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
            player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D) + 180.0F, 0.0F));
         } else if (this.targetId == 11) {
            TouchPoint dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
            double dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
            player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D), 0.0F));
         }

      }

      /**
       * A placeholder with no animation and zero duration. Every method that touches the player
       * checks for null, so it is never drawn.
       */
      private Effect(int targetId, float delayMs) {
         this.type = 0;
         this.ownerId = 0;
         this.paused = false;
         this.skillId = -1;
         this.slot = -1;
         this.lifetimeMs = -1.0F;
         this.loopLength = -1;
         this.fadingIn = true;
         this.scale = 1.0F;
         this.duration = 0.0F;
         this.elapsed = -delayMs;
         this.kind = -1;
         this.targetId = targetId;
         // destPos is set non-null so updateEffect does not treat the placeholder as already
         // finished.
         this.destPos = Vector3.ZERO;
      }

      public static EffectManager.Effect createPlaceholder(int targetId, float delayMs) {
         return new EffectManager.Effect(targetId, delayMs);
      }

      /**
       * Static accessors that give EffectManager access to an effect's private fields.
       */
      static MbacAnimation getPlayer(EffectManager.Effect outer) {
         return outer.player;
      }

      static float getDuration(EffectManager.Effect o2) {
         return o2.duration;
      }

      static int getOwnerId(EffectManager.Effect outer) {
         return outer.ownerId;
      }

      static int getSkillId(EffectManager.Effect outer) {
         return outer.skillId;
      }

      static void setPaused(EffectManager.Effect outer, boolean paused) {
         outer.paused = paused;
      }

      static void setElapsed(EffectManager.Effect o2, float elapsed) {
         o2.elapsed = elapsed;
      }

      /**
       * Only type 4 effects match, and owner, skill and slot must all be equal.
       */
      public boolean matchesKey(int ownerId, int skillId, int slot) {
         return this.getType() != 4 ? false : this.ownerId == ownerId && this.skillId == skillId && this.slot == slot;
      }

      /**
       * Sets the player's bone count; setPosition and the other setters below likewise do nothing
       * when there is no player.
       */
      public void setRotationAngle(int frame) {
         if (this.player == null) {
            return;
         }

         this.player.setBoneCount(frame);
      }

      public void setType(int type) {
         this.type = type;
      }

      public void setLooping(boolean looping) {
         if (this.player == null) {
            return;
         }

         this.player.setLoopFlag(looping);
      }

      public void setOwnerId(int ownerId) {
         this.ownerId = ownerId;
      }

      public void setScale(float scale) {
         this.scale = scale;
      }

      public void setPosition(Vector3 position) {
         if (this.player == null) {
            return;
         }

         this.player.copyPosition(position);
      }

      /**
       * Makes this a type 4 timed effect keyed by owner, skill and slot, with a lifetime used by
       * the label. When fading in, the alpha starts at 0.
       */
      public void startTimed(int ownerId, int skillId, int slot, int seconds, boolean fadeIn) {
         this.setType(4);
         this.ownerId = ownerId;
         this.skillId = skillId;
         this.slot = slot;
         // Seconds are turned into milliseconds before the multiply result is cast, so 5 becomes
         // 5000.0.
         this.lifetimeMs = (float)(seconds * 1000);
         this.fadingIn = fadeIn;
         if (fadeIn) {
            this.player.setAlpha(0);
         }

      }

      public void setAnimSpeed(int speed) {
         if (this.player == null) {
            return;
         }

         this.player.setLoopState(speed);
      }

      public void setDirection(Vector3 dir) {
         if (this.player == null) {
            return;
         }

         this.player.setDirection(dir);
      }

      public void setBlendMode(int blendMode) {
         if (this.player == null) {
            return;
         }

         this.player.setFrame(blendMode);
      }

      /**
       * Advances the effect by one frame and returns how much time is left. A negative value tells
       * the manager to remove it. Type 4 effects that are not paused, and type 2 effects, return
       * 1, so they last until they are paused, converted or removed from outside.
       */
      public float updateEffect() {
         // Lets a missing destination end the effect on its next update.
         if (this.destPos == null) {
            return -1.0F;
         }

         // With scale 3 and a 20 ms frame, elapsed grows by 60.
         this.elapsed = (float)((double)this.elapsed + FrameTimer.getFrameDelta() * (double)this.scale);
         if (this.elapsed < 0.0F) {
            // While the delay runs, the result stays positive, so the effect is kept even if its
            // duration is 0.
            return this.duration - this.elapsed;
         }

         try {
            // Placeholders keep making their target semi-transparent each frame after the delay.
            // With zero duration they return at most 0 and are removed on a later frame.
            if (this.kind == -1) {
               if (this.targetId == PlayerActor.getInstance2().getJobId()) {
                  PlayerActor.getInstance2().setAlpha(127);
               } else {
                  SceneObject so = VicinageManager.getInstance().getPlayer(this.targetId);
                  if (so != null) {
                     so.setAlpha(127);
                  }
               }
            } else if (this.kind == 3) {
               // move from the source towards the destination
               Vector3 pos = new Vector3(this.srcPos.x * (this.duration - this.elapsed) / this.duration + this.destPos.x * this.elapsed / this.duration, this.srcPos.y * (this.duration - this.elapsed) / this.duration + this.destPos.y * this.elapsed / this.duration, this.srcPos.z * (this.duration - this.elapsed) / this.duration + this.destPos.z * this.elapsed / this.duration);
               // This interpolates linearly. With duration 1000 and elapsed 250 the position is
               // 75% source and 25% destination, and after elapsed passes the duration it keeps
               // going beyond the destination until removal.
               this.transform = pos;
               this.player.copyPosition(pos);
            } else if (this.kind == 4) {
               // move from the destination towards the source
               Vector3 pos = new Vector3(this.srcPos.x * this.elapsed / this.duration + this.destPos.x * (this.duration - this.elapsed) / this.duration, this.srcPos.y * this.elapsed / this.duration + this.destPos.y * (this.duration - this.elapsed) / this.duration, this.srcPos.z * this.elapsed / this.duration + this.destPos.z * (this.duration - this.elapsed) / this.duration);
               // The mirror of kind 3. At elapsed 250 of 1000 the position is 75% destination and
               // 25% source.
               this.transform = pos;
               this.player.copyPosition(pos);
            }
         } catch (Exception e) {
            // A failure while moving or fading a target ends this effect instead of interrupting
            // the whole update pass.
            CrashReporter.report(e);
            return -1.0F;
         }

         // Timed effects fade in, watch their owner and count down their life. The movement above
         // has already run for them.
         if (this.getType() == 4 && !this.paused) {
            if (this.fadingIn) {
               this.player.addAlpha(5);
               if (this.player.getAlpha() >= 255) {
                  this.fadingIn = false;
               }
            }

            // For someone other than the local player, the effect is faded out when the owner
            // cannot be found in the guild invite list or has no extra data.
            if (this.ownerId != PlayerActor.getInstance2().getJobId()) {
               GuildMember mi = GuildInfo.getInstance().getInviteList().findSlot(this.ownerId);
               if (mi == null) {
                  // finish(false) restarts elapsed at 0 and pauses the effect, so from the next
                  // frame the paused branch fades it out over its full duration.
                  this.finish(false);
               } else if (!mi.hasExtra()) {
                  this.finish(false);
               }
            }

            // The lifetime stops at 0 and does not end the effect; it only hides the label.
            if (this.lifetimeMs > 0.0F) {
               this.lifetimeMs = (float)((double)this.lifetimeMs - FrameTimer.getFrameDelta());
            } else {
               this.lifetimeMs = 0.0F;
            }

            return 1.0F;
         }

         if (this.getType() == 2) {
            // Type 2 effects snap to the owner player's current position each frame. If the owner
            // is not nearby, they stay where they were.
            SceneObject so = VicinageManager.getInstance().getPlayer(this.getOwnerId());
            if (so != null) {
               this.srcPos = so.getInstance();
               this.destPos = so.getInstance();
               this.player.bindPosition(so.getInstance());
            }

            return 1.0F;
         }

         if (this.paused) {
            // Any positive loopLength replaces 255 as the number of alpha steps.
            int loopLength = this.loopLength > 0 ? this.loopLength : 255;
            if (this.player.getAvatarIndex() != 0) {
               // A stored avatar index becomes the frame limit once the effect is paused.
               this.player.setMaxFrame(this.player.getAvatarIndex());
            }

            // Alpha falls in step with progress. At elapsed 500 of 1000 it is 255 - 127 = 128, and
            // it reaches 0 as elapsed reaches the duration.
            int remain = loopLength - (int)(this.elapsed / this.duration * (float)loopLength);
            this.player.setAlpha(remain);
         }

         // This becomes negative once elapsed passes the duration, and that removes the effect.
         return this.duration - this.elapsed;
      }

      public float getElapsed() {
         return this.elapsed;
      }

      public float getTotalDuration() {
         return this.duration;
      }

      public void setVelocity(Vector3 velocity) {
         this.velocity = velocity;
      }

      @Override
      public void onRender(int index) {
         // Lets the render queue draw the effect after the base class handles the index.
         super.onRender(index);
         this.render();
      }

      @Override
      public boolean isShowing() {
         // Placeholders report not showing because they have no player.
         return this.player == null ? false : this.player.isShowing();
      }

      public void fitToFrames(int boneIndex) {
         if (this.player == null) {
            return;
         }

         // Multiplying and dividing by 100 leaves the count as it was for normal sizes. A bone
         // with 20 frames gives (20 - 1) * 15 = 285 as the limit.
         int frameCount = NativeGraphics.getMaxFrame(this.player.getObjectId(), boneIndex);
         frameCount *= 100;
         frameCount = frameCount / 100 - 1;
         this.player.setMaxFrame(frameCount * 15);
      }

      public void rewindElapsed(float ms) {
         this.elapsed -= ms;
      }

      /**
       * Both modes pause the effect. preserveProgress true jumps to the end so it is removed on
       * the next update, and false restarts it at 0 so the paused fade runs over the full
       * duration.
       */
      public void finish(boolean preserveProgress) {
         if (preserveProgress) {
            this.elapsed = this.duration;
            this.paused = true;
         } else {
            this.elapsed = 0.0F;
            this.paused = true;
         }
      }

      public void stopIfMatches(int ownerId, int skillId, int slot, boolean preserveProgress) {
         // Already paused effects are skipped, so a fade that has started is not restarted.
         if (this.ownerId == ownerId && this.skillId == skillId && this.slot == slot && !this.paused) {
            this.finish(preserveProgress);
         }

      }

      /**
       * Draws the current frame once the delay is over, inside its own matrix push and pop so that
       * transforms do not leak into later effects.
       */
      public void render() {
         if (this.elapsed >= 0.0F) {
            if (this.player != null) {
               GlTextRenderer.getGl().glPushMatrix();
               // At scale 1, a 20 ms frame gives a speed of 3.0, which is the same 15 per 100 ms
               // ratio used for frame limits.
               this.player.setFrameSpeed((float)(FrameTimer.getFrameDelta() * 15.0D / 100.0D) * this.scale);
               this.player.advanceLooping();
               Vector3 temp = this.velocity.clone();
               // A velocity of (0, -1, 0) over a 500 ms frame lowers the y scale by 0.5.
               temp.scale((float)FrameTimer.getFrameDelta() / 1000.0F);
               this.player.setScale2(this.player.getScale().add(temp));
               TouchPoint dvis;
               double dRotRadian;
               // TargetId 3 faces from destPos toward srcPos, 4 uses the reversed difference, and
               // 512 is 3 turned by a further 180 degrees. All of them are recomputed each frame
               // because kinds 3 and 4 and type 2 effects change the end points.
               if (this.targetId == 3) {
                  dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
                  dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
                  this.player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D), 0.0F));
               } else if (this.targetId == 4) {
                  dvis = new TouchPoint(this.destPos.x - this.srcPos.x, this.destPos.z - this.srcPos.z);
                  dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
                  this.player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D), 0.0F));
               } else if (this.targetId == 512) {
                  dvis = new TouchPoint(this.srcPos.x - this.destPos.x, this.srcPos.z - this.destPos.z);
                  dRotRadian = Math.atan2((double)dvis.x, (double)dvis.y);
                  this.player.setDirection(new Vector3(0.0F, (float)(dRotRadian * 180.0D / Math.PI + 180.0D) + 180.0F, 0.0F));
               }

               // Only the low four bits are tested, so 2, 18 and 34 all turn the animation to the
               // camera yaw.
               if ((this.targetId & 15) == 2) {
                  this.player.setDirection(EffectManager.cameraOffset);
                  this.player.drawFrame(false);
               } else {
                  this.player.drawFrame(false);
               }

               GlTextRenderer.getGl().glPopMatrix();
            }
         }
      }

      /**
       * Draws a debug label with the skill name, slot and whole seconds left over each running
       * timed effect. It shows only when ReportConfig's count is 1 and the player's scene is
       * ready.
       */
      public void drawLabel() {
         if (ReportConfig.getCount() == 1) {
            if (PlayerActor.getInstance2().isSceneReady()) {
               if (this.getType() == 4) {
                  if (!this.paused) {
                     // The seconds are truncated, so 1999 ms shows 1 and anything under 1000 ms
                     // hides the label.
                     int battleTime = (int)(this.lifetimeMs / 1000.0F);
                     if (battleTime > 0) {
                        String skillName = "";
                        GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 50);
                        Vector3 mp = this.srcPos;
                        // The label sits 3 units above the source position. Its screen y is
                        // subtracted from the screen height because the projected y and the text y
                        // count from opposite edges.
                        Vector3 pt = Geometry.project(new Vector3(mp.x, mp.y + 3.0F, mp.z));
                        CharacterStats skillInfo = NativeConnection.M0(this.skillId);
                        if (skillInfo != null) {
                           skillName = skillInfo.getName();
                        }

                        GlTextRenderer.drawTextCentered(skillName + " [" + this.slot + "] Time: " + battleTime, (int)pt.x, GlTextRenderer.getScreenHeight() - (int)pt.y);
                     }
                  }
               }
            }
         }
      }

      public int getFrameCount() {
         // Reports the player's bone count, which updateAttackEffect treats as the current bone,
         // or 0 when there is no player.
         return this.player == null ? 0 : this.player.getBoneCount();
      }

      public int getType() {
         return this.type;
      }

      public int getOwnerId() {
         return this.ownerId;
      }

      public boolean isLooping() {
         // Reports whether the player is at the end of its animation, not whether it loops.
         return this.player == null ? false : this.player.isAtEnd();
      }
   }
}
