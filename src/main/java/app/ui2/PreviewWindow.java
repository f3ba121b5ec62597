/*
 * Previews a shop item on a copy of the player's avatar, drawn in 3D inside a UI layout with a
 * return button. The constructor loads the layout and computes the GL viewport, and init picks
 * what the copy shows and where the camera starts. Each frame, update turns touches into spin,
 * height and zoom, and draw clamps those values, renders the model and decays the spin. These
 * shared fields are first set by init, so it must run before draw or update. update returns true
 * when the return button is released, and release frees the layout.
 */
package app.ui2;

import android.opengl.GLU;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.player.AvatarAnimator;
import app.player.PlayerActor;
import app.skill.ItemKey;
import app.skill.ShopItem;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import geometry.TouchPoint;
import geometry.Vector3;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class PreviewWindow {

   Vector3 camera;

   /**
    * Rows from the preview table, searched by item id in init.
    */
   private Vector recipes = new Vector();

   /**
    * Two finger slots; the first one also holds the last drag position for one-finger moves.
    */
   private TouchPoint[] touchPoints;

   /**
    * Touch mode of the previous update, used to notice that a pinch has just ended.
    */
   private int prevState;

   /**
    * Set when a pinch ends and cleared once more than 100 of getCurrentTimeMs have passed; while
    * it is non-zero, one-finger drags do not move the camera.
    */
   private float lastTapTime;

   /**
    * Horizontal drags add to it, and any new touch or pinch zeroes it; draw clamps it to -0.25 to
    * 0.25 and decays it.
    */
   private float spinSpeed;

   /**
    * -1 means there is no baseline, so the first pinch frame gives zero change.
    */
   private float prevPinchDistSq;

   private float rotation;

   private Vector3 cameraTarget;

   private static final String[] partFiles;

   private ShopItem entry;

   private static final String[] backLabel;

   /**
    * Row 0 is the title part and row 1 the return button part.
    */
   private int[][] partPositions;

   private int[] viewport;

   AvatarAnimator previewRenderer;

   /**
    * Returns the first row whose item id matches, or null.
    */
   private ItemKey findRecipe(int itemId) {
      Iterator iterator = this.recipes.iterator();

      ItemKey recipe;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         recipe = (ItemKey)iterator.next();
      } while(recipe.getItemId() != itemId);

      return recipe;
   }

   // 1 when two or more fingers move on the preview area, else 0
   private int getTouchMode() {
      // touchNames holds name and action pairs, hence the step of two.
      int count = NativeUImanager.updateTouchParts("/ui/preview_window.dat");
      int moving = 0;

      for(int index = 0; index < count; index += 2) {
         String name = NativeUImanager.touchNames[index];
         if (NativeUImanager.touchNames[index + 1].equals("MOVE") && name.equals("preview_hit")) {
            ++moving;
         }
      }

      if (moving >= 2) {
         return 1;
      } else {
         return 0;
      }
   }

   /**
    * Reads the table from common.zip, passes it through XORConversion and decodes it as UTF-8.
    * Each line of exactly three comma-separated integers becomes an ItemKey, in column order. A
    * line that fails to parse is printed and skipped, and a missing or empty file, or a failure
    * before splitting, gives an empty list.
    */
   private Vector loadRecipes() {
      Vector result = new Vector();
      byte[] data = NativeUnzip.getZipedFile("common.zip", "common/preview/preview_head.bin");
      if (data != null && data.length != 0) {
         try {
            byte[] decoded = NativeConnection.XORConversion(data);
            String text = new String(decoded, "UTF-8");
            String[] lines = text.split("\n");
            int line = 0;

            while(true) {
               if (line >= lines.length) {
                  return result;
               }

               try {
                  String[] columns = lines[line].split(",");
                  if (columns.length == 3) {
                     result.add(new ItemKey(Integer.parseInt(columns[0]), Integer.parseInt(columns[1]), Integer.parseInt(columns[2])));
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               ++line;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return result;
         }
      } else {
         return result;
      }
   }

   public void release() {
      NativeUImanager.deleteSsaFile("/ui/preview_window.dat");
   }

   /**
    * Fills the screen with colour Integer.MIN_VALUE, then draws the layout, back label and item
    * name. It renders the model in the preview viewport with near plane 0.1, then restores the
    * near plane to 1.0 and the 2D ortho setup.
    */
   public void draw() {
      GlTextRenderer.drawColorRect(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight(), Integer.MIN_VALUE);
      NativeUImanager.drawSsaOne("/ui/preview_window.dat");
      GlTextRenderer.setTextColor(-1);
      String label = backLabel[0];
      int x = this.partPositions[1][0];
      int y = this.partPositions[1][1];
      GlTextRenderer.drawTextCentered(label, x, y);
      String title = this.entry.getShortName();
      x = this.partPositions[0][0];
      y = this.partPositions[0][1];
      GlTextRenderer.drawTextCentered(title, x, y);
      GlTextRenderer.nearPlane = 0.1F;
      if (ISFramework.hasDisplayCutout()) {
         GlTextRenderer.setupViewportPerspective(this.viewport);
      } else {
         GlTextRenderer.setupViewportRect(this.viewport);
         GlTextRenderer.setupPerspective();
      }

      // 5888 is GL_MODELVIEW, so the identity and gluLookAt below set the view transform.
      GlTextRenderer.getGl().glMatrixMode(5888);
      GlTextRenderer.getGl().glLoadIdentity();

      // keep the camera height between 0.5 and 2.5
      this.camera.y = Math.max(this.camera.y, 0.5F);
      this.camera.y = Math.min(this.camera.y, 2.5F);

      GL10 gl = GlTextRenderer.getGl();
      float eyeY = this.camera.y;
      float eyeZ = this.camera.z;
      // Eye and target share one height, so camera.y slides the view up or down rather than
      // tilting it.
      GLU.gluLookAt(gl, 0.0F, eyeY, eyeZ, 0.0F, eyeY, 0.0F, 0.0F, 1.0F, 0.0F);
      // The spin is clamped to -0.25 to 0.25 before use, so a fast flick turns no faster than
      // 0.25.
      float speed = Math.min(this.spinSpeed, 0.25F);
      this.spinSpeed = speed;
      speed = Math.max(speed, -0.25F);
      this.spinSpeed = speed;
      // cameraTarget.y drops each frame by spinSpeed times the frame delta, so the spin follows
      // elapsed time.
      Vector3 target = this.cameraTarget;
      float targetY = target.y;
      float spin = this.spinSpeed;
      double spinValue = (double)spin;
      double delta = FrameTimer.getFrameDelta();
      target.y = (float)((double)targetY - spinValue * delta);
      // A steady turn of 0.45 per unit of frame delta; a delta of 16 adds 7.2.
      this.rotation += (float)(FrameTimer.getFrameDelta() * 45.0D / 100.0D);
      this.previewRenderer.updateFrame();
      // 256 is GL_DEPTH_BUFFER_BIT: only depth is cleared, so the layout drawn above stays visible
      // behind the model.
      GlTextRenderer.getGl().glClear(256);
      if (!this.entry.isWeaponPart() && !this.entry.isMultiSlot()) {
         this.previewRenderer.renderWithoutEffectsItem(Vector3.ORIGIN, this.cameraTarget, Vector3.UP, -1, this.rotation, 1);
      } else {
         this.previewRenderer.renderWithoutEffects(Vector3.ORIGIN, this.cameraTarget, Vector3.UP, -1, this.rotation);
      }

      GlTextRenderer.nearPlane = 1.0F;
      // Each frame keeps 98 percent of the spin, so about half is left after 35 frames.
      this.spinSpeed *= 0.98F;
      GlTextRenderer.refreshLayout();
      GlTextRenderer.setupOrtho2D();
   }

   /**
    * Resets the camera to height 1.1 and distance 3.5 and clears the touch and spin state, then
    * changes one part of the avatar copy for the item. Each branch returns, so only the first
    * match applies.
    */
   public void init(ShopItem item) {
      this.entry = item;
      this.recipes = this.loadRecipes();
      this.previewRenderer = PlayerActor.getInstance2().body.copy();
      this.previewRenderer.copyItemsFrom(PlayerActor.getInstance2().body);
      this.camera = new Vector3(0.0F, 1.1F, 3.5F);
      this.touchPoints = new TouchPoint[2];

      // -9999999 marks a touch point that has not been set yet
      for(int index = 0; index < 2; ++index) {
         this.touchPoints[index] = new TouchPoint(-9999999.0F, -9999999.0F);
      }

      this.prevState = 0;
      this.lastTapTime = 0.0F;
      this.cameraTarget = new Vector3(0.0F, 0.0F, 0.0F);
      this.spinSpeed = 0.0F;
      // For categories 1 and 10 the recipe is looked up; without one the default preview is kept.
      if (this.entry.getCategory() == 1 || this.entry.getCategory() == 10) {
         ItemKey recipe = this.findRecipe(this.entry.getItemId());
         if (recipe == null) {
            return;
         }

         // Recipe kinds 0 to 2 raise the camera to 2.0 and move it to the nearest zoom, 1.25.
         if (recipe.getKind() == 0 || recipe.getKind() == 1 || recipe.getKind() == 2) {
            this.camera.y = 2.0F;
            this.camera.z = 1.25F;
         }

         if (recipe.isKindZero()) {
            this.previewRenderer.setDressId(recipe.getSubKind());
            return;
         }

         if (recipe.isKindOne()) {
            this.previewRenderer.setFaceVariant(recipe.getSubKind());
            return;
         }

         if (recipe.isKindTwo()) {
            this.previewRenderer.setHairStyle(recipe.getSubKind());
            return;
         }

         if (recipe.isKindThree()) {
            this.previewRenderer.setBodyItem(recipe.getSubKind());
            return;
         }

         if (recipe.isKindFour()) {
            this.previewRenderer.setWeaponItem(recipe.getSubKind());
            return;
         }
      } else {
         // Other categories use the item id itself; an item that matches no check keeps the copied
         // look.
         if (this.entry.isBasicBody()) {
            this.previewRenderer.setBodyItem(this.entry.getItemId());
            return;
         }

         if (this.entry.isAdditionalEquip()) {
            this.previewRenderer.setWeaponItem(this.entry.getItemId());
            return;
         }

         if (this.entry.isWeaponPart() || this.entry.isMultiSlot()) {
            this.previewRenderer.setHeadItem(this.entry.getItemId());
            return;
         }
      }

   }

   /**
    * Returns true when the return button is released this frame.
    */
   public boolean update() {
      int touchMode = this.getTouchMode();
      if (touchMode == 0) {
         // The clear check runs before the new stamp is set. The pause therefore lasts from the
         // end of the pinch until more than 100 has passed, and meanwhile the remaining finger
         // only refreshes its stored position.
         float tapTime = this.lastTapTime;
         if ((float)FrameTimer.getCurrentTimeMs() - tapTime > 100.0F) {
            this.lastTapTime = 0.0F;
         }

         if (this.prevState == 1) {
            this.lastTapTime = (float)FrameTimer.getCurrentTimeMs();
         }

         // -1 makes the next pinch take a fresh baseline.
         this.prevPinchDistSq = -1.0F;
      } else if (touchMode == 1) {
         this.spinSpeed = 0.0F;
      }

      boolean closed = false;
      int count = NativeUImanager.updateTouchParts("/ui/preview_window.dat");
      int pointCount = 0;

      int next;
      for(int index = 0; index < count; index = next) {
         String name = NativeUImanager.touchNames[index];
         next = index + 1;
         // touchPositions holds x at the name's index and y at the next one.
         if (NativeUImanager.touchNames[next].equals("DOWN")) {
            if (name.equals("preview_hit")) {
               // Only two fingers are stored, but any DOWN on the preview stops the spin.
               if (pointCount < 2) {
                  this.touchPoints[pointCount].x = (float)NativeUImanager.touchPositions[index];
                  this.touchPoints[pointCount].y = (float)NativeUImanager.touchPositions[next];
                  ++pointCount;
               }

               this.spinSpeed = 0.0F;
            }
         } else if (NativeUImanager.touchNames[next].equals("MOVE")) {
            if (name.equals("preview_hit")) {
               if (touchMode == 0) {
                  TouchPoint first = this.touchPoints[0];
                  float lastX = first.x;
                  // A one-finger drag counts only once a first position exists and no post-pinch
                  // pause is running. Vertical motion over the viewport height, times 0.8, changes
                  // the height, and horizontal motion over the viewport width adds spin. Example:
                  // with a viewport of 500 by 400 and a finger moving from (300, 300) to (250,
                  // 200), height falls by 100 / 400 * 0.8 = 0.2 and spin rises by 50 / 500 = 0.1.
                  if (lastX != -9999999.0F && this.lastTapTime == 0.0F) {
                     Vector3 cam = this.camera;
                     float camY = cam.y;
                     float lastY = first.y;
                     float touchY = (float)NativeUImanager.touchPositions[next];
                     cam.y = camY - (lastY - touchY) / (float)this.viewport[3] * 0.8F;
                     this.spinSpeed += (lastX - (float)NativeUImanager.touchPositions[index]) / (float)this.viewport[2];
                  }

                  // The position is refreshed even when the move was ignored, so the next move is
                  // measured from here.
                  first.x = (float)NativeUImanager.touchPositions[index];
                  first.y = (float)NativeUImanager.touchPositions[next];
               } else if (touchMode == 1 && pointCount < 2) {
                  this.touchPoints[pointCount].x = (float)NativeUImanager.touchPositions[index];
                  this.touchPoints[pointCount].y = (float)NativeUImanager.touchPositions[next];
                  ++pointCount;
               }
            }
         } else if (NativeUImanager.touchNames[next].equals("UP") && name.equals("return_button_hit")) {
            ISFramework.moveToPart(index);
            closed = true;
         }
      }

      // pinch zoom with two fingers
      if (touchMode == 1 && this.touchPoints[0].x != -9999999.0F && this.touchPoints[1].x != -9999999.0F) {
         float dx = this.touchPoints[1].x - this.touchPoints[0].x;
         float dy = this.touchPoints[1].y - this.touchPoints[0].y;
         float distSq = dx * dx + dy * dy;
         if (this.prevPinchDistSq < 0.0F) {
            this.prevPinchDistSq = distSq;
         }

         // Spreading the fingers lowers z, bringing the eye closer. From 200 to 300 pixels apart,
         // the squared distance goes from 40000 to 90000, so z falls by 50000 / 65536, about 0.76,
         // before the clamp to 1.25 to 3.5.
         float change = this.prevPinchDistSq - distSq;
         Vector3 cam = this.camera;
         cam.z += change / 65536.0F;
         float zoom = Math.max(this.camera.z, 1.25F);
         cam = this.camera;
         zoom = Math.min(zoom, 3.5F);
         cam.z = zoom;
         this.prevPinchDistSq = distSq;
      }

      this.prevState = touchMode;
      return closed;
   }

   static {
      partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/parts02.dat"};
      backLabel = new String[]{ISFramework.getString("back")};
   }

   public PreviewWindow() {
      this.partPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 4});
      this.viewport = new int[4];
      String dir = ReportConfig.reportDir;
      NativeUImanager.loadSsaFileB(dir, "/ui/preview_window.dat", partFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(dir, "/ui/preview_window.dat", partFiles[1]);
      NativeUImanager.AddBmpFile(dir, "/ui/preview_window.dat", partFiles[2]);
      NativeUImanager.gotoFrame("/ui/preview_window.dat", 1);
      this.partPositions[0] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "title_center");
      this.partPositions[1] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "return_button_center");
      int[] area = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "preview_viewport");
      // viewport as x, y from the bottom of the screen, width, height
      this.viewport[0] = area[0];
      // With a screen height of 720 and a bottom edge of 500, y is 220.
      this.viewport[1] = GlTextRenderer.getScreenHeight() - area[3];
      this.viewport[2] = area[2] - area[0];
      this.viewport[3] = area[3] - area[1];
   }
}
