/*
 * Keeps up to nine mascot sprites keyed by slot index, places them around the player, and decides
 * each frame which of them move, draw and queue actions. updatePositions turns the player's
 * position and y rotation into the shared slots array. The tick methods call it, then move the
 * occupied slots in ascending order until the count from MascotSettings value 1 is reached. When
 * the shared timer runs out, a sprite's frame key is queued in pending, and flushPending later
 * advances or cancels the queued sprites. MascotSettings values, partly read through isAvailable,
 * gate drawing, queuing and messages.
 */
package app.skill;

import app.field.MapManager;
import app.config.FrameTimer;
import app.player.Mascot;
import app.player.PlayerActor;
import app.ui.DrawQueue;
import app.ui.RenderObject;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import geometry.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class MascotManager
{
  private static MascotManager instance = null;
  /**
   * FamiliarInfo entries, replaced wholesale by setItems; addMascot accepts only an id that
   * matches one of their ranks.
   */
  private Vector items = new Vector();

  /**
   * Maps a slot index from 0 to 8 to the Mascot in it; the same index picks that sprite's entry in
   * slots and offsets.
   */
  private TreeMap sprites = new TreeMap();
  /**
   * Area ids from the NoDisplayArea list, checked against the current map area by
   * isHiddenAreaActive.
   */
  private Vector hiddenAreas = new Vector();
  /**
   * Maps a frame key (Float) to a slot index and is walked in ascending key order; a second sprite
   * with the same key replaces the first one's entry.
   */
  private TreeMap pending = new TreeMap();
  /**
   * One local offset per slot, nine rows of three values; updatePositions rotates each row by the
   * player's y rotation.
   */
  public static final float[][] offsets = {
    { 0.2F, 0.0F, 0.0F }, 
    { -0.2F, 0.0F, 0.0F }, 
    { 0.0F, 0.4F, 0.0F }, 
    { -2.0F, 0.0F, 2.0F }, 
    { -2.0F, 0.0F, -2.0F }, 
    { -3.0F, 0.0F, 0.0F }, 
    { -1.0F, 2.0F, 2.0F }, 
    { -1.0F, 2.0F, -2.0F }, 
    { -5.0F, 0.0F, 0.0F } };

  /**
   * World position of each slot, rewritten in place by updatePositions. It is static but allocated
   * by the constructor, so it stays null until getInstance first runs.
   */
  private static Vector3[] slots = null;
  private boolean loaded = false;

  private int maxSlots = 10;

  private static double cooldown = 1000.0D;
  /**
   * Counts down by the frame delta in the tick methods; once below zero, it allows the next sprite
   * to be queued.
   */
  private double timer = 0.0D;
  private TreeMap effects;

  private MascotManager()
  {
    this.timer = 0.0D;
    this.effects = new TreeMap();
    slots = new Vector3[offsets.length];
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Vector3();
    }
  }

  /**
   * The file holds a count followed by that many strings, each parsed as an integer area id. Empty
   * contents leave the previous list in place. Any exception, including a non-numeric entry, is
   * swallowed; if it happens after the list was replaced, the ids read so far remain.
   */
  private void loadNoDisplayArea() {
    try { byte[] contents = NativeConnection.h3(NativeUnzip.getZipedFile("mascot/mascot_setting.zip", "NoDisplayArea.bin"));
      if (contents.length > 0) {
        ByteArrayInputStream bin = new ByteArrayInputStream(contents);
        DataInputStream din = new DataInputStream(bin);
        int len = NativeConnection.o0(din);
        this.hiddenAreas = new Vector();
        this.hiddenAreas.clear();
        for (int i = 0; i < len; i++) {
          String stringData = NativeConnection.r0(din);
          this.hiddenAreas.add(Integer.valueOf(Integer.parseInt(stringData)));
        }
        din.close();
        bin.close();
      } }
    catch (Exception e) {
    }
  }

  /**
   * Created on the first call; later calls return the same object.
   */
  public static MascotManager getInstance() {
    if (instance == null) {
      instance = new MascotManager();
    }
    return instance;
  }

  /**
   * Rotates each offset around the y axis and adds the player position. With rotation 0, cos is 1
   * and sin is 0, so slot 5 {-3,0,0} lands at (pos.x, pos.y, pos.z - 3). At 90 degrees cos is
   * about 0 and sin is -1, which gives (pos.x - 3, pos.y, pos.z).
   */
  public void updatePositions(Vector3 pos, Vector3 rotation) {
    double rotRad = Math.toRadians(rotation.y);
    float cosVal = (float)Math.cos(rotRad);
    float sinVal = (float)Math.sin(-rotRad);
    for (int i = 0; i < offsets.length; i++) {
      // the first two slots take their x and z offsets swapped
      if ((i == 0) || (i == 1)) {
        slots[i].x = (pos.x + -sinVal * offsets[i][2] + cosVal * offsets[i][0]);
        slots[i].y = (pos.y + offsets[i][1]);
        slots[i].z = (pos.z + cosVal * offsets[i][2] + sinVal * offsets[i][0]);
      } else {
        slots[i].x = (pos.x + -sinVal * offsets[i][0] + cosVal * offsets[i][2]);
        slots[i].y = (pos.y + offsets[i][1]);
        slots[i].z = (pos.z + cosVal * offsets[i][0] + sinVal * offsets[i][2]);
      }
    }
  }

  /**
   * Walks slots 0 to 8 and handles at most MascotSettings value 1 occupied ones. Poses 0, 1 and 2
   * are drawn on the player's body at bone index 4, 10 or 13. During guild battle those poses are
   * skipped but still count toward the limit. Any other pose draws the model on its own.
   */
  public void applyDefaultStates()
  {
    int count = 0;
    if (isAvailable(0)) {
      for (int i = 0; i < 9; i++)
        if ((count < MascotSettings.getInstance().getValue(1)) && 
          (this.sprites.containsKey(Integer.valueOf(i)))) {
          count++;
          switch (((Mascot)this.sprites.get(Integer.valueOf(i))).getPoseIndex()) {
          case 0:
            if (!PlayerActor.getInstance2().isGuildBattle())
              ((Mascot)this.sprites.get(Integer.valueOf(i))).drawBone(
                PlayerActor.getInstance2().body, 4); break;
          case 1:
            if (!PlayerActor.getInstance2().isGuildBattle())
              ((Mascot)this.sprites.get(Integer.valueOf(i))).drawBone(
                PlayerActor.getInstance2().body, 10); break;
          case 2:
            if (!PlayerActor.getInstance2().isGuildBattle())
              ((Mascot)this.sprites.get(Integer.valueOf(i))).drawBone(
                PlayerActor.getInstance2().body, 13); break;
          default:
            ((Mascot)this.sprites.get(Integer.valueOf(i))).drawModel();
          }
        }
    }
  }

  /**
   * With playOn, and only when isAvailable(2) holds, advances queued sprites in ascending key
   * order, at most the smaller of settings 3 and 1. Entries whose slot is empty are neither
   * counted nor removed. Without playOn, every queued sprite still present is set to mode 2 and
   * the queue is emptied.
   */
  public void flushPending(boolean playOn)
  {
    if (playOn) {
      if (isAvailable(2)) {
        Iterator it = this.pending.keySet().iterator();
        int count = Math.min(MascotSettings.getInstance()
          .getValue(3), MascotSettings.getInstance().getValue(1));
        // Removal waits until after the loop, because removing from the TreeMap while its key
        // iterator is live would throw ConcurrentModificationException.
        Vector keysToRemove = new Vector();
        while ((it.hasNext()) && (count != 0)) {
          Float id = (Float)it.next();
          if (this.sprites.containsKey(this.pending.get(id))) {
            ((Mascot)this.sprites.get(this.pending.get(id))).updateFrame();
            count--;
            // A sprite that reaches mode 2 after updateFrame leaves the queue; the others stay for
            // the next call.
            if (((Mascot)this.sprites.get(this.pending.get(id))).getMode() == 2) {
              keysToRemove.add(id);
            }
          }
        }
        for (int i = 0; i < keysToRemove.size(); i++) {
          this.pending.remove(keysToRemove.get(i));
        }
      }
    } else {
      for (Float id : (Set<Float>) this.pending.keySet()) {
        if (this.sprites.containsKey(this.pending.get(id)))
          ((Mascot)this.sprites.get(this.pending.get(id))).setMode(2);
      }
      this.pending.clear();
    }
  }

  /**
   * Returns false when no item's rank equals id. Otherwise any sprite already in index is stopped
   * and replaced. An index outside 0 to 8 throws when slots is read.
   */
  public boolean addMascot(int index, int id, int amount, int rarity)
  {
    if (findItemIndex(id) == -1) return false;
    removeSprite(index);
    Mascot mascot = new Mascot(id);
    mascot.reset();
    mascot.setVariant(amount);
    mascot.setPose(index, slots[index]);
    mascot.getData().copy();
    MascotManager2.getInstance().loadGroup(id);
    this.sprites.put(Integer.valueOf(index), mascot);
    return true;
  }

  /**
   * Linear search comparing id with each item's rank; returns -1 when none match.
   */
  public int findItemIndex(int id)
  {
    for (int i = 0; i < this.items.size(); i++) {
      if (((FamiliarInfo)this.items.get(i)).getRank() == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Keeps the items whose slot bits share any bit with flag, so flag 0 returns an empty Vector.
   */
  public Vector getItemsWithFlag(int flag)
  {
    Vector filtered = new Vector();
    for (int i = 0; i < this.items.size(); i++) {
      if ((((FamiliarInfo)this.items.get(i)).getSlots() & flag) != 0) {
        filtered.add((FamiliarInfo)this.items.get(i));
      }
    }
    return filtered;
  }

  public Mascot getSprite(int index)
  {
    return (Mascot)this.sprites.get(Integer.valueOf(index));
  }

  public int getMaxSlots() {
    return this.maxSlots;
  }

  /**
   * Also reloads the hidden-area list from the zip on every call.
   */
  public void refresh()
  {
    updatePositions(PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getRotation());
    loadNoDisplayArea();
  }

  /**
   * Returns before the timer is touched when setting 1 is 0, so the countdown pauses while mascots
   * are off. Each counted sprite moves toward its slot. The first idle sprite (mode 0) seen after
   * the timer goes negative is queued and restarts the timer at 1000, so the other sprites in that
   * frame wait.
   */
  public void tickWithPose()
  {
    if (MascotSettings.getInstance().getValue(1) == 0)
      return;
    this.timer -= FrameTimer.getFrameDelta();
    updatePositions(PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getRotation());
    int activeCount = 0;
    if (isAvailable(0)) {
      boolean useCooldown = isAvailable(2);
      for (int i = 0; i < 9; i++) {
        if ((activeCount < MascotSettings.getInstance().getValue(1)) && 
          (this.sprites.containsKey(Integer.valueOf(i)))) {
          activeCount++;
          ((Mascot)this.sprites.get(Integer.valueOf(i))).updateMove(slots[i]);
          if ((((Mascot)this.sprites.get(Integer.valueOf(i))).getMode() == 0) && (useCooldown) && (this.timer < 0.0D)) {
            this.timer = cooldown;
            this.pending.put(((Mascot)this.sprites.get(Integer.valueOf(i))).getFrame().getKey(), Integer.valueOf(i));
          }
        }
      }
    }
  }

  /**
   * Does nothing when setting 3 is 0. Lowercasing with Locale.ENGLISH keeps the result independent
   * of the device locale. Up to setting 3 occupied slots, in ascending order, load a motion from
   * the message.
   */
  public void sendMessage(String msg) {
    if (MascotSettings.getInstance().getValue(3) == 0)
      return;
    msg = msg.toLowerCase(Locale.ENGLISH);
    int count = 0;
    for (int i = 0; i < 9; i++)
      if ((count < MascotSettings.getInstance().getValue(3)) && 
        (this.sprites.containsKey(Integer.valueOf(i)))) {
        count++;
        ((Mascot)this.sprites.get(Integer.valueOf(i))).loadMotion(msg);
      }
  }

  /**
   * Uses the given position and rotation instead of the player's, and renders every occupied slot
   * with no count limit or availability check.
   */
  public void updateAll(Vector3 pos, Vector3 rot)
  {
    updatePositions(pos, rot);
    for (int i = 0; i < 9; i++)
      if (this.sprites.containsKey(Integer.valueOf(i)))
        ((Mascot)this.sprites.get(Integer.valueOf(i))).renderModel(slots[i], rot);
  }

  /**
   * Does nothing on an empty slot; otherwise the removed sprite's motion is stopped.
   */
  public void removeSprite(int index)
  {
    if (!this.sprites.containsKey(Integer.valueOf(index))) return;
    ((Mascot)this.sprites.remove(Integer.valueOf(index))).stopMotion();
  }

  public void refreshAllPositions()
  {
    updatePositions(PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getRotation());
    for (int i = 0; i < 9; i++)
      if (this.sprites.containsKey(Integer.valueOf(i)))
        ((Mascot)this.sprites.get(Integer.valueOf(i))).setPose(i, slots[i]);
  }

  public void setMaxSlots(int count)
  {
    this.maxSlots = count;
  }

  public void setItems(Vector list) {
    this.items = list;
  }

  /**
   * Resets each occupied sprite, restores its pose and reloads its group. Positions are not
   * recomputed first, so they come from the last updatePositions call.
   */
  public void resetAll() {
    for (int i = 0; i < 9; i++)
      if (this.sprites.containsKey(Integer.valueOf(i))) {
        ((Mascot)this.sprites.get(Integer.valueOf(i))).reset();
        ((Mascot)this.sprites.get(Integer.valueOf(i))).setPose(i, slots[i]);
        MascotManager2.getInstance().loadGroup(((Mascot)this.sprites.get(Integer.valueOf(i))).getDataId());
      }
  }

  /**
   * Works like tickWithPose but calls update instead of updateMove. It never queues a sprite with
   * pose 0, 1 or 2 during guild battle, though such a sprite still counts toward the limit.
   */
  public void tickWithPosition()
  {
    if (MascotSettings.getInstance().getValue(1) == 0)
      return;
    this.timer -= FrameTimer.getFrameDelta();
    updatePositions(PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getRotation());
    int count = 0;
    if (isAvailable(0)) {
      boolean allowCooldown = isAvailable(2);
      for (int i = 0; i < 9; i++) {
        if ((count < MascotSettings.getInstance().getValue(1)) && 
          (this.sprites.containsKey(Integer.valueOf(i)))) {
          count++;
          ((Mascot)this.sprites.get(Integer.valueOf(i))).update(slots[i]);
          if (((PlayerActor.getInstance2().isGuildBattle()) && (
            (((Mascot)this.sprites.get(Integer.valueOf(i))).getPoseIndex() == 0) || 
            (((Mascot)this.sprites.get(Integer.valueOf(i))).getPoseIndex() == 1) || 
            (((Mascot)this.sprites.get(Integer.valueOf(i))).getPoseIndex() == 2))) || 
            (!allowCooldown) || (((Mascot)this.sprites.get(Integer.valueOf(i))).getMode() != 0) || 
            (this.timer >= 0.0D)) continue;
          this.timer = cooldown;
          this.pending.put(((Mascot)this.sprites.get(Integer.valueOf(i))).getFrame().getKey(), Integer.valueOf(i));
        }
      }
    }
  }

  /**
   * Uses the same selection and pose rules as applyDefaultStates, but queues each sprite in
   * DrawQueue at the DrawStep that matches its pose instead of drawing it directly.
   */
  public void drawSlots()
  {
    int count = 0;
    if (isAvailable(0)) {
      for (int i = 0; i < 9; i++)
        if ((count < MascotSettings.getInstance().getValue(1)) && 
          (this.sprites.containsKey(Integer.valueOf(i)))) {
          count++;
          switch (((Mascot)this.sprites.get(Integer.valueOf(i))).getPoseIndex()) {
          case 0:
            if (!PlayerActor.getInstance2().isGuildBattle())
              DrawQueue.getInstance().drawAt((RenderObject)this.sprites.get(Integer.valueOf(i)), 
                Mascot.DrawStep.DrawBonePos_LeftArm.ordinal()); break;
          case 1:
            if (!PlayerActor.getInstance2().isGuildBattle())
              DrawQueue.getInstance().drawAt((RenderObject)this.sprites.get(Integer.valueOf(i)), 
                Mascot.DrawStep.DrawBonePos_RightArm.ordinal()); break;
          case 2:
            if (!PlayerActor.getInstance2().isGuildBattle())
              DrawQueue.getInstance().drawAt((RenderObject)this.sprites.get(Integer.valueOf(i)), 
                Mascot.DrawStep.DrawBonePos_Head.ordinal()); break;
          default:
            DrawQueue.getInstance().drawAt((RenderObject)this.sprites.get(Integer.valueOf(i)), 
              Mascot.DrawStep.Draw.ordinal());
          }
        }
    }
  }

  /**
   * Stops each sprite's motion before dropping it.
   */
  public void clearSprites()
  {
    if (this.sprites == null) return;
    for (Mascot data : (Collection<Mascot>) this.sprites.values())
      data.stopMotion();
    this.sprites.clear();
  }

  /**
   * Sums the variants of occupied slots whose data id equals exceptDbId, skipping the slot
   * numbered dataId. With slots 0 and 3 holding data id 7 at variants 2 and 1, countSameGroup(7,
   * 3) returns 2.
   */
  public int countSameGroup(int exceptDbId, int dataId) {
    int calc = 0;
    for (int i = 0; i < 9; i++) {
      if ((i == dataId) || 
        (!this.sprites.containsKey(Integer.valueOf(i))) || 
        (((Mascot)this.sprites.get(Integer.valueOf(i))).getDataId() != exceptDbId)) continue;
      calc += ((Mascot)this.sprites.get(Integer.valueOf(i))).getVariant();
    }

    return calc;
  }

  public boolean hasSprite(int index)
  {
    return this.sprites.containsKey(Integer.valueOf(index));
  }

  public boolean isHiddenAreaActive() {
    for (int i = 0; i < this.hiddenAreas.size(); i++) {
      int area = ((Integer)this.hiddenAreas.get(i)).intValue();
      if (MapManager.getInstance().getAreaId() == area) {
        return true;
      }
    }
    return false;
  }

  /**
   * Setting 1 means only in a safe area: outside one it falls through to case 0 and returns false.
   * Setting 2 means always, and 0 or any other value means never.
   */
  public boolean isAvailable(int id) {
    switch (MascotSettings.getInstance().getValue(id)) {
    case 1:
      if (MapManager.getInstance().isSafeArea()) {
        return true;
      }
    case 0:
      return false;
    case 2:
      return true;
    }return false;
  }

  // The mascot list reader fills the slots under these names.
  public void clearSlot(int index)
  {
    removeSprite(index);
  }

  public boolean setMascot(int index, int id, int amount, int rarity)
  {
    return addMascot(index, id, amount, rarity);
  }
}
