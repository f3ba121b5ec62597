/*
 * Drives a companion model that either rides on a player bone or walks after the player on the
 * ground, and times a comment panel shown with it. Each frame the owner calls update or updateMove
 * with the player position. These pick a state (0 stands, 1 moves toward the player, 2 only from
 * update when mobs are alive), move and turn the model, and keep the panel in frame on the model.
 * setPose fixes the attachment and, through updateAnimFrames, which animation each state plays;
 * render and renderModel then draw by pose. The mode and timer fields are shared by update,
 * updateFrame, setMode and setMotion to alternate panel display with quiet spells.
 */
package app.player;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_en.R;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.island.IslandManager;
import app.island.ShadowMap;
import app.skill.MascotComment;
import app.skill.MascotManager;
import app.skill.MascotManager2;
import app.skill.MascotState;
import app.ui.ItemListPanel;
import app.ui.RenderObject;
import game.battle.MobCache;
import geometry.Vector3;
import terrain.HeightField;

public class Mascot
  extends RenderObject
{
  // heading in degrees, indexed by dz squared over the squared distance
  private static final int[] angleTable = new int[] {
    90, 81, 72, 63, 54, 45, 36, 27, 18, 9, 0
  };
  /**
   * Limit on accumulated frame delta in mode 2 before resetMotion asks for a new panel layout;
   * updateFrame uses 4000 as the limit for the other modes.
   */
  private static int idleLimit = 30000;
  /**
   * Only setState changes this; values 0, 1 and 3 restart the animation held in animFrames, 2 does
   * not.
   */
  private int state;
  /**
   * Poses 0 to 2 ride on player bones 4, 10 and 13 (see renderModel), poses 3 to 8 move on the
   * ground; also the row index into MascotManager.offsets.
   */
  private int poseIndex;
  /**
   * Added squared into chaseRangeSq by setPose.
   */
  private float radius = 2.0F;
  /**
   * Carried from one updateMove call to the next through ShadowMap.placeNear.
   */
  private float walkDistance = 0.0F;
  /**
   * A commentIndex of 0 makes update, updateMove, drawModel, drawBone and renderModel return at
   * once.
   */
  private MascotComment data = new MascotComment();
  
  private int variant = 0;
  private MbacAnimation model = new MbacAnimation();
  private Vector3 rotation = new Vector3();
  
  private String modelName = new String();
  
  private ItemListPanel frame = new ItemListPanel(R.drawable.mascot_frame);
  
  /**
   * Accumulates frame delta; compared with idleLimit in mode 2 and with 4000 in updateFrame.
   */
  private int timer = 0;
  
  private int idleTimer = 0;
  
  /**
   * Squared distance beyond which a standing ground mascot starts moving again.
   */
  private float chaseRangeSq = 0.0F;
  
  /**
   * 2 waits for the next panel layout; any other value keeps the panel following the model.
   */
  private int mode = 2;
  
  /**
   * Animation numbers for states 0, 1 and 3 in that order.
   */
  private int[] animFrames = new int[3];
  /**
   * Runs only through Mascot(int), which then replaces data.
   */
  private Mascot() {}
  
  public enum DrawStep {
    Draw, 
    DrawBonePos_LeftArm, 
    DrawBonePos_RightArm, 
    DrawBonePos_Head;
  }
  
  /**
   * Per-frame step using MapManager for ground height; updateMove is the same step with island
   * height and shadow-map sliding, and without the live-mob state.
   */
  public void update(Vector3 player)
  {
    if (data.commentIndex == 0)
    {
      return;
    }
    // Bone poses: the position only serves to pick a state, since renderModel draws these at the
    // bone.
    if ((poseIndex == 0) || (poseIndex == 1) || (poseIndex == 2)) {
      if (MobCache.getInstance().hasLiveMobs())
      {
        // Live mobs take precedence over movement.
        setState(2);
      }
      else if ((transform.x != player.x) || (transform.y != player.y) || (transform.z != player.z)) {
        setState(1);
      } else {
        setState(0);
      }
      // Copied after the comparison so the next frame compares against this frame's player
      // position.
      transform = player.clone();
      model.setRotation(rotation);
    }
    else
    {
      if (state == 1)
      {
        // Moving uses the given player position, while the standing branch below reads PlayerActor
        // directly.
        float dx = player.x - transform.x;
        float dz = player.z - transform.z;
        
        float distSq = dx * dx + dz * dz;
        if (distSq != 0.0F)
        {
          // Example: dx 3 and dz 4 give distSq 25 and 16 / 25 * 10 = 6.4, so index 6 and heading
          // 36; dx -3 and dz -4 turn it into -36, then 180 - (-36) = 216.
          int angle = angleTable[(int)(dz * dz / distSq * (angleTable.length - 1))];
          if (dx < 0.0F) {
            angle *= -1;
          }
          if (dz < 0.0F) {
            angle = 180 - angle;
          }
          // Covers 1/fps of the remaining gap each frame, so the approach slows as it closes; at
          // 30 fps a gap of 3 shrinks by 0.1.
          transform.x += dx / FrameTimer.getFps();
          transform.z += dz / FrameTimer.getFps();
          rotation.y = angle;
          // distSq is the gap before this frame's step, so stopping lags the move by one frame.
          if (distSq < 0.2000000029802322D)
          {
            setState(0);
          }
        }
        else
        {
          setState(0);
        }
      }
      else
      {
        Vector3 pos = PlayerActor.getInstance2().getPosition().clone();
        float dx = pos.x - transform.x;
        float dz = pos.z - transform.z;
        
        float distSq = dx * dx + dz * dz;
        // Outside the chase range a move starts; inside it the mascot only turns toward the player
        // and stands.
        if (distSq > chaseRangeSq)
        {
          setState(1);
        }
        else
        {
          if (distSq != 0.0F)
          {
            int angle = angleTable[(int)(dz * dz / distSq * (angleTable.length - 1))];
            if (dx < 0.0F) {
              angle *= -1;
            }
            if (dz < 0.0F) {
              angle = 180 - angle;
            }
            rotation.y = angle;
          }
          setState(0);
        }
      }
      MapManager mapManager = MapManager.getInstance();Vector3 position = transform;float surfaceHeight=mapManager.getSurfaceHeight(position.x, position.z);
      
      // Surface heights of 25.5 or more leave y unchanged.
      if (surfaceHeight < 25.5F) {
        transform.y=(surfaceHeight+MascotManager.offsets[poseIndex][1]);
      }
    	model.setPosition(transform);
      model.setRotation(rotation);
    }
    if (state == 0)
    {
      idleTimer = ((int)(idleTimer + FrameTimer.getFrameDelta()));
      // After more than 30000 of accumulated delta while standing, the standing animation restarts
      // from frame 0.
      if (idleTimer > 30000)
      {
        idleTimer = 0;
        model.setFrame(0.0F);
        model.setBoneCount(animFrames[0]);
      }
    }
    else
    {
      idleTimer = 0;
    }
    if (mode == 2)
    {
      this.timer = ((int)(this.timer + FrameTimer.getFrameDelta()));
      // resetMotion leaves mode 2 only when a layout is found; otherwise timer keeps growing and
      // the lookup repeats every frame.
      if (this.timer > idleLimit)
      {
        resetMotion();
        frame.followAnchor(transform);
      }
    }
    else
    {
      frame.followAnchor(transform);
    }
    model.advanceLooping();
  }
  
  public int getDataId()
  {
    return data.commentIndex;
  }
  
  public MascotComment getData()
  {
    return data;
  }
  
  public String getDataName()
  {
    return data.text;
  }
  
  public int getVariant()
  {
    return variant;
  }
  
  public int getPoseIndex()
  {
    return poseIndex;
  }
  
  /**
   * Mode 0 is reached only when resetMotion finds a layout; 2 restarts the wait; other values are
   * ignored.
   */
  public void setMode(int mode)
  {
    switch (mode)
    {
    case 0: 
      resetMotion();
      break;
    case 2: 
      timer = 0;
      this.mode = 2;
    }
  }
  
  /**
   * Call after the model is loaded, since updateAnimFrames at the end queries modelName; values
   * above 8 change only poseIndex and the animation choice.
   */
  public void setPose(int pose, Vector3 player)
  {
    poseIndex = pose;
    switch (poseIndex)
    {
    case 0: 
      rotation.x = 90.0F;
      rotation.z = -90.0F;
      model.setRotation(rotation); 
    	model.setPosition(new Vector3(MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2]));
      
      break;
    case 1: 
      rotation.x = 90.0F;
      rotation.z = 90.0F;
      model.setRotation(rotation); 
    	model.setPosition(new Vector3(MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2]));
      
      break;
    case 2: 
      rotation.x = -90.0F;
      rotation.y = 180.0F;
      model.setRotation(rotation); 
    	model.setPosition(new Vector3(MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2]));
      
      break;
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
      // Offset's horizontal length squared plus 0.2 plus radius squared; an offset of (1, y, 2)
      // with radius 2 gives 1 + 4 + 0.2 + 4 = 9.2.
      chaseRangeSq = (MascotManager.offsets[poseIndex][0] * MascotManager.offsets[poseIndex][0] + MascotManager.offsets[poseIndex][2] * MascotManager.offsets[poseIndex][2] + 0.2F + radius * radius);
      
      // A ground pose starts at the player's position.
      transform = player.clone();
      model.setPosition(transform);
      break;
    }
    updateAnimFrames();
  }
  
  @Override
  public void render(int drawStep)
  {
    super.render(drawStep);
    // drawStep must be a DrawStep ordinal; anything else throws ArrayIndexOutOfBoundsException.
    DrawStep step = DrawStep.values()[drawStep];
    switch (step)
    {
    case Draw: 
      drawModel();
      break;
    case DrawBonePos_LeftArm: 
      drawBone(PlayerActor.getInstance2().body, 4);
      break;
    case DrawBonePos_RightArm: 
      drawBone(PlayerActor.getInstance2().body, 10);
      break;
    case DrawBonePos_Head: 
      drawBone(PlayerActor.getInstance2().body, 13);
    }
  }
  
  @Override
  public boolean isShowing()
  {
    if (model == null) {
      return false;
    }
    return super.isAlphaTestValue(model.isEnabled());
  }
  
  public void setState(int state)
  {
    // Repeating the current state does nothing, so callers can set it every frame without
    // restarting the animation.
    if (this.state != state)
    {
      if (state == 0)
      {
        this.state = 0;
        model.setFrame(0.0F);
        model.setBoneCount(animFrames[0]);
      }
      else if (state == 1)
      {
        this.state = 1;
        model.setFrame(0.0F);
        model.setBoneCount(animFrames[1]);
      }
      else if (state == 2)
      {
        // State 2 leaves frame and animation as they were.
        this.state = 2;
      }
      else if (state == 3)
      {
        this.state = 3;
        model.setFrame(0.0F);
        model.setBoneCount(animFrames[2]);
      }
    }
  }
  
  public void resetMotion()
  {
    MascotManager2 mascotManager = MascotManager2.getInstance();
    MascotState layout = null;
    // With live mobs the layout is looked up under state 2, matching the state update picks.
    if (MobCache.getInstance().hasLiveMobs()) {
      layout = mascotManager.pickMascotById(data.commentIndex, 2);
    } else {
      layout = mascotManager.pickMascotById(data.commentIndex, state);
    }
    if (layout != null) {
      setMotion(layout);
    }
  }
  
  public void loadMotion(String header) {
    MascotState layout = MascotManager2.getInstance().pickMascot(header, data.commentIndex);
    if (layout != null) {
      setMotion(layout);
    }
  }
  
  public void stopMotion() {
    if (model != null) {
      model.release();
    }
  }
  
  public void drawModel() {
    if (data.commentIndex == 0) {
      return;
    }
    model.update();
  }
  
  public void drawBone(AvatarAnimator player, int boneId) {
    if (data.commentIndex == 0) {
      return;
    }
    model.drawAvatarBonePosRot(modelName, player.bodyDisplayId, boneId, 0, false);
  }
  
  public void updateFrame() {
    timer = ((int)(timer + FrameTimer.getFrameDelta()));
    if (timer > 4000)
    {
      timer = 0;
      mode = 2;
    }
    frame.draw();
  }
  
  public int getMode()
  {
    return mode;
  }
  
  public ItemListPanel getFrame()
  {
    return frame;
  }
  
  /**
   * For each slot i, poses 0 and 1, pose 2, and poses 6 and 7 first try animation i+3, i+6 or i+9;
   * an animation counts only with more than one frame. Failing that it falls back to i, then 0.
   * Example: pose 2, slot 1 tries 7, then 1, then 0.
   */
  public void updateAnimFrames() {
    for (int i = 0; i < animFrames.length; i++)
    {
      if ((poseIndex == 0) || (poseIndex == 1))
      {
        if (NativeGraphics.getMaxFrame(modelName, i + 3) > 1)
        {
          animFrames[i] = (i + 3);
          continue;
        }
      }
      else if (poseIndex == 2)
      {
        if (NativeGraphics.getMaxFrame(modelName, i + 6) > 1)
        {
          animFrames[i] = (i + 6);
          continue;
        }
      }
      else if ((poseIndex == 6) || (poseIndex == 7))
      {
        if (NativeGraphics.getMaxFrame(modelName, i + 9) > 1)
        {
          animFrames[i] = (i + 9);
          continue;
        }
      }
      if (NativeGraphics.getMaxFrame(modelName, i) > 1) {
        animFrames[i] = i;
      }
      else {
        animFrames[i] = 0;
      }
    }
  }
  /**
   * modelName is cleared and rebuilt by loadModel from data.commentIndex; animFrames is not
   * recomputed here.
   */
  public void reset() {
    model.markDirty();
    poseIndex = 0;
    modelName = "";
    state = 0;
    timer = 0;
    idleTimer = 0;
    loadModel();
  }
  
  public void updateMove(Vector3 player)
  {
    if (data.commentIndex == 0)
    {
      return;
    }
    if ((poseIndex == 0) || (poseIndex == 1) || (poseIndex == 2)) {
      if ((transform.x != player.x) || (transform.y != player.y) || (transform.z != player.z)) {
        setState(1);
      } else {
        setState(0);
      }
      transform = player.clone();
      model.setRotation(rotation);
    }
    else
    {
      // Saved before moving so the shadow-map calls below get this frame's displacement.
      Vector3 oldPosition = transform.clone();
      if (state == 1)
      {
        float dx = player.x - transform.x;
        float dz = player.z - transform.z;
        
        float distSq = dx * dx + dz * dz;
        if (distSq != 0.0F)
        {
          int angle = angleTable[(int)(dz * dz / distSq * (angleTable.length - 1))];
          if (dx < 0.0F) {
            angle *= -1;
          }
          if (dz < 0.0F) {
            angle = 180 - angle;
          }
          transform.x += dx / FrameTimer.getFps();
          transform.z += dz / FrameTimer.getFps();
          rotation.y = angle;
          if (distSq < 0.2000000029802322D)
          {
            setState(0);
          }
        }
        else
        {
          setState(0);
        }
      }
      else
      {
        Vector3 pos = PlayerActor.getInstance2().getPosition().clone();
        float dx = pos.x - transform.x;
        float dz = pos.z - transform.z;
        
        float distSq = dx * dx + dz * dz;
        if (distSq > chaseRangeSq)
        {
          setState(1);
        }
        else
        {
          if (distSq != 0.0F)
          {
            int angle = angleTable[(int)(dz * dz / distSq * (angleTable.length - 1))];
            if (dx < 0.0F) {
              angle *= -1;
            }
            if (dz < 0.0F) {
              angle = 180 - angle;
            }
            rotation.y = angle;
          }
          setState(0);
        }
      }
      HeightField imageManager = IslandManager.getInstance().getPrimaryImage();
      Vector3 position = transform;float surfaceHeight= imageManager.getHeightAt(position.x, position.z);
      if (surfaceHeight < 25.5F) {
        transform.y=(surfaceHeight+MascotManager.offsets[poseIndex][1]);
      }
      if (GameConfig.shadowEnabled == 1)
      {
        // placeNear's result becomes walkDistance for the next call; slideMove then gets the x and
        // z step just taken.
        walkDistance = ShadowMap.getInstance().placeNear(transform, oldPosition, walkDistance);
        ShadowMap.getInstance().slideMove(transform, transform.x - oldPosition.x, transform.z - oldPosition.z);
      }
    	model.setPosition(transform);
      model.setRotation(rotation);
    }
    if (state == 0)
    {
      idleTimer = ((int)(idleTimer + FrameTimer.getFrameDelta()));
      if (idleTimer > 30000)
      {
        idleTimer = 0;
        model.setFrame(0.0F);
        model.setBoneCount(animFrames[0]);
      }
    }
    else
    {
      idleTimer = 0;
    }
    if (mode == 2)
    {
      this.timer = ((int)(this.timer + FrameTimer.getFrameDelta()));
      if (this.timer > idleLimit)
      {
        resetMotion();
        frame.followAnchor(transform);
      }
    }
    else
    {
      frame.followAnchor(transform);
    }
    model.advanceLooping();
  }
  
  public void loadModel() {
    loadModelById(data.commentIndex);
  }
  
  public void loadModelById(int id) {
    modelName = ("mascot_" + id + ".d4d");
    // Ten ids share an archive via id / 10 + 1, so id 23 loads mascot_23.d4d from
    // mascot_model_3.zip.
    model.loadMbacZip("mascot/mascot_model_" + (id / 10 + 1) + ".zip", modelName, 2, 4.0F);
    if (GameConfig.deferredRender == 1) {
      model.setAlphaTestFlag(NativeGraphics.mbacUsedAlphaBlend(modelName));
    }
    // Starts at a random frame in [0, getMaxFrame()).
    model.setFrame((float)(Math.random() * model.getMaxFrame()));
  }
  
  /**
   * this() runs the field initializers; no model is loaded until loadModel or reset.
   */
  public Mascot(int mascotId) { this();
    data = NativeConnection.getMascotComment(mascotId);
  }
  
  public void renderModel(Vector3 localPosition, Vector3 offset) {
    if (data.commentIndex == 0) {
      return;
    }
    // Poses 0, 1 and 2 draw relative to player bones 4, 10 and 13 with their offset row and
    // rotation cut to int; every other pose draws at localPosition.
    switch (poseIndex)
    {
    case 0: 
      NativeGraphics.renderMbacPosRotAvatarBone(model.getObjectId(), PlayerActor.getInstance2().body.bodyDisplayId, 4, 0, model.getColor(), model.getBoneCount(), model.frame, MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2], (int)rotation.x, (int)rotation.y, (int)rotation.z, false);
      
      return;
    case 1: 
      NativeGraphics.renderMbacPosRotAvatarBone(model.getObjectId(), PlayerActor.getInstance2().body.bodyDisplayId, 10, 0, model.getColor(), model.getBoneCount(), model.frame, MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2], (int)rotation.x, (int)rotation.y, (int)rotation.z, false);
      
      return;
    case 2: 
      NativeGraphics.renderMbacPosRotAvatarBone(model.getObjectId(), PlayerActor.getInstance2().body.bodyDisplayId, 13, 0, model.getColor(), model.getBoneCount(), model.frame, MascotManager.offsets[poseIndex][0], MascotManager.offsets[poseIndex][1], MascotManager.offsets[poseIndex][2], (int)rotation.x, (int)rotation.y, (int)rotation.z, false);
      
      return;
    }
    NativeGraphics.renderMbac(model.getObjectId(), localPosition.x, localPosition.y, localPosition.z, offset.x, offset.y, offset.z, model.scale.x, model.scale.y, model.scale.z, model.getColor(), model.getBoneCount(), model.frame, false);
  }
  
  public void setVariant(int variant)
  {
    this.variant = variant;
  }
  

  /**
   * Mode 0 keeps the panel up until updateFrame's timer passes 4000 and sets mode 2 again.
   */
  public void setMotion(MascotState layout)
  {
    frame.setModel(layout);
    mode = 0;
    timer = 0;
  }

  // The mascot screen lists a mascot by its data name, amount and data id.

  public String getName()
  {
    return getDataName();
  }

  public int getCount()
  {
    return getVariant();
  }

  public int getRank()
  {
    return getDataId();
  }
}
