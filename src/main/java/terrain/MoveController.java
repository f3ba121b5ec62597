/*
 * Drives a timed move effect. Each call to advance interpolates a position and scale between
 * target and start values over duration from startTime, places effectSprite there and steps its
 * frames. It asks the subclass's checkHit until that first succeeds, and on that hit mode 1 also
 * moves the player through commitMove. Callers set positions, scales, duration, startTime and
 * mode, then call setupSprites before stepping advance.
 */
package terrain;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleState;

import app.player.MbacAnimation;
import app.player.PlayerActor;
import geometry.Vector3;

public abstract class MoveController {
   protected MbacAnimation sprite = new MbacAnimation();
   protected MbacAnimation effectSprite = new MbacAnimation();
   protected Vector3 startPos = new Vector3();
   protected Vector3 targetPos = new Vector3();
   protected Vector3 currentPos = new Vector3();
   protected Vector3 baseScale = new Vector3();
   protected Vector3 targetScale = new Vector3();
   protected Vector3 currentScale = new Vector3();
   protected boolean hit = false;
   protected boolean active = false;
   private int mode = 0;
   private int angleOffset = 0;
   protected double startTime = 0.0;
   protected boolean finished = false;
   /**
    * Defaults to 2147483647, so without setDuration the effect stays active for that span after
    * startTime.
    */
   protected double duration = 2.147483647E9;

   public abstract boolean checkHit();

   /**
    * Only the effect sprite depends on active, which advance sets while elapsed lies inside the
    * time window.
    */
   public void tickEffect() {
      if (this.active) {
         this.effectSprite.update();
      }
   }

   public void tickSprite() {
      this.sprite.update();
   }

   /**
    * Records the player's job id, position and rotation with BattleState before changing them,
    * then sets the current position. It teleports the player to the point Vector3.fromAngle gives
    * for the facing turned by 180 degrees and angleOffset, and reports the new x and z to the
    * native layer.
    */
   public void commitMove() {
      BattleState.getInstance().putEffectPair(PlayerActor.getInstance2().getJobId(), PlayerActor.getInstance2().getPosition().clone(), PlayerActor.getInstance2().getRotation().clone());
      PlayerActor.getInstance2().setCurrentPos(this.currentPos.clone());
      Vector3 destination = Vector3.fromAngle(PlayerActor.getInstance2().getPosition().clone(), PlayerActor.getInstance2().getRotation().y - 180.0F, (float)this.angleOffset);
      PlayerActor.getInstance2().teleportTo(destination);
      NativeConnection.playerMove(PlayerActor.getInstance2().getPosition().x, PlayerActor.getInstance2().getPosition().z);
   }

   public void loadAltSprite(String resPath, String grfFile) {
      this.effectSprite.loadMbacZip(resPath, grfFile, 0, 4.0F);
   }

   public void loadSprite(String resPath, String grfFile) {
      this.sprite.loadMbacZip(resPath, grfFile, 0, 4.0F);
   }

   public void setupSprites() {
      this.sprite.copyPosition(this.startPos);
      // The resting sprite gets a y scale of 1 in every case, whatever baseScale.y holds.
      this.sprite.setScale2(new Vector3(this.baseScale.x, 1.0F, this.baseScale.z));
      this.effectSprite.copyPosition(this.targetPos);
      this.effectSprite.setScale2(this.targetScale);
   }

   /**
    * Returns true only on the call where checkHit first succeeds; the hit flag keeps later calls
    * from reporting or committing again.
    */
   public boolean advance(double timeStep, double elapsed) {
      if (this.startTime > elapsed) {
         this.active = false;
         return false;
      } else if (this.duration + this.startTime < elapsed) {
         this.active = false;
         this.finished = true;
         return false;
      } else {
         this.active = true;
         float delta = (float)(elapsed - this.startTime);
         float t = (float)this.duration;
         float progress = Math.min(delta / t, 1.0F);
         // Progress reaches exactly 1 at the final moment, so finished can also be set while still
         // active.
         if (progress == 1.0F) {
            this.finished = true;
         }

         // interpolate between target and start by progress
         (this.currentPos = this.startPos.clone()).subtract(this.targetPos).scale(progress).add(this.targetPos);
         (this.currentScale = this.baseScale.clone()).subtract(this.targetScale).scale(progress).add(this.targetScale);
         // currentPos = (start - target) * progress + target, so it begins at targetPos and ends
         // at startPos; start x 0, target x 10 and progress 0.25 give 7.5. Scale moves from
         // targetScale to baseScale the same way.
         this.effectSprite.copyPosition(this.currentPos);
         this.effectSprite.setScale2(this.currentScale);
         // The effect frame follows progress; maxFrame 20 at progress 0.5 shows frame 10.
         this.effectSprite.setFrame((float)this.effectSprite.getMaxFrame() * progress);
         if (!this.hit && this.checkHit()) {
            this.hit = true;
            if (this.mode == 1) {
               this.commitMove();
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public void resetSprite() {
      this.sprite.advanceLooping();
   }

   public boolean isFinished() {
      return this.finished;
   }

   public void setDuration(double seconds) {
      this.duration = seconds;
   }

   public void setEffect(double maxFrame) {
      this.effectSprite.setMaxFrame((int)maxFrame);
      this.effectSprite.setLoopState(1);
      this.effectSprite.setLoopFlag(Boolean.TRUE);
   }

   public void setStartTime(double seconds) {
      this.startTime = seconds;
   }

   public void setStartPos(Vector3 pos) {
      this.startPos.x = pos.x;
      this.startPos.y = pos.y;
      this.startPos.z = pos.z;
   }

   /**
    * y is fixed at 2 whatever the argument; setTargetScale does the same.
    */
   public void setBaseScale(float scale) {
      this.baseScale.x = scale;
      float yScale = 2.0F;
      this.baseScale.y = yScale;
      this.baseScale.z = scale;
   }

   public void setMode(int trackType, int angle) {
      this.mode = trackType;
      this.angleOffset = angle;
   }

   public void setTargetPos(Vector3 pos) {
      this.targetPos.x = pos.x;
      this.targetPos.y = pos.y;
      this.targetPos.z = pos.z;
   }

   public void setTargetScale(float scale) {
      this.targetScale.x = scale;
      float yScale = 2.0F;
      this.targetScale.y = yScale;
      this.targetScale.z = scale;
   }
}
