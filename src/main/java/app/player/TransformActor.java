/*
 * Swaps a character's appearance for a transformation model and animates it. setTransform resets
 * everything, looks up the model id, reads a per-model config and model assets from a zip, and
 * chooses one of two animation backends (renderMode 1 uses D4DAnimation, 2 uses MbacAnimation).
 * After that, update is called each frame with the character's position and direction, and draw
 * renders the model plus any afterimage trail. The fields state and pendingState form a small
 * state machine: callers and update request a state through setPendingState, and updateState
 * reconciles the two, choosing which motion plays and whether it loops or runs once up to
 * frameLimit.
 */
package app.player;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.PlacementRegistry;

import app.ui.ChatLogView;

import app.ui.GlTextRenderer;

import app.config.FrameTimer;

import app.config.GameConfig;

import app.config2.VicinageManager;

import app.renbetra.ScriptManager;

import geometry.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class TransformActor {
  private int transformId;
  private int modelId;
  private int subId;
  /**
   * 0 means nothing loaded, 1 means the D4D backend and 2 means the MBAC backend; every per-frame
   * branch tests this value.
   */
  private int renderMode;
  private MbacAnimation mbacAnimation = new MbacAnimation();
  private D4DAnimation d4dAnimation = new D4DAnimation();
  private Vector3 positionOffset = new Vector3(0.0F, 0.0F, 0.0F);
  private Vector3 scale = new Vector3(1.0F, 1.0F, 1.0F);
  private Vector3 rotation = new Vector3(0.0F, 0.0F, 0.0F);
  private int state;
  /**
   * A requested state; updateState either adopts it, redirects it (for example 7 to 3 when no
   * change motion exists) or leaves it waiting.
   */
  private int pendingState;
  /**
   * Zero marks a looping motion that can be left at any time; otherwise it is 15 times the
   * motion's max frame, e.g. a max frame of 20 gives 300, compared against
   * MbacAnimation.getFrame().
   */
  private float frameLimit;
  /**
   * Accumulates FrameTimer.getFrameDelta() and is zeroed on most state changes; states 1 and 2
   * wait for it to pass 700.
   */
  private double elapsed;
  private float freeHeight;
  /**
   * Number of afterimages still to draw; draw decrements it once per call, so a trail shrinks from
   * 5 images to none over five draws.
   */
  private int trailCount;
  private Vector3 startPos;
  private Vector3 endPos;
  /**
   * Set to 2000 by setFreeFlight and counted down by the frame delta while isInState holds;
   * hasTrail reports whether it is still positive.
   */
  private int trailTimer;
  /**
   * Slots follow the config's debug labels: [0] stop, [1] move, [2] move start, [3] move end, [4]
   * change. A value of -1 skips that transitional state.
   */
  private int[] motionIds;
  private int playerId;

  public TransformActor() {
    this.startPos = new Vector3(0.0F, 0.0F, 0.0F);
    this.endPos = new Vector3(0.0F, 0.0F, 0.0F);
    this.motionIds = new int[5];
  }

  /**
   * The zip is chosen by modelId / 10 + 1, so model 23 is read from transform_model_3.zip entry
   * transform_model_23.bin. Returns true even when the data is empty or its leading version is
   * below 4, in which case nothing is parsed. Returns false on any exception, such as a
   * non-numeric field, and keeps whatever fields were already assigned; setTransform ignores the
   * result.
   */
  private boolean loadConfig(int modelId) {
    try {
      byte[] data = NativeConnection.decodeBytes(NativeUnzip.getZipedFile("transform/transform_model_" + (modelId / 10 + 1)
          + ".zip", "transform_model_" + modelId + ".bin"));
      if (data.length > 0) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        if (NativeConnection.readInt(input) >= 4) {
          // scale x, y, z, move motion, stop motion
          String[] scaleParts = NativeConnection.readString(input).split(",");
          // With any other part count the scale and stop/move motions keep the defaults set by
          // reset.
          if (scaleParts.length == 5) {
            this.scale.x = Float.valueOf(scaleParts[0]);
            this.scale.y = Float.valueOf(scaleParts[1]);
            this.scale.z = Float.valueOf(scaleParts[2]);
            this.motionIds[1] = Integer.valueOf(scaleParts[3]);
            this.motionIds[0] = Integer.valueOf(scaleParts[4]);
          }
          String moveStart = NativeConnection.readString(input);
          this.motionIds[2] = Integer.valueOf(moveStart);
          String moveEnd = NativeConnection.readString(input);
          this.motionIds[3] = Integer.valueOf(moveEnd);
          String change = NativeConnection.readString(input);
          this.motionIds[4] = Integer.valueOf(change);
          String rotationY = NativeConnection.readString(input);
          this.rotation.y = Integer.valueOf(rotationY).intValue();
          // The value is stored in tenths, so "35" becomes 3.5.
          this.freeHeight = Float.valueOf(NativeConnection.readString(input)) / 10.0F;
          String[] positionParts = NativeConnection.readString(input).split(",");
          if (positionParts.length == 3) {
            this.positionOffset.x = Float.valueOf(positionParts[0]);
            this.positionOffset.y = Float.valueOf(positionParts[1]);
            this.positionOffset.z = Float.valueOf(positionParts[2]);
          }
          // Echoes the parsed values only for the local player in debug mode.
          if (PlayerActor.getInstance2().isDebugMode() && this.playerId == PlayerActor.getInstance2().getPlayerId()) {
            ChatLogView.getInstance().addMessage(7, 0, "Scale X:" + this.scale.x + "Y:" + this.scale.y + "Z:" + this.scale.z);
            ChatLogView.getInstance().addMessage(7, 0, "MOVE_MOTION:" + this.motionIds[1]);
            ChatLogView.getInstance().addMessage(7, 0, "STOP_MOTION:" + this.motionIds[0]);
            ChatLogView.getInstance().addMessage(7, 0, "MOVE_START:" + this.motionIds[2]);
            ChatLogView.getInstance().addMessage(7, 0, "MOVE_END:" + this.motionIds[3]);
            ChatLogView.getInstance().addMessage(7, 0, "CHANGE:" + this.motionIds[4]);
            ChatLogView.getInstance().addMessage(7, 0, "ROTATION_Y:" + this.rotation.y);
            ChatLogView.getInstance().addMessage(7, 0, "FREE_HIGHT:" + this.freeHeight);
            ChatLogView.getInstance().addMessage(7, 0, "Position X:" + this.positionOffset.x + "Y:" + this.positionOffset.y + "Z:" + this.positionOffset.z);
          }
        }
        input.close();
        byteStream.close();
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The MBAC backend takes a fractional frame and the D4D backend a truncated integer; with
   * renderMode 0 nothing happens.
   */
  private void applyFrame(double frame) {
    if (this.renderMode == 2) {
      this.mbacAnimation.setFrame((float)frame);
    } else if (this.renderMode == 1) {
      this.d4dAnimation.setFrame((int)frame);
    }
  }

  /**
   * Acts only when pendingState differs from state. Transitional motions (5, 6, 7) set a non-zero
   * frameLimit so update finishes them before the next change, while the looping stop and move
   * motions (3, 4) leave it at 0.
   */
  public void updateState() {
    if (this.pendingState != this.state) {
      if (this.pendingState == 0) {
        this.frameLimit = 0.0F;
        this.applyFrame(0.0D);
        this.elapsed = 0.0D;
        this.state = this.pendingState;
      } else if (this.pendingState == 1) {
        // The local player is locked and given action 14 only when no script is running; any other
        // nearby character is given action 22 instead.
        if (this.playerId == PlayerActor.getInstance2().getPlayerId() && !ScriptManager.getInstance().isRunning()) {
          PlayerActor.getInstance2().body.setLocked(true);
          PlayerActor.getInstance2().stopAction();
          PlayerActor.getInstance2().setAction(14, false, false);
        } else if (VicinageManager.getInstance().getCharacter(this.playerId) != null) {
          VicinageManager.getInstance().getCharacter(this.playerId).setAction(22);
        }

        this.elapsed = 0.0D;
        this.state = this.pendingState;
      } else if (this.pendingState == 2) {
        if (this.playerId == PlayerActor.getInstance2().getPlayerId() && !ScriptManager.getInstance().isRunning()) {
          if (PlayerActor.getInstance2().canAct()) {
            PlayerActor.getInstance2().stopAction();
            PlayerActor.getInstance2().setAction(14, false, false);
            PlayerActor.getInstance2().setDelay(500);
          }

          // Plays for the local player whether or not canAct allowed the action change.
          ScriptManager.getInstance().getSoundPlayer().play((byte)1, 128, (byte)50);
        } else if (VicinageManager.getInstance().getCharacter(this.playerId) != null) {
          VicinageManager.getInstance().getCharacter(this.playerId).setAction(22);
          VicinageManager.getInstance().getCharacter(this.playerId).setDelay(500);
        }

        this.elapsed = 0.0D;
        this.state = this.pendingState;
      } else if (this.pendingState == 7) {
        if (this.playerId == PlayerActor.getInstance2().getPlayerId() && !ScriptManager.getInstance().isRunning()) {
          ScriptManager.getInstance().getSoundPlayer().play((byte)1, 128, (byte)50);
        }

        // When no change motion exists, control goes straight to the stop state 3 and the change
        // state is never entered.
        if (this.motionIds[4] != -1) {
          this.pendingState = 7;
          this.state = 7;
          if (this.renderMode == 2) {
            this.mbacAnimation.setBoneCount(this.motionIds[4]);
            this.frameLimit = 15 * NativeGraphics.getMaxFrame(this.mbacAnimation.getObjectId(), this.motionIds[4]);
          }
        } else {
          this.pendingState = 3;
          this.state = 3;
          if (this.renderMode == 2) {
            this.mbacAnimation.setBoneCount(this.motionIds[0]);
            this.frameLimit = 0.0F;
          }
        }

        this.applyFrame(0.0D);
      } else if (this.pendingState == 3) {
        // Only 4, 6 and 7 resolve a request for 3; from any other state, such as 5, the request
        // stays pending and is retried on later calls.
        if (this.state == 4) {
          // Leaving movement plays the move-end motion once (state 6), and update returns to 3
          // when it reaches frameLimit.
          if (this.motionIds[3] != -1) {
            this.pendingState = 6;
            this.state = 6;
            if (this.renderMode == 2) {
              this.mbacAnimation.setBoneCount(this.motionIds[3]);
              this.frameLimit = 15 * NativeGraphics.getMaxFrame(this.mbacAnimation.getObjectId(), this.motionIds[3]);
            }
          } else {
            this.pendingState = 3;
            this.state = 3;
            if (this.renderMode == 2) {
              this.mbacAnimation.setBoneCount(this.motionIds[0]);
              this.frameLimit = 0.0F;
            }
          }

          this.applyFrame(0.0D);
        } else if (this.state == 7 || this.state == 6) {
          this.pendingState = 3;
          this.state = 3;
          if (this.renderMode == 2) {
            this.mbacAnimation.setBoneCount(this.motionIds[0]);
          }

          // Unlike the other branches, frameLimit is cleared here even for the D4D backend.
          this.frameLimit = 0.0F;
          this.applyFrame(0.0D);
        }
      } else if (this.pendingState == 4) {
        // Starting to move from stop plays the move-start motion once (state 5) when one exists;
        // update then requests 4 when it finishes.
        if (this.state == 3) {
          if (this.motionIds[2] != -1) {
            this.pendingState = 5;
            this.state = 5;
            if (this.renderMode == 2) {
              this.mbacAnimation.setBoneCount(this.motionIds[2]);
              this.frameLimit = 15 * NativeGraphics.getMaxFrame(this.mbacAnimation.getObjectId(), this.motionIds[2]);
            }
          } else {
            this.pendingState = 4;
            this.state = 4;
            if (this.renderMode == 2) {
              this.mbacAnimation.setBoneCount(this.motionIds[1]);
              this.frameLimit = 0.0F;
            }
          }

          this.applyFrame(0.0D);
        } else if (this.state == 5) {
          this.pendingState = 4;
          this.state = 4;
          if (this.renderMode == 2) {
            this.mbacAnimation.setBoneCount(this.motionIds[1]);
          }

          this.frameLimit = 0.0F;
          this.applyFrame(0.0D);
        }
      } else {
        // Any other requested value, including 5 or 6 set from outside, is adopted without
        // changing motion.
        this.state = this.pendingState;
      }
    }

  }

  public void draw() {
    // Drawing happens only in transform mode 1 and once a model id has been loaded.
    if (GameConfig.transformMode == 1) {
      if (this.modelId > 0) {
        GlTextRenderer.getGl().glPushMatrix();
        if (this.renderMode == 1) {
          this.d4dAnimation.setColorArgb(255, 64);
          this.d4dAnimation.drawFrame();
          if (this.trailCount > 0) {
            Vector3 normalizedTrail = new Vector3(this.endPos.x - this.startPos.x, this.endPos.y - this.startPos.y, this.endPos.z - this.startPos.z);
            // The start-to-end direction is passed through normalize(5.0F) to give the spacing
            // between afterimages.
            normalizedTrail.normalize(5.0F);

            for(int i = 0; i < this.trailCount; ++i) {
              // Afterimage i sits i steps back from endPos, so with trailCount 5 the ghosts fall
              // at endPos and 1 to 4 steps behind it, each drawn at alpha 160 under the full-alpha
              // main model.
              this.d4dAnimation.copyPosition((new Vector3(this.endPos.x - normalizedTrail.x * i, this.endPos.y - normalizedTrail.y * i, this.endPos.z - normalizedTrail.z * i)).add(this.positionOffset));
              this.d4dAnimation.setColorArgb(160, 64);
              this.d4dAnimation.drawFrame();
            }

            --this.trailCount;
          }
        } else if (this.renderMode == 2) {
          this.mbacAnimation.setAlpha(255);
          this.mbacAnimation.update();
          if (this.trailCount > 0) {
            Vector3 normalizedTrail = new Vector3(this.endPos.x - this.startPos.x, this.endPos.y - this.startPos.y, this.endPos.z - this.startPos.z);
            normalizedTrail.normalize(5.0F);

            for(int i = 0; i < this.trailCount; ++i) {
              this.mbacAnimation.copyPosition((new Vector3(this.endPos.x - normalizedTrail.x * i, this.endPos.y - normalizedTrail.y * i, this.endPos.z - normalizedTrail.z * i)).add(this.positionOffset));
              this.mbacAnimation.setAlpha(160);
              this.mbacAnimation.update();
            }

            --this.trailCount;
          }
        }

        GlTextRenderer.getGl().glPopMatrix();
      }
    }
  }

  /**
   * Fresh Vector3 objects replace the old ones. The stop and move slots fall back to the MoveState
   * STOP and WALK ordinals, so a model without a valid config still has looping motions, while the
   * three transitional slots are disabled with -1.
   */
  public void reset() {
    this.transformId = -1;
    this.modelId = -1;
    this.subId = 0;
    this.renderMode = 0;
    this.mbacAnimation.markDirty();
    this.d4dAnimation.markDirty();
    this.positionOffset = new Vector3(0.0F, 0.0F, 0.0F);
    this.scale = new Vector3(1.0F, 1.0F, 1.0F);
    this.rotation = new Vector3(0.0F, 0.0F, 0.0F);
    this.state = 0;
    this.pendingState = 0;
    this.frameLimit = 0.0F;
    this.elapsed = 0.0D;
    this.freeHeight = 0.0F;
    this.trailCount = 0;
    this.trailTimer = 0;
    this.motionIds[0] = PlayerActor.MoveState.STOP.ordinal();
    this.motionIds[1] = PlayerActor.MoveState.WALK.ordinal();
    this.motionIds[2] = -1;
    this.motionIds[3] = -1;
    this.motionIds[4] = -1;
  }

  /**
   * elapsed advances on every call. The model follows position and direction only while isInState
   * holds; the enter (1) and leave (2) states just wait 700 before moving on.
   */
  public void update(Vector3 position, Vector3 direction) {
    this.elapsed += FrameTimer.getFrameDelta();
    if (this.isInState()) {
      if (this.trailTimer > 0) {
        // The truncating cast can take the timer below zero; the next call clamps it to 0.
        this.trailTimer = (int)((double)this.trailTimer - FrameTimer.getFrameDelta());
      } else {
        this.trailTimer = 0;
      }

      if (this.renderMode == 1) {
        this.d4dAnimation.copyPosition(position.clone().add(this.positionOffset));
        this.d4dAnimation.setDirection(direction.clone().add(this.rotation));
        this.d4dAnimation.setScale2(this.scale);
        // The step is delta × 0.15, so a delta of 33 gives 4.95, truncated to 4 for D4D and kept
        // as 4.95 for MBAC.
        this.d4dAnimation.setFrameStep((int)(FrameTimer.getFrameDelta() * 15.0D / 100.0D));
        this.d4dAnimation.updateFrame();
        this.updateState();
      } else if (this.renderMode == 2) {
        this.mbacAnimation.copyPosition(position.clone().add(this.positionOffset));
        this.mbacAnimation.setDirection(direction.clone().add(this.rotation));
        this.mbacAnimation.setScale2(this.scale);
        this.mbacAnimation.setFrameSpeed((float)(FrameTimer.getFrameDelta() * 15.0D / 100.0D));
        this.mbacAnimation.updateFade();
        this.mbacAnimation.advanceLooping();
        // During a one-shot motion, updateState is deferred until the motion reaches frameLimit,
        // and the request set here then replaces any pending state set from outside.
        if (this.frameLimit == 0.0F) {
          this.updateState();
        } else if (this.mbacAnimation.getFrame() >= this.frameLimit) {
          if (this.state == 6) {
            this.setPendingState(3);
          } else if (this.state == 5) {
            this.setPendingState(4);
          } else if (this.state == 7) {
            this.setPendingState(3);
          }

          this.updateState();
        }
      }
    } else if (this.state == 2) {
      // After the leave wait, state 0 takes isInState out of play, and draw stops only once
      // modelId is cleared by a later reset.
      if (this.elapsed > 700.0D) {
        this.setPendingState(0);
        this.updateState();
      }
    } else if (this.state == 1 && this.elapsed > 700.0D) {
      this.setPendingState(7);
      this.updateState();
    }

  }

  public float getFreeHeight() {
    return this.freeHeight;
  }

  public boolean hasTrail() {
    return this.trailTimer > 0;
  }

  public int getTransformId() {
    return this.transformId;
  }

  public int getSubId() {
    return this.subId;
  }

  public int getState() {
    return this.state;
  }

  /**
   * Returns the same value as getState.
   */
  public int getStateIndex() {
    return this.state;
  }

  /**
   * Transform mode 0 turns the whole form off regardless of state; otherwise states 3 and above
   * count as shown.
   */
  public boolean isInState() {
    if (GameConfig.transformMode == 0) {
      return false;
    } else {
      return this.state >= 3;
    }
  }

  public void setPlayerId(int playerId) {
    this.playerId = playerId;
  }

  /**
   * The positions are cloned, so later changes to the caller's vectors do not move the trail.
   */
  public void setFreeFlight(boolean flying, Vector3 startPos, Vector3 endPos) {
    if (flying) {
      this.trailTimer = 2000;
      this.trailCount = 5;
      this.startPos = startPos.clone();
      this.endPos = endPos.clone();
      if (PlayerActor.getInstance2().isDebugMode()) {
        ChatLogView.getInstance().addMessage(7, 0, "FREE X:" + this.startPos.x + " > " + this.endPos.x);
        // The logged Y target adds the rise a second time: a start of 10 and an end of 15 prints
        // 20.
        ChatLogView.getInstance().addMessage(7, 0, "FREE Y:" + this.startPos.y + " > " + (this.endPos.y + (this.endPos.y - this.startPos.y)));
        ChatLogView.getInstance().addMessage(7, 0, "FREE Z:" + this.startPos.z + " > " + this.endPos.z);
      }
    } else {
      this.trailTimer = 0;
      this.trailCount = 0;
    }

  }

  public void setPendingState(int pendingState) {
    this.pendingState = pendingState;
  }

  public void setTransform(int transformIdOrState, int subId) {
    if (GameConfig.transformMode != 0) {
      // Read before reset, because reset sets modelId to -1.
      boolean transformingExisting = this.modelId > 0;
      this.reset();
      this.subId = subId;
      this.transformId = transformIdOrState;
      // A registry result of 0 for a real transform id clears both ids and leaves the reset state
      // in place.
      int modelId = PlacementRegistry.getInstance().getModelId(transformIdOrState);
      if (transformIdOrState != -1) {
        if (modelId == 0) {
          this.subId = -1;
          this.transformId = -1;
          return;
        }

        this.modelId = modelId;
        String zipPath = "transform/transform_model_" + (modelId / 10 + 1) + ".zip";
        String baseName = "transform_model_" + this.modelId;
        this.loadConfig(this.modelId);
        if (NativeUnzip.checkZipedFile(zipPath, baseName + ".d4d")) {
          // 65535 means the model could not be loaded here; fall back to the d4d renderer
          if (this.mbacAnimation.loadMbacZip(zipPath, baseName + ".d4d", 0, 2.0F) == '\uffff') {
            this.d4dAnimation.loadFromZip(zipPath, baseName + ".d4d");
            this.renderMode = 1;
          } else {
            this.renderMode = 2;
          }

          // Switching from an existing form goes straight to the change motion; a first transform
          // passes through state 1 and its 700 wait.
          if (transformingExisting) {
            this.setPendingState(7);
          } else {
            this.setPendingState(1);
          }

          this.updateState();
        } else if (NativeUnzip.checkZipedFile(zipPath, baseName + ".mbac") && NativeUnzip.checkZipedFile(zipPath, baseName + ".bmp")) {
          if (NativeUnzip.checkZipedFile(zipPath, baseName + ".mtra")) {
            this.mbacAnimation.loadBmpMtraZip(zipPath, baseName + ".mbac", baseName + ".bmp", baseName + ".mtra");
          } else {
            this.mbacAnimation.loadBmpZip(zipPath, baseName + ".mbac", baseName + ".bmp");
          }

          this.renderMode = 2;
          if (transformingExisting) {
            this.setPendingState(7);
          } else {
            this.setPendingState(1);
          }

          this.updateState();
        } else {
          // With no usable asset, transformId stays set but nothing is drawn or animated.
          this.modelId = -1;
        }
      } else if (transformingExisting) {
        this.setPendingState(2);
        this.updateState();
      }

    }
  }

  // Names PlayerActor drives the form under.

  public void init() {
    // Restores every field to its default, exactly as flush does.
    this.reset();
  }



  /**
   * isBusy, isReady and isActive all report isInState.
   */
  public boolean isBusy() {
    return this.isInState();
  }

  public boolean isReady() {
    return this.isInState();
  }

  /**
   * Identifies whose character the form belongs to, which decides between local-player and
   * nearby-character handling.
   */
  public void setOwnerId(int playerId) {
    this.setPlayerId(playerId);
  }


  public void flush() {
    this.reset();
  }




  // A familiar's behaviour drives the same form through these.

  public void setPhase(int pendingState) {
    // Only records the request; it takes effect at the next updateState, which normally runs from
    // update.
    this.setPendingState(pendingState);
  }

  public boolean isActive() {
    return this.isInState();
  }

  public void setTarget(int playerId) {
    this.setPlayerId(playerId);
  }

  /**
   * Forwards both arguments unchanged to setTransform.
   */
  public void setRange(int transformId, int subId) {
    this.setTransform(transformId, subId);
  }
}
