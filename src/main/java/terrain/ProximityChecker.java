/*
 * Reports a hit when the player's x/z position lies strictly inside a circle around the
 * interpolated position, with the current x scale as radius; height is ignored.
 */
package terrain;

import app.player.PlayerActor;
import geometry.Vector3;

public class ProximityChecker extends MoveController {
   @Override
   public boolean checkHit() {
      Vector3 target = PlayerActor.getInstance2().getPosition();
      Vector3 cur = this.currentPos;
      float dx = cur.x - target.x;
      Vector3 pos = this.currentPos;
      float dz = pos.z - target.z;
      float radius = this.currentScale.x;
      return dx * dx + dz * dz < radius * radius;
   }
}
