/*
 * Runs a pet-house scene with one pet at a time. It loads a house model and a grid map (heights
 * plus flagged rectangles) from a zip, picks the pet, and moves it with a state machine. Each
 * frame, update() runs the daytime wander or the night walk to the house centre, then
 * updateStateTransitions, then copies nextState into state. Public methods request changes by
 * writing nextState. Walking goes through computePathMap: it spreads decreasing values from the
 * pet's cell, traces back from targetPos into passMap, and moveToPosition consumes that map.
 * reset() must run before update, render, pause or handleDialog, since it creates the dialog and
 * the Random.
 */
package app.pet;

import android.opengl.GLES10;
import android.os.SystemClock;
import android.util.Log;

import app.config.FrameTimer;
import app.config.ReportConfig;

import app.island.CameraControl;
import app.island.IslandManager2;
import app.island.IslandPet;
import app.island.MapObjectBase;

import app.player.MbacAnimation;

import app.skill.ItemCategory;

import app.ui.EffectManager2;
import app.ui.FloatingText;
import app.ui.ScreenFade;

import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import game.battle.BattleCharacter;

import geometry.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PetHouse {
   /**
    * Created eagerly when the class loads; the private constructor makes getInstance the only way
    * to reach it.
    */
   private static PetHouse INSTANCE = new PetHouse();
   private MapObjectBase playerState;
   /**
    * Committed state, which update() only copies from nextState at its very end. The values used
    * in this class are -1, 0, 10, 11, 20, 30-31, 40-42, 50-53, 60-62, 100 and 101.
    */
   private int state = -1;
   private int nextState = -1;
   private int mapWidth;
   private int mapHeight;
   private IslandPet houseModel = null;
   /**
    * Indexed [z][x] and filled row by row in loadMapData. getHeight reads each byte as unsigned
    * and scales it.
    */
   private byte[][] heightMap = null;
   private Vector3 entrance = new Vector3();
   /**
    * Centre of the last rectangle whose flags include bit 8. It stays null if no such rectangle
    * was loaded.
    */
   private Vector3 houseCenter;
   private PetActor pet = null;
   /**
    * Replaced by every computePathMap. Only the cells on the traced route get nonzero entries,
    * each holding its flood value.
    */
   private byte[][] passMap = null;
   private boolean active = false;
   private int routeCount = 0;
   private int[] routeFlags = null;
   /**
    * One row per rectangle, holding [x, z, width, depth] as read from the map file.
    */
   private float[][] routeRects = null;
   /**
    * Uptime in milliseconds of the last wander decision. Zero makes the next updateRandomWalk
    * decide at once, because 0 + 6000 is already in the past.
    */
   private long lastTickTime = 0L;
   private boolean pendingSwitch = false;
   private Random random;
   PetHouse.PetRoutePoint[] routes = null;
   /**
    * Scratch list written by collectNeighbors. Codes 0-8 form a 3x3 grid in row order: 0 is -x -z,
    * 4 is no move, 8 is +x +z.
    */
   byte[] directions = new byte[9];
   /**
    * Frames left on currentDirection before chooseRandomDirection picks again.
    */
   int moveTimer = 0;
   int currentDirection = 0;
   /**
    * Reused by findPetsInHouse and returned by it directly, so each call replaces what an earlier
    * caller received.
    */
   private final List pendingList = Collections.synchronizedList(new ArrayList());
   private Vector3 homePos;
   private Vector3 targetPos;
   private Vector3 clickPos;
   /**
    * Index into routes, or 10 to mean free wandering with no route selected.
    */
   private int routeIndex;
   private float cooldownLeft;
   private DialogWidget dialog;
   private boolean isSpecialMap;
   /**
    * Milliseconds left before pollConnection gives up. It is zero or negative when no wait is
    * running.
    */
   private int waitTimeout = 0;

   private PetHouse() {
   }

   /**
    * File layout: a skipped int, width and height bytes, then width*height height bytes. Next
    * comes a count byte, where 255 means no rectangles. Each rectangle is an int of flags plus
    * four bytes, and a closing 255 byte must follow. Returns -1 when the entry is absent or the
    * closing byte differs. An IOException is only logged and still returns 0.
    */
   private int loadMapData(String zipPath, String entryName) {
      byte[] data = NativeUnzip.getZipedFile(zipPath, entryName);
      if (data == null) {
         return -1;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(byteStream);

         try {
            input.readInt();
            this.mapWidth = input.readByte();
            this.mapHeight = input.readByte();
            // Example: a 20x16 map puts home at (10, 0, 14) and the entrance at (10, 0, 8), by
            // integer division.
            this.homePos = new Vector3((float)(this.mapWidth / 2), 0.0F, (float)(this.mapHeight - 2));
            this.entrance = new Vector3((float)(this.mapWidth / 2), 0.0F, (float)(this.mapHeight / 2));
            this.heightMap = (byte[][])((byte[][])Array.newInstance(Byte.TYPE, this.mapHeight, this.mapWidth));

            for(int row = 0; row < this.mapHeight; ++row) {
               for(int col = 0; col < this.mapWidth; ++col) {
                  this.heightMap[row][col] = input.readByte();
               }
            }

            // Masked so that the byte reads 0-255 and can be compared with the 255 marker.
            int count = input.readByte() & 255;
            if (count != 255) {
               this.routeCount = count;
               this.routeFlags = new int[count];
               this.routeRects = (float[][])((float[][])Array.newInstance(Float.TYPE, count, 4));

               for(int idx = 0; idx < this.routeCount; ++idx) {
                  this.routeFlags[idx] = input.readInt();
                  this.routeRects[idx][0] = (float)input.readByte();
                  this.routeRects[idx][1] = (float)input.readByte();
                  this.routeRects[idx][2] = (float)input.readByte();
                  this.routeRects[idx][3] = (float)input.readByte();
                  if ((this.routeFlags[idx] & 8) != 0) {
                     // Example: a rectangle (4, 6, 2, 2) gives a centre of (5, 0, 7).
                     float centerX = this.routeRects[idx][0] + this.routeRects[idx][2] / 2.0F;
                     float centerZ = this.routeRects[idx][1] + this.routeRects[idx][3] / 2.0F;
                     this.houseCenter = new Vector3(centerX, 0.0F, centerZ);
                  }
               }

               // Must follow the loop, since buildRoutes reads routeFlags and routeRects for all
               // routeCount entries.
               this.buildRoutes();
               if ((input.readByte() & 255) != 255) {
                  Log.i("TEST", "ペット小屋管理クラス:情報に誤りがあります。");
                  return -1;
               }
            }
         } catch (IOException e) {
            Log.i("TEST", "ペット小屋管理クラス:バイナリから情報取得失敗!");
            e.printStackTrace();
         }

         return 0;
      }
   }

   /**
    * loadAnimation returning 65535 counts as failure and leaves houseModel unchanged. Otherwise
    * the model is scaled by 9, placed at the origin, tagged with the item's cost, type and name,
    * and becomes houseModel.
    */
   private int loadHouseModel(int itemId, int variant, int packId, int modelId, String zipPath, String modelPath, String motionPath, String texturePath) {
      IslandPet model = new IslandPet();
      if (model.loadAnimation(zipPath, modelPath, motionPath, texturePath) == 65535) {
         Log.e("TEST", "ペット小屋モデル読み込み失敗@LoadHouseModel");
         return -1;
      } else {
         model.setScale(9.0F);
         model.setPosition(new Vector3());
         model.setIndex(itemId);
         model.setVariant(variant);
         model.setSlot(itemId);
         ItemCategory item = NativeConnection.getItemData(itemId);
         model.setCost(item.cost);
         model.setMode(item.type);
         model.setLevel(modelId);
         model.setColorIndex(packId);
         model.setLabel(item.name);
         model.setState(0);
         model.setSubState(0);
         this.houseModel = model;
         return 0;
      }
   }

   private int attachPetByUuid(int uuid) {
      // Zero means no pet is assigned. It returns 1 without searching.
      if (uuid == 0) {
         return 1;
      } else {
         ConcurrentHashMap petMap = PetManager.getInstance().getPetMap();
         // Locks the shared map while scanning. The first pet that has flag bit 2 and a matching
         // island index is taken and placed at the entrance.
         synchronized(petMap) {
            Iterator iterator = petMap.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               PetActor candidate = (PetActor)entry.getValue();
               if ((candidate.getFlags() & 2) != 0 && candidate.getIslandIndex() == uuid) {
                  this.pet = candidate;
                  candidate.setPosition(this.entrance);
                  return 0;
               }
            }
         }

         // The toast appears only when the release mode reports 1. Failure returns -1 either way.
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("ペットを発見できませんでした。uuid=" + uuid);
         }

         return -1;
      }
   }

   /**
    * Moves by step along x and/or z for the given 3x3 code and sets the facing angle. Code 4 and
    * unknown codes leave the position alone. Example: code 5, step 0.1 from (3.0, y, 4.0) gives
    * (3.1, getHeight(3, 4), 4.0) facing 90.
    */
   private void movePetDirection(int direction, float step) {
      Vector3 pos = this.pet.getPosition();
      switch(direction) {
      case 0:
         this.pet.setPosition(new Vector3(pos.x - step, pos.y, pos.z - step));
         this.pet.setDirectionAngle(225.0F);
         break;
      case 1:
         this.pet.setPosition(new Vector3(pos.x, pos.y, pos.z - step));
         this.pet.setDirectionAngle(180.0F);
         break;
      case 2:
         this.pet.setPosition(new Vector3(pos.x + step, pos.y, pos.z - step));
         this.pet.setDirectionAngle(135.0F);
         break;
      case 3:
         this.pet.setPosition(new Vector3(pos.x - step, pos.y, pos.z));
         this.pet.setDirectionAngle(270.0F);
         break;
      case 4:
      default:
         break;
      case 5:
         this.pet.setPosition(new Vector3(pos.x + step, pos.y, pos.z));
         this.pet.setDirectionAngle(90.0F);
         break;
      case 6:
         this.pet.setPosition(new Vector3(pos.x - step, pos.y, pos.z + step));
         this.pet.setDirectionAngle(315.0F);
         break;
      case 7:
         this.pet.setPosition(new Vector3(pos.x, pos.y, pos.z + step));
         this.pet.setDirectionAngle(0.0F);
         break;
      case 8:
         this.pet.setPosition(new Vector3(pos.x + step, pos.y, pos.z + step));
         this.pet.setDirectionAngle(45.0F);
      }

      pos = this.pet.getPosition();
      float x = pos.x;
      float z = pos.z;
      // Re-sampling height from the truncated cell keeps the pet on the terrain after every step.
      float y = this.getHeight((int)x, (int)z);
      this.pet.setPosition(new Vector3(x, y, z));
   }

   /**
    * A speed of 0 only switches the house animation to state 0. Any other speed switches it to 1,
    * sets the motion index as the sprite's bone count and turns looping on.
    */
   private void playMotion(int motion, float speed) {
      if (speed == 0.0F) {
         this.houseModel.setAnimState(0);
      } else {
         this.houseModel.setAnimState(1);
         MbacAnimation sprite = this.houseModel.getSprite();
         sprite.setBoneCount(motion);
         sprite.setFrameSpeed(speed);
         sprite.setLoopState(1);
      }
   }

   /**
    * Keeps only rectangles with flag bit 1, in file order, each positioned at its centre. Heading
    * comes from the first of bits 256, 512, 1024 and 2048 that is set (180, 0, 270, 90), otherwise
    * 0. Bit 8192 wins over 4096 for the motion. A point with neither keeps motionType 0 and action
    * -1.
    */
   private void buildRoutes() {
      PetHouse.PetRoutePoint[] points = new PetHouse.PetRoutePoint[this.routeCount];
      this.routes = new PetHouse.PetRoutePoint[this.routeCount];
      int found = 0;

      for(int idx = 0; idx < this.routeCount; ++idx) {
         if ((this.routeFlags[idx] & 1) != 0) {
            points[found] = this.new PetRoutePoint();
            points[found].index = idx;
            points[found].isHidden = (this.routeFlags[idx] & 2) != 0;
            points[found].isBlocked = (this.routeFlags[idx] & 4) != 0;
            points[found].position = new Vector3(this.routeRects[idx][0] + this.routeRects[idx][2] / 2.0F, 0.0F, this.routeRects[idx][1] + this.routeRects[idx][3] / 2.0F);
            if ((this.routeFlags[idx] & 256) != 0) {
               points[found].heading = 180;
            } else if ((this.routeFlags[idx] & 512) != 0) {
               points[found].heading = 0;
            } else if ((this.routeFlags[idx] & 1024) != 0) {
               points[found].heading = 270;
            } else if ((this.routeFlags[idx] & 2048) != 0) {
               points[found].heading = 90;
            }

            if ((this.routeFlags[idx] & 8192) != 0) {
               points[found].motionType = 0;
               points[found].state = 0;
               points[found].action = BattleCharacter.Action.ATTACK.ordinal();
            } else if ((this.routeFlags[idx] & 4096) != 0) {
               points[found].motionType = 1;
               points[found].state = 1;
               points[found].action = BattleCharacter.Action.WALK.ordinal();
            }

            ++found;
         }
      }

      // Compacted to exactly the matching entries, so routes.length can be smaller than
      // routeCount.
      this.routes = new PetHouse.PetRoutePoint[found];

      for(int idx = 0; idx < found; ++idx) {
         this.routes[idx] = points[idx];
      }

   }

   /**
    * Beyond the action, this resets speed to 0, mode to 1 and alpha to 255.
    */
   private void setPetAction(int action) {
      this.pet.setAction(action);
      this.pet.setSpeed(0);
      this.pet.setMode(1);
      this.pet.setAlpha(255);
   }

   /**
    * Night behaviour. It runs only when updateCurrentState did not claim the frame and no state
    * change is pending. beginHouseIdle plans the walk to houseCenter once, then state 30 follows
    * passMap and 31 holds the sleeping pose. updateStateChange runs on every call.
    */
   private void updateRouteState() {
      if (!this.updateCurrentState() && this.nextState == this.state) {
         this.beginHouseIdle();
         switch(this.state) {
         case 30:
            if (this.pet.moveToPosition(this.targetPos.x, this.targetPos.z, this.passMap)) {
               this.nextState = 31;
            }
            break;
         case 31:
            this.pet.setAction(2);
            this.pet.setMode(1);
            this.pet.markSkipUpdate();
            this.pet.setDirectionAngle(180.0F);
            // Six floating texts in three offset pairs of growing size. They spawn only when no
            // effects are active, so a new set starts after the previous one ends. Leaving state
            // 31 clears them in updateStateTransitions.
            if (EffectManager2.getInstance().getActiveCount() == 0) {
               (new FloatingText(this.houseCenter, "Z", -1, 11)).moveTo(-10, -41, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
               (new FloatingText(this.houseCenter, "Z", -16777216, 10)).moveTo(-10, -40, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
               (new FloatingText(this.houseCenter, "Z", -1, 14)).moveTo(-18, -54, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
               (new FloatingText(this.houseCenter, "Z", -16777216, 14)).moveTo(-18, -53, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
               (new FloatingText(this.houseCenter, "Z", -1, 19)).moveTo(-26, -73, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
               (new FloatingText(this.houseCenter, "Z", -16777216, 18)).moveTo(-25, -72, 0, 0).setVisibleAfter(true, 0).moveTo(0, -10, 0, 500);
            }
         }
      }

      this.updateStateChange();
   }

   /**
    * First checks whether the current state is done: 0 waits for the dialog, 11 for the fade
    * minimum, 100 for the fade maximum. Then, if a change is pending, it runs the entry action for
    * the new state. This runs just before update() commits the change, so each entry action fires
    * once.
    */
   private void updateStateTransitions() {
      switch(this.state) {
      case 0:
         if (this.dialog.isFinished()) {
            if (this.dialog.getResult() == 0) {
               this.nextState = 10;
            } else {
               // Any result other than 0 rearms the dialog and returns to -1.
               this.dialog.reset();
               this.nextState = -1;
            }
         }
         break;
      case 11:
         if (ScreenFade.isMinReached()) {
            ScreenFade.setFadeAlpha(1);
            this.nextState = 20;
         }
         break;
      case 100:
         if (ScreenFade.isMaxReached()) {
            ScreenFade.setFadeAlpha(65024);
            this.clearHouse();
            CameraControl.getMode().changeMode(4, -1);
            PetManager.getInstance().clearAll();
            this.nextState = 101;
         }
      }

      if (this.state != this.nextState) {
         switch(this.nextState) {
         case 0:
            this.dialog = new DialogWidget();
            this.dialog.reset();
            this.dialog.loadResources();
            this.dialog.setupInputDialog(ISFramework.getStringArray("pet_house_confirm"), ISFramework.getString("yes"), ISFramework.getString("no"));
            break;
         case 11:
            ScreenFade.fadeOut(8);
            break;
         case 100:
            ScreenFade.fadeIn(8);
         }

         // Clears the sleep texts when leaving state 31.
         if (this.state == 31) {
            EffectManager2.getInstance().clear();
         }
      }

   }

   /**
    * Daytime behaviour. On a special map with a pet whose state is nonzero, it decides every 6000
    * ms between walking to a route point and free wandering. Between decisions it runs the chosen
    * activity. In every other case it wanders freely.
    */
   private void updateRandomWalk() {
      if (!this.updateCurrentState()) {
         if (this.isSpecialMap && this.pet.getState() != 0) {
            long now = SystemClock.uptimeMillis();
            this.cooldownLeft = (float)(this.lastTickTime + 6000L - now);
            if (this.cooldownLeft < 0.0F) {
               this.lastTickTime = now;
               int previousRoute = this.routeIndex;
               // nextInt(100) above 30 covers 31-99, so a route is tried with a 69% chance and
               // free wandering is chosen 31% of the time.
               if (30 < this.random.nextInt(100)) {
                  // Uniform index over routes, which must not be empty. Example: 3 routes give
                  // nextInt(150) / 50, which is 0, 1 or 2 with 50 values each. Picking the current
                  // route changes nothing.
                  int chosen = this.random.nextInt(this.routes.length * 50) / 50;
                  if (chosen != previousRoute) {
                     this.routeIndex = chosen;
                     this.targetPos = this.routes[chosen].position;
                     this.nextState = 40;
                     this.computePathMap();
                  }
               } else {
                  this.routeIndex = 10;
                  this.nextState = 42;
               }

               // Leaving a real route (not 10) asks updateCurrentState to reset the house
               // animation on the next frame.
               if (previousRoute != this.routeIndex && previousRoute != 10) {
                  this.pendingSwitch = true;
               }
            } else if (this.routeIndex == 10) {
               this.chooseRandomDirection();
            } else {
               switch(this.state) {
               case 40:
                  // On arrival the point's motion starts and the pet turns to the point's heading.
                  if (this.pet.moveToPosition(this.targetPos.x, this.targetPos.z, this.passMap)) {
                     this.nextState = 41;
                     this.playMotion(this.routeIndex, 1.0F);
                     PetHouse.PetRoutePoint arrived = this.routes[this.routeIndex];
                     this.pet.setDirectionAngle((float)arrived.heading);
                     this.setPetAction(arrived.action);
                  }
                  break;
               case 41:
                  PetHouse.PetRoutePoint point = this.routes[this.routeIndex];
                  if (point.motionType == 0) {
                     int action = point.action;
                     if (this.pet.getMode() != action) {
                        this.setPetAction(action);
                     }

                     // While vitality is at least half of its maximum, the motion is stopped and
                     // restarted on every frame.
                     if (this.pet.getVit() >= this.pet.getMaxVit() / 2.0F) {
                        this.playMotion(this.routeIndex, 0.0F);
                        this.playMotion(this.routeIndex, 1.0F);
                     }
                  } else if (point.motionType == 1) {
                     int action = point.action;
                     if (this.pet.getMode() != action) {
                        this.setPetAction(action);
                     }

                     this.playMotion(this.routeIndex, 1.0F);
                  }
               }
            }
         } else {
            if (this.routeIndex != 10) {
               this.pendingSwitch = true;
               this.routeIndex = 10;
            }

            this.chooseRandomDirection();
         }
      }

      this.updateStateChange();
   }

   /**
    * Reverts to the pet whose island index is still stored in playerState's sub-state.
    */
   private void restorePetAfterFailure() {
      Log.e("TEST", "ShiftPetに失敗したので戻します");
      PetActor previous = PetManager.getInstance().getPet(this.playerState.getSubState());
      if (previous != null) {
         this.setActivePet(previous);
      } else {
         Log.i("TEST", "PET_IS_NULL@ShiftPet失敗時");
      }

   }

   /**
    * Samples the height at the given offset in each of the 9 directions and appends the codes with
    * height below 20.3 to directions, in order. It returns how many were added. getHeight gives
    * 25.5 outside the map, so off-map directions are never added. 20.3 matches a raw height byte
    * of 200.
    */
   private int collectNeighbors(float distance) {
      float x = this.pet.getPosition().x;
      float z = this.pet.getPosition().z;
      int count = 0;

      for(int dir = 0; dir < 9; ++dir) {
         switch(dir) {
         case 0:
            if (this.getHeight((int)(x - distance), (int)(z - distance)) < 20.3F) {
               this.directions[count++] = 0;
            }
            break;
         case 1:
            if (this.getHeight((int)x, (int)(z - distance)) < 20.3F) {
               this.directions[count++] = 1;
            }
            break;
         case 2:
            if (this.getHeight((int)(x + distance), (int)(z - distance)) < 20.3F) {
               this.directions[count++] = 2;
            }
            break;
         case 3:
            if (this.getHeight((int)(x - distance), (int)z) < 20.3F) {
               this.directions[count++] = 3;
            }
            break;
         case 4:
            if (this.getHeight((int)x, (int)z) < 20.3F) {
               this.directions[count++] = 4;
            }
            break;
         case 5:
            if (this.getHeight((int)(x + distance), (int)z) < 20.3F) {
               this.directions[count++] = 5;
            }
            break;
         case 6:
            if (this.getHeight((int)(x - distance), (int)(z + distance)) < 20.3F) {
               this.directions[count++] = 6;
            }
            break;
         case 7:
            if (this.getHeight((int)x, (int)(z + distance)) < 20.3F) {
               this.directions[count++] = 7;
            }
            break;
         case 8:
            if (this.getHeight((int)(x + distance), (int)(z + distance)) < 20.3F) {
               this.directions[count++] = 8;
            }
         }
      }

      return count;
   }

   // Spreads values decreasing by one per cell outward from the start cell.
   private void floodFill(int x, int z, int value, byte[][] distances) {
      distances[z][x] = (byte)value;
      // No bounds checks: the map's border cells must hold values high enough to stop the spread.
      // Start values come from mapWidth + mapHeight, so their sum must fit in an unsigned byte.
      if ((distances[z - 1][x] & 255) < value - 1) {
         this.floodFill(x, z - 1, value - 1, distances);
      }

      if ((distances[z + 1][x] & 255) < value - 1) {
         this.floodFill(x, z + 1, value - 1, distances);
      }

      if ((distances[z][x - 1] & 255) < value - 1) {
         this.floodFill(x - 1, z, value - 1, distances);
      }

      if ((distances[z][x + 1] & 255) < value - 1) {
         this.floodFill(x + 1, z, value - 1, distances);
      }

   }

   // Marks the cell on the pass map and moves to the neighbour one step closer to the start; true when none is left.
   private boolean stepRoute(int[] cell, byte[][] distances) {
      try {
         int x = cell[0];
         int z = cell[1];
         // The target cell holds the lowest value on its route. Each step climbs by exactly one
         // until the start cell, where no higher neighbour exists.
         int value = distances[z][x];
         this.passMap[z][x] = (byte)value;
         int next = value + 1;
         if (z > 1 && (distances[z - 1][x] & 255) == next) {
            cell[0] = x;
            cell[1] = z - 1;
            return false;
         }

         if ((distances[z + 1][x] & 255) == next) {
            cell[0] = x;
            cell[1] = z + 1;
            return false;
         }

         if (x > 1 && (distances[z][x - 1] & 255) == next) {
            cell[0] = x - 1;
            cell[1] = z;
            return false;
         }

         if ((distances[z][x + 1] & 255) == next) {
            cell[0] = x + 1;
            cell[1] = z;
            return false;
         }

         return true;
      } catch (Exception e) {
         if (ReportConfig.getReleaseMode() == 1) {
            Log.e("TEST", "CreateRouteMapでException" + e);
         }
      }

      return true;
   }

   /**
    * Precondition: pet, targetPos and heightMap are set. Distances start as a copy of the raw
    * heights, so high heights act as walls. The start cell gets mapWidth + mapHeight and the fill
    * lowers it by one per step. Example: a 20x16 map starts at 36, its neighbours get 35, and so
    * on.
    */
   private void computePathMap() {
      this.pet.saveReturnPoint();
      int startX = (int)this.pet.getPosition().x;
      int startZ = (int)this.pet.getPosition().z;
      int startValue = this.mapWidth + this.mapHeight;
      byte[][] distances = (byte[][])((byte[][])Array.newInstance(Byte.TYPE, this.mapHeight, this.mapWidth));

      for(int row = 0; row < this.mapHeight; ++row) {
         for(int col = 0; col < this.mapWidth; ++col) {
            distances[row][col] = this.heightMap[row][col];
         }
      }

      distances[startZ][startX] = (byte)startValue;
      this.floodFill(startX, startZ, startValue, distances);

      // Cells the fill did not reach (values above 200) are cleared.
      for(int row = 0; row < this.mapHeight; ++row) {
         for(int col = 0; col < this.mapWidth; ++col) {
            byte cellValue = distances[row][col];
            if ((cellValue & 255) > 200) {
               distances[row][col] = 0;
            }
         }
      }

      // The trace runs backwards from the target, so passMap ends up holding the cells between the
      // target and the pet.
      int[] cell = new int[]{(int)this.targetPos.x, (int)this.targetPos.z};
      this.passMap = (byte[][])((byte[][])Array.newInstance(Byte.TYPE, this.mapHeight, this.mapWidth));

      while(!this.stepRoute(cell, distances)) {
      }

   }

   /**
    * Entry actions for the walking states. 30 plans with the targetPos already set. 50 targets
    * home and 60 targets the clicked point. On special maps it also flags the route animation for
    * reset.
    */
   private void updateStateChange() {
      if (this.state != this.nextState) {
         switch(this.nextState) {
         case 30:
            this.computePathMap();
            break;
         case 50:
            if (this.isSpecialMap) {
               this.pendingSwitch = true;
            }

            // snapToGround writes y into homePos itself and returns the same object, so targetPos
            // and homePos become one vector.
            this.targetPos = this.snapToGround(this.homePos);
            this.computePathMap();
            break;
         case 60:
            if (this.isSpecialMap) {
               this.pendingSwitch = true;
            }

            this.targetPos = this.snapToGround(this.clickPos);
            this.computePathMap();
         }
      }

   }

   /**
    * Returns true when there is no pet or the state is one it owns (50-53, 60-62), so the caller
    * skips its own logic. It ticks the house model and pet, and applies pendingSwitch, which reads
    * routes[0] and routes[1] and so needs at least two routes.
    */
   private boolean updateCurrentState() {
      if (this.houseModel != null) {
         this.houseModel.onSpawn();
      }

      if (this.pet == null) {
         return true;
      } else {
         this.pet.updateFrame();
         if (this.pendingSwitch) {
            int current = this.houseModel.getSprite().getBoneCount();
            if (this.routes[0].state == current) {
               this.houseModel.getSprite().setLoopState(0);
            } else if (this.routes[1].state == current) {
               this.playMotion(this.routeIndex, 0.0F);
            }

            this.pendingSwitch = false;
         }

         switch(this.state) {
         case 50:
            if (this.pet.moveToPosition(this.targetPos.x, this.targetPos.z, this.passMap)) {
               this.nextState = 51;
            }
            break;
         case 51:
            // Fades out at home and then parks in 52 until something outside changes the state.
            if (this.retreatAnimation()) {
               this.nextState = 52;
            }
         case 52:
            break;
         case 53:
            this.advanceAnimation();
            // Fades in while walking from home. On arrival, clearing lastTickTime and the route
            // makes the next daytime frame decide at once.
            if (this.pet.moveToPosition(this.targetPos.x, this.targetPos.z, this.passMap)) {
               this.lastTickTime = 0L;
               this.routeIndex = 10;
               this.nextState = 20;
            }
            break;
         default:
            switch(this.state) {
            case 60:
               if (this.pet.moveToPosition(this.targetPos.x, this.targetPos.z, this.passMap)) {
                  this.nextState = 61;
               }
               break;
            case 61:
            case 62:
               break;
            default:
               return false;
            }
         }

         return true;
      }
   }

   public static PetHouse getInstance() {
      return INSTANCE;
   }

   private int loadHouseAssets() {
      // Builds every path from one item record. Example: pack 3, model 5, texture 7 gives
      // "land/pack_3.zip", "pack_3/in_5.d4d", "pack_3/in_5.mbac", "pack_3/in_7.bmp" and
      // "pack_3/height_5.bin".
      ItemCategory item = NativeConnection.getItemData(this.playerState.getTypeCode());
      if (item == null) {
         Log.e("TEST", "Load...itemDB == null");
         return -1;
      } else {
         int packId = item.cooldown & '\uffff';
         int modelId = item.slot;
         int textureId = item.tier;
         int itemIndex = item.index;
         int category = item.type;
         if (packId >= 0 && modelId >= 0) {
            this.isSpecialMap = category == 52;
            String zipPath = "land/pack_" + packId + ".zip";
            String modelPath = new String("pack_" + packId + "/in_" + modelId + ".d4d");
            String motionPath = new String("pack_" + packId + "/in_" + modelId + ".mbac");
            String texturePath = new String("pack_" + packId + "/in_" + textureId + ".bmp");
            String heightPath = new String("pack_" + packId + "/height_" + modelId + ".bin");
            // Order matters: the map must load before the pet is attached, because the pet is
            // placed at the entrance the map sets.
            if (this.loadHouseModel(itemIndex, itemIndex, packId, modelId, zipPath, modelPath, motionPath, texturePath) == -1) {
               return -1;
            }

            if (this.loadMapData(zipPath, heightPath) == -1) {
               return -1;
            }

            this.attachPetByUuid(this.playerState.getSubState());
            return 0;
         } else {
            return -1;
         }
      }
   }

   /**
    * Returns true when the pet already stands at a clicked point (61 becomes 62). Otherwise it
    * requests 60, and updateStateChange plans the path when that state is entered.
    */
   public boolean requestMoveTo(Vector3 position) {
      this.clickPos = position.clone();
      if (this.state == 61) {
         this.nextState = 62;
         return true;
      } else {
         this.nextState = 60;
         this.targetPos = this.snapToGround(this.clickPos);
         return false;
      }
   }

   /**
    * Swaps in a new pet: detaches the old one, flips flag bit 1 off and bit 2 on, and starts it at
    * home. It plans a path to the entrance and sets state 53 directly, so no entry action runs and
    * updateCurrentState fades it in while walking. Example: flags 0b101 become 0b110.
    */
   public void setActivePet(PetActor newPet) {
      if (this.pet != null) {
         this.detachPet();
      }

      newPet.setFlags(newPet.getFlags() & -2 | 2);
      this.pet = newPet;
      newPet.setMood((byte) 0);
      this.playerState.setSubState(this.pet.getIslandIndex());
      this.pet.setPosition(this.snapToGround(this.homePos));
      this.targetPos = this.snapToGround(this.entrance);
      this.computePathMap();
      this.playerState.setSubState(this.pet.getIslandIndex());
      IslandManager2.getInstance().showItemInfo();
      // Same handling of a busy pet as in detachPet: when the player's action id is 51 its state
      // and cooldown reset, otherwise it is sent to rest.
      if (this.pet.getState() != 0) {
         if (this.playerState.getActionId() == 51) {
            this.pet.setState((byte)0);
            this.pet.setCooldown(0);
         } else {
            this.pet.restPetInIsland();
         }
      }

      this.nextState = 53;
      this.state = this.nextState;
   }

   /**
    * Drops the reference and clears the stored island index without touching the pet's flags, then
    * returns to 20.
    */
   public void releasePet() {
      if (this.pet == null) {
         this.nextState = 20;
      } else {
         this.pet = null;
         this.playerState.setSubState(0);
         IslandManager2.getInstance().showItemInfo();
         this.nextState = 20;
      }
   }

   /**
    * With the timer at zero it picks a new move. nextInt(100) above 35 (64%) chooses a random
    * walkable neighbour one cell away, falling back to code 0 if none exists. The rest of the time
    * it picks 4, standing still. Otherwise each frame rechecks the direction 0.1 ahead, stops if
    * it is blocked, moves 0.1 and counts down.
    */
   public void chooseRandomDirection() {
      if (this.moveTimer == 0) {
         if (this.random.nextInt(100) > 35) {
            int count = this.collectNeighbors(1.0F);
            if (count == 0) {
               this.currentDirection = 0;
            } else {
               this.currentDirection = this.directions[this.random.nextInt(count)];
            }
         } else {
            this.currentDirection = 4;
         }

         int roll = this.random.nextInt(3);
         // roll 0 or 1 gives 10 frames and roll 2 gives 20, so 10 frames two-thirds of the time.
         // 20 frames at 0.1 per frame cover two cells.
         this.moveTimer = roll != 0 ? 10 * roll : 10;
         if (this.currentDirection == 4) {
            if (this.pet.getMode() != BattleCharacter.Action.STOP.ordinal()) {
               this.setPetAction(BattleCharacter.Action.STOP.ordinal());
            }
         } else if (this.pet.getMode() != BattleCharacter.Action.WALK.ordinal()) {
            this.setPetAction(BattleCharacter.Action.WALK.ordinal());
         }
      } else {
         int count = this.collectNeighbors(0.1F);
         if (this.currentDirection != 4) {
            int idx;
            for(idx = 0; idx < count && this.directions[idx] != this.currentDirection; ++idx) {
            }

            if (idx == count) {
               this.currentDirection = 4;
               this.moveTimer = 0;
               this.setPetAction(BattleCharacter.Action.STOP.ordinal());
            }
         }

         this.movePetDirection(this.currentDirection, 0.1F);
         --this.moveTimer;
         if (this.moveTimer < 0) {
            this.moveTimer = 0;
         }
      }

   }

   /**
    * Steps down the gradient, the opposite way to stepRoute. It returns the first neighbour, in
    * the order -z, +z, -x, +x, whose value is exactly one less, with y taken from the terrain. It
    * returns null when none matches.
    */
   public Vector3 findNextStep(int x, int z, byte[][] distances) {
      byte value = distances[z][x];
      int wanted = value - 1;
      Vector3 next = new Vector3((float)x, 0.0F, (float)z);
      if ((distances[z - 1][x] & 255) == wanted) {
         next = new Vector3((float)x, 0.0F, (float)(z - 1));
      } else if ((distances[z + 1][x] & 255) == wanted) {
         next = new Vector3((float)x, 0.0F, (float)(z + 1));
      } else if ((distances[z][x - 1] & 255) == wanted) {
         next = new Vector3((float)(x - 1), 0.0F, (float)z);
      } else {
         if ((distances[z][x + 1] & 255) != wanted) {
            return null;
         }

         next = new Vector3((float)(x + 1), 0.0F, (float)z);
      }

      next.y = getInstance().getHeight((int)next.x, (int)next.z);
      return next;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * Takes effect only when the next update() commits nextState.
    */
   public void setState(int newState) {
      this.nextState = newState;
   }

   public void shiftPetHouse(int petId) {
      // The server's reply is observed through pollConnection.
      NativeConnection.ShiftPetHouse(this.playerState.getGroupId(), petId);
   }

   public void resetWalk() {
      this.lastTickTime = 0L;
      this.routeIndex = 10;
      this.nextState = 20;
   }

   public void update() {
      this.dialog.update();
      // Behaviour runs only in states 12 to 99. Dialog, fade, loading and exit states are handled
      // by updateStateTransitions alone.
      if (this.state > 11 && this.state < 100) {
         // Pets wander during the day (6:00-21:59) and go to sleep at night.
         int hour = Calendar.getInstance().get(11);
         if (22 > hour && hour > 5) {
            this.updateRandomWalk();
         } else {
            this.updateRouteState();
         }
      }

      this.updateStateTransitions();
      this.state = this.nextState;
   }

   public void handleDialog() {
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      }

   }

   /**
    * Returns -1 while waiting, 1 after failure or timeout once the previous pet is restored, and 0
    * when no request is pending. The first call arms a 30000 ms budget. Each waiting frame
    * subtracts the frame delta: at 33 ms per frame that is about 909 frames.
    */
   public int pollConnection() {
      if (this.waitTimeout <= 0) {
         this.waitTimeout = 30000;
      }

      if (NativeConnection.getPetHouseComState() == 2) {
         NativeConnection.resetPetHouseComState();
         Log.e("TEST", "WaitConnection:通信が失敗しました");
         this.restorePetAfterFailure();
         this.waitTimeout = 0;
         return 1;
      } else if (NativeConnection.getPetHouseComState() == 1) {
         this.waitTimeout = (int)(this.waitTimeout - FrameTimer.getFrameDelta());
         if (this.waitTimeout <= 0) {
            NativeConnection.resetPetHouseComState();
            Log.e("TEST", "WaitConnection:通信がタイムアウトしました。@WaitShiftPet");
            this.restorePetAfterFailure();
            return 1;
         } else {
            return -1;
         }
      } else {
         this.waitTimeout = 0;
         return 0;
      }
   }

   /**
    * Builds a fresh vector with y raised by 2.5 and adds the entrance to it.
    */
   public Vector3 getEntranceWorldPos() {
      Vector3 position = new Vector3(0.0F, 0.0F, 0.0F);
      position.y += 2.5F;
      position.add(this.entrance);
      return position;
   }

   public Vector3 getPetWorldPos() {
      Vector3 position = new Vector3(0.0F, 0.0F, 0.0F);
      position.y += 2.5F;
      position.add(this.pet.getPosition());
      return position;
   }

   public boolean isLoadingState() {
      return this.state == 11 || this.state == 100;
   }

   /**
    * Modifies the argument in place and returns the same object, so callers that pass a shared
    * field have their y overwritten.
    */
   public Vector3 snapToGround(Vector3 position) {
      new Vector3();
      position.y = this.getHeight((int)position.x, (int)position.z);
      return position;
   }

   public MapObjectBase getPlayerState() {
      return this.playerState;
   }

   public int getNextState() {
      return this.nextState;
   }

   public boolean isPetWalking(PetActor candidate) {
      return (candidate.getFlags() & 64) != 0;
   }

   public boolean isMovingState(int actionId) {
      return actionId == 51 || actionId == 52;
   }

   public void setPlayerState(MapObjectBase playerState) {
      this.playerState = playerState;
   }

   /**
    * Loads the assets immediately and requests fade state 11. If loading fails, it jumps straight
    * to 101 and skips the fade.
    */
   public void enterHouse() {
      this.nextState = 11;
      this.pendingSwitch = false;
      this.routeIndex = 10;
      if (this.loadHouseAssets() == -1) {
         Log.e("TEST", "ペット小屋 : データ読み込み失敗・・・");
         this.nextState = 101;
      }

   }

   public void clearHouse() {
      if (this.houseModel != null) {
         this.houseModel.onIdle();
         this.houseModel = null;
      }

      if (this.pet != null) {
         this.pet = null;
      }

      if (this.pendingList != null) {
         this.pendingList.clear();
      }

   }

   /**
    * Sets the fixed-function texture environment before the model and pet are drawn.
    */
   public void render() {
      GLES10.glTexEnvx(8960, 8704, 8448);
      if (this.houseModel != null) {
         this.houseModel.onEnd();
      }

      if (this.pet != null) {
         this.pet.releaseSelection();
      }

      // The house's question, which update steps and handleDialog touches.
      if (this.dialog.isShown()) {
         this.dialog.draw();
      }
   }

   public void pause() {
      this.dialog.dismiss();
   }

   /**
    * Mood serves as the fade counter for states 53 and 51: this raises it by 8 per call, and it
    * reports true once mood equals 255.
    */
   public boolean advanceAnimation() {
      this.pet.setMood((byte) (this.pet.getMood() + 8));
      return this.pet.getMood() == 255;
   }

   public boolean retreatAnimation() {
      this.pet.setMood((byte) (this.pet.getMood() - 8));
      return this.pet.getMood() == 0;
   }

   /**
    * Converts a raw unsigned byte h to h * 0.1 + 0.3. For example, 50 gives 5.3. Out-of-map cells
    * return 25.5, which is above the 20.3 walkable limit.
    */
   public float getHeight(int x, int z) {
      return x >= 0 && x < this.mapWidth && z >= 0 && z < this.mapHeight ? (float)(this.heightMap[z][x] & 255) * 0.1F + 0.3F : 25.5F;
   }

   public Vector3 getEntrance() {
      return this.entrance;
   }

   /**
    * Locks the list, then the pet map, and collects pets with stance 0 and flag bit 1 — the bit
    * detachPet sets and setActivePet clears.
    */
   public List findPetsInHouse() {
      Object lock = this.pendingList;
      synchronized(lock) {
         this.pendingList.clear();
         ConcurrentHashMap petMap = PetManager.getInstance().getPetMap();
         synchronized(petMap) {
            Iterator iterator = petMap.entrySet().iterator();

            while(true) {
               PetActor candidate;
               do {
                  if (!iterator.hasNext()) {
                     return this.pendingList;
                  }

                  Map.Entry entry = (Map.Entry)iterator.next();
                  candidate = (PetActor)entry.getValue();
               } while(candidate.getStance() != 0);

               if ((candidate.getFlags() & 1) != 0) {
                  this.pendingList.add(candidate);
               }
            }
         }
      }
   }

   public boolean isActive() {
      return this.active;
   }

   public PetActor getPet() {
      return this.pet;
   }

   public boolean isInHouse() {
      // Also true for the exit states 100 and 101.
      return this.state >= 20;
   }

   public IslandPet getHouseModel() {
      return this.houseModel;
   }

   public int getState() {
      return this.state;
   }

   /**
    * Plans the walk to houseCenter only on entry. Once in 30 or 31 it does nothing, so the path is
    * computed once per night.
    */
   public void beginHouseIdle() {
      if (this.state != 30 && this.state != 31) {
         this.targetPos = this.houseCenter;
         this.computePathMap();
         this.nextState = 30;
      }
   }

   public void detachPet() {
      if (this.pet == null) {
         this.nextState = 20;
      } else {
         // Inverse of setActivePet's flag change: bit 2 off, bit 1 on. Mood 255 leaves the pet
         // fully faded in.
         this.pet.setFlags(this.pet.getFlags() & -3 | 1);
         this.pet.setMood((byte) 255);
         if (this.pet.getState() != 0) {
            if (this.playerState.getActionId() == 51) {
               this.pet.setState((byte)0);
               this.pet.setCooldown(0);
            } else {
               this.pet.restPetInIsland();
            }
         }
      }

   }

   /**
    * Returns everything to the pre-entry state, with route 10 and an immediate first decision. It
    * also creates the Random and dialog that update, render and pause use.
    */
   public void reset() {
      this.random = new Random();
      this.pendingList.clear();
      this.houseModel = null;
      this.pet = null;
      this.state = -1;
      this.nextState = -1;
      this.mapWidth = 0;
      this.mapHeight = 0;
      this.targetPos = new Vector3();
      this.homePos = new Vector3();
      this.clickPos = new Vector3();
      this.routeIndex = 10;
      this.lastTickTime = 0L;
      this.isSpecialMap = false;
      this.active = false;
      this.dialog = new DialogWidget();
      this.dialog.reset();
      this.dialog.loadResources();
   }

   /**
    * One usable route point, built only in buildRoutes. Index points back into routeRects. Heading
    * is in degrees. State is compared with the house sprite's bone count. Action goes to
    * setPetAction. motionType 0 or 1 selects how state 41 keeps the motion running.
    */
   public class PetRoutePoint {
      public int index = -1;
      public int heading = 0;
      public Vector3 position = new Vector3();
      public int state = -1;
      public int action = -1;
      public boolean isHidden = false;
      public boolean isBlocked = false;
      public int motionType = 0;

      PetRoutePoint() {
      }
   }
}
