/*
 * Shows the field map screen and turns touches on it into map panning, route searches, a saved
 * draw-flag toggle and a back request. load must run first, because it reads the layout's frames
 * to fill the square map area and the text anchors that draw and handleMapTouch use. Each update
 * resets touchState and runs handleMapTouch. That method pans the map with the owning touch and,
 * on release, posts a route target to the background handler. update then checks the layout's hit
 * parts. onStop deletes the layout and has MapManager resize its markers.
 */
package app.ui2;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.renbetra.ScriptManager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.field.RouteFinder;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.Graphics;
import geometry.TouchPoint;

public class MapScreen extends BaseView {
   /**
    * Index of the touch slot that owns the map, or -1 when none does; the first DOWN inside the
    * map claims it and the owner's UP releases it.
    */
   private int activeTouchIndex = -1;
   /**
    * drawState is the frame handed to gotoFrame; requestedDrawState is what setDisplayMode asks
    * for, and syncDrawState copies it across.
    */
   private int drawState;
   private int requestedDrawState;
   /**
    * mapX, mapY and mapWidth describe a square map area in screen coordinates; mapWidth serves as
    * both its width and its height.
    */
   int mapX;
   int mapY;
   int mapWidth;
   /**
    * Four text anchors read from frame 2: entries 0 and 1 go together to drawWrappedTitle, 2 to
    * drawPositionText and 3 to drawTitle.
    */
   private int[][] labelPositions;
   private int[][] toggleTextPositions;
   static final String[] mapPaths = new String[]{"/ui/map.dat"};
   static final String[] partsPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};

   // What the touches of the last update asked: TOUCH_RETURN once the back button was pressed, on
   // which the island screens leave the map.
   public enum TouchState {
      TOUCH_NONE,
      TOUCH_RETURN
   }

   private TouchState touchState = TouchState.TOUCH_NONE;

   public TouchState getTouchState() {
      return this.touchState;
   }

   // The island screens show the map in another frame of its layout (3, or 5 with mapScreenMode).
   public void setDisplayMode(int mode) {
      this.requestedDrawState = mode;
      // The sync runs before gotoFrame so the layout jumps to the newly requested frame in the
      // same call.
      this.syncDrawState();
      NativeUImanager.gotoFrame(mapPaths[0], this.drawState);
   }

   @Override
   public void onStop() {
      NativeUImanager.deleteSsaFile(mapPaths[0]);
      MapManager.getInstance().resizeMarkers();
   }

   public void update() {
      // Reset on every update, so TOUCH_RETURN is reported for the one update in which the back
      // button went down.
      this.touchState = TouchState.TOUCH_NONE;
      // Map touches are handled first; an early return there only ends handleMapTouch, and the hit
      // parts below are still checked.
      this.handleMapTouch();
      int touchCount;
      // touchNames is read as name/state pairs, so the loop steps by two up to the returned count.
      if ((touchCount = NativeUImanager.updateTouchParts(mapPaths[0])) != 0) {
         for (int index = 0; index < touchCount; index += 2) {
            String partName = NativeUImanager.touchNames[index];
            String touchState = NativeUImanager.touchNames[index + 1];
            if (touchState.equals("DOWN")) {
               // The break means at most one hit part acts per update, and only on DOWN.
               if (partName.equals("map_hit0")) {
                  ISFramework.moveToPart(index);
                  boolean enabled = MapManager.mapDrawFlag();
                  MapManager.setMapDrawFlag(!enabled);
                  // Mode 0 is Context.MODE_PRIVATE; commit writes the value synchronously, so the
                  // choice survives a restart.
                  SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                  // enabled holds the old flag, so the stored value is the new one: a flag that
                  // was on is saved as 0.
                  if (enabled) {
                     editor.putInt("MAP_DRAW_FLAG", 0);
                  } else {
                     editor.putInt("MAP_DRAW_FLAG", 1);
                  }

                  editor.commit();
                  break;
               } else if (partName.equals("back_button_hit")) {
                  ISFramework.moveToPart(index);
                  this.touchState = TouchState.TOUCH_RETURN;
                  break;
               }
            }
         }
      }
   }

   public void draw() {
      NativeUImanager.drawSsaOne(mapPaths[0]);
      // Markers are refreshed after the layout is drawn, so they paint on top of it.
      MapManager.getInstance().updateMarkers();
      // The font height follows the screen: at 720 pixels high it is 30.
      Graphics.setFontSize(Graphics.getScreenHeight() / 24);
      Graphics.setTextColor(-1);
      MapManager.getInstance().drawWrappedTitle(this.labelPositions[0][0], this.labelPositions[0][1], this.labelPositions[1][0], this.labelPositions[1][1]);
      MapManager.getInstance().drawPositionText(this.labelPositions[2][0], this.labelPositions[2][1]);
      MapManager.getInstance().drawTitle(this.labelPositions[3][0], this.labelPositions[3][1]);
      // The toggle text names the state the next tap switches to.
      if (!MapManager.mapDrawFlag()) {
         String text = ISFramework.getString("map_on");
         Graphics.drawText(text, this.toggleTextPositions[0][0], this.toggleTextPositions[0][1]);
      } else {
         Graphics.setTextColor(-6515564);
         String text = ISFramework.getString("map_off");
         Graphics.drawText(text, this.toggleTextPositions[0][0], this.toggleTextPositions[0][1]);
      }
   }

   public void load() {
      String reportDir = ReportConfig.reportDir;
      NativeUImanager.loadSsaFileB(reportDir, mapPaths[0], partsPaths[0], 0.0F);
      NativeUImanager.AddBmpFile(reportDir, mapPaths[0], partsPaths[1]);
      this.labelPositions = new int[4][2];
      // Frame 1 holds the map_size part; its rectangle is read as left, top, right, bottom.
      NativeUImanager.gotoFrame(mapPaths[0], 1);
      int[] sizeRect = NativeUImanager.getPartsPosition(mapPaths[0], "map_size");
      this.mapY = sizeRect[1];
      // The side of the square is the part's height, centred across its width: for the part (100,
      // 50, 500, 350) the side is 300 and mapX is 100 + (400 - 300) / 2 = 150.
      this.mapWidth = sizeRect[3] - sizeRect[1];
      this.mapX = sizeRect[0] + (sizeRect[2] - sizeRect[0] - this.mapWidth) / 2;
      NativeUImanager.gotoFrame(mapPaths[0], 2);

      int index;
      for (index = 0; index < 4; index++) {
         int[] labelRect;
         // A map_centerN part reported at (0, 0) is taken as absent, and the map_strN part's
         // position is used instead.
         if ((labelRect = NativeUImanager.getPartsPosition(mapPaths[0], "map_center" + index))[0] == 0 && labelRect[1] == 0) {
            labelRect = NativeUImanager.getPartsPosition(mapPaths[0], "map_str" + index);
         }

         this.labelPositions[index][0] = labelRect[0];
         this.labelPositions[index][1] = labelRect[1];
      }

      this.toggleTextPositions = new int[1][2];
      int[] toggleRect = NativeUImanager.getPartsPosition(mapPaths[0], "map_str4");
      this.toggleTextPositions[0][0] = toggleRect[0];
      this.toggleTextPositions[0][1] = toggleRect[1];
      // Both states start equal, so syncDrawState changes nothing until setDisplayMode asks for
      // another frame.
      this.drawState = 1;
      this.requestedDrawState = 1;
      MapManager.getInstance().layoutMarkersAt(this.mapX, this.mapY, this.mapWidth, this.mapWidth);
   }

   public void syncDrawState() {
      if (this.drawState != this.requestedDrawState) {
         this.drawState = this.requestedDrawState;
      }
   }

   private void handleMapTouch() {
      // Map touches count only in touch mode 1 and only while no route search is running; up to 15
      // touch slots are scanned.
      if (GameConfig.touchMode == 1 && !RouteFinder.getInstance().isSearching()) {
         for (int touchIndex = 0; touchIndex < 15; touchIndex++) {
            TouchInput.TouchAction action;
            if ((action = TouchInput.getAction(touchIndex)) != TouchInput.TouchAction.NON) {
               TouchPoint point = new TouchPoint();
               point = TouchInput.getPoint(touchIndex);
               // Touches are shifted up by 15% of the screen height: at 720 pixels the offset is
               // -108, so a touch at y 500 is tested against the map as 392. The x test uses the
               // raw x.
               float offsetY = Graphics.getScreenHeight() * -0.15F;
               int touchX;
               if ((touchX = (int)point.x) >= this.mapX && touchX <= this.mapX + this.mapWidth) {
                  int touchY;
                  if ((touchY = (int)point.y) + offsetY >= this.mapY && touchY + offsetY <= this.mapY + this.mapWidth) {
                     // Every DOWN inside the map calls moveTo, but only the first one claims
                     // ownership.
                     if (action == TouchInput.TouchAction.DOWN) {
                        ISFramework.moveTo(touchX, touchY);
                        if (this.activeTouchIndex == -1) {
                           this.activeTouchIndex = touchIndex;
                        }
                     }

                     // Only the touch that started on the map drives it
                     if (touchIndex == this.activeTouchIndex) {
                        // The owner's shifted point becomes the map offset on every action. MOVE
                        // shows the centre and returns, which skips the setShowCenter(false) at
                        // the end.
                        MapManager.getInstance().setOffset(new TouchPoint(point.x, point.y + offsetY));
                        if (action == TouchInput.TouchAction.MOVE) {
                           MapManager.getInstance().setShowCenter(true);
                           return;
                        }

                        if (action == TouchInput.TouchAction.UP) {
                           // A release while the player cannot attack starts no route. The message
                           // is shown only when the body is not busy, and ownership is dropped in
                           // both cases.
                           if (!PlayerActor.getInstance2().canAttack()) {
                              if (!PlayerActor.getInstance2().body.isBusy()) {
                                 ChatLogView.getInstance()
                                    .addMessage(8, 0, ISFramework.getString("cant_use_auto_move_while_emotion"));
                              }

                              MapManager.getInstance().setShowCenter(false);
                              this.activeTouchIndex = -1;
                              return;
                           }

                           ISFramework.moveTo((int)point.x, (int)point.y);
                           ChatLogView.getInstance()
                              .addMessage(0, 0, ISFramework.getString("route_search_start"));
                           // The task reads the scaled offset when it runs on the background
                           // thread, not when it is posted. The speed is the sum of two script
                           // stats, and the route starts from the player's x and z.
                           ISFramework.getBackgroundHandler().post(new Runnable() {
                              @Override
                              public void run() {
                                 float speed = (float)ScriptManager.getInstance().getState().getStatAt(139)
                                    + ScriptManager.getInstance().getState().getStatAt(149);
                                 PlayerActor.getInstance2().getAttackPlan().setSpeed(speed);
                                 TouchPoint start = new TouchPoint(
                                    PlayerActor.getInstance2().getInstance().x, PlayerActor.getInstance2().getInstance().z
                                 );
                                 PlayerActor.getInstance2().getAttackPlan().setTarget(start, MapManager.getInstance().getScaledOffset());
                              }
                           });
                           MapManager.getInstance().setShowCenter(false);
                           this.activeTouchIndex = -1;
                           return;
                        }

                        // Any other action from the owner, such as DOWN, returns and leaves the
                        // centre display as it was.
                        return;
                     }
                  }
               }
            }
         }

         // Reached when no owning touch returned early, which hides the centre marker.
         MapManager.getInstance().setShowCenter(false);
      }
   }
}
