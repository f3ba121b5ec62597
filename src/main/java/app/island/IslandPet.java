/*
 * Runs one animated map object whose behaviour is chosen by actionId and whose playback state is
 * the integer layer. Each frame, onSpawn syncs sprite2 and model with position, rotation and the
 * wander offset in cache, then calls updateAnimation, which steps sprite2 and moves layer between
 * 0 and 4. onTouchHit turns taps inside a projected square into storage, stall, bank, trade or
 * clip actions, mostly by requesting IslandDetailScreen modes and updating the MessageBar text.
 * onPrepare builds up a random wander in cache. onHitBack picks a rounded target cell away from
 * smoothed heights above 25.5, and onStart then slides toward that cell and snaps onto it.
 * loadAnimation or loadFrames must run first, because they create sprite2, and onIdle releases it.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.island.stall.StallManager;
import app.island2.IslandDetailScreen;
import app.pet.PetHouse;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.skill.PromptRegistry;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui2.MoneyBankMenu;
import game.island.IslandManager;
import geometry.Geometry;
import geometry.Vector3;

/**
 * Mascot/familiar object that moves randomly and supports touch interaction.
 */
public class IslandPet extends MapObjectBase {

    /**
     * Created by loadAnimation or loadFrames and dereferenced by almost every other method. Its
     * frame counter runs 15 units per source frame, so a clip of n frames ends at (n - 1) * 15.
     */
    private MbacAnimation sprite2; // specialized animation for mascot use

    /**
     * Forward playback runs only in layers 1 and 4, backward playback only in layer 2. Layer 3
     * waits for the detail screen's static mode to be 0. Layer 0 and any other value return
     * without stepping, so the frame stays where it is.
     */
    private void updateAnimation() {
        if (layer != 1 && layer != 4) {
            if (layer == 2) {
                // Speed is delta * 15 / 100, so a delta of 20 gives 3.0 units per step. The minus
                // sign plays the clip backward.
                sprite2.setFrameSpeed((float) (-(FrameTimer.getFrameDelta() * 15 / 100.0)));
                // Reaching frame 0 ends the reverse pass. The bar's text is rewritten only while
                // the bar targets this object's group, but detail is reset either way.
                if (sprite2.getFrame() <= 0.0f) {
                    layer = 0;
                    detail = ISFramework.getString("island_check_storage");
                    if (this.groupId == MessageBar.getInstance().getTargetId()) {
                        MessageBar.getInstance().setDoubleText(this.groupId, this.label,
                                ISFramework.getString("island_check_storage"));
                    }
                }
                // The step also runs on the frame that reached 0.
                sprite2.stepFrame();
            } else if (layer == 3 && IslandDetailScreen.getStaticMode() == 0) {
                // Layer 3 is entered when the action-30 clip finishes (see below). It is held here
                // until the detail screen leaves its mode, and then the clip is reversed.
                layer = 2;
            }
            // Reached for every layer other than 1 and 4, with no stepFrame call.
            return;
        }
        int actionId = this.actionId;
        // Actions 16, 200 and 31 share the play-once-or-loop handling in the final else branch.
        if (actionId != 16 && actionId != 200 && actionId != 31) {
            if (actionId == 201) {
                sprite2.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15 / 100.0));
                if (sprite2.getFrame() >= sprite2.getMaxFrame()) {
                    // Action 201 alternates clips. An even bone count loops its clip, steps, and
                    // returns early. An odd count moves to the next clip, wrapping after 3, so 1
                    // becomes 2 and 3 becomes 0.
                    if (sprite2.getBoneCount() % 2 == 0) {
                        sprite2.setFrame(0.0f);
                        sprite2.stepFrame();
                        return;
                    }
                    int boneCount = sprite2.getBoneCount() + 1;
                    if (boneCount > 3) {
                        boneCount = 0;
                    }
                    sprite2.setBoneCount(boneCount);
                    // The integer expression (n * 100) / 100 gives back n while n * 100 fits in an
                    // int. A 10-frame clip therefore gives (10 - 1) * 15 = 135.
                    sprite2.setMaxFrame(((NativeGraphics.getMaxFrame(this.text, boneCount) * 100) / 100 - 1) * 15);
                }
            } else if (actionId == 30) {
                sprite2.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15 / 100.0));
                // When the action-30 clip finishes, it requests detail mode 3, opens detail frame
                // 1, parks in layer 3 and clears the label text.
                if (sprite2.getFrame() >= sprite2.getMaxFrame()) {
                    IslandDetailScreen.setPendingMode(3);
                    IslandDetailScreen.gotoDetailFrame(1);
                    layer = 3;
                    detail = "";
                    MessageBar.getInstance().setDoubleText(this.groupId, this.label, "");
                }
            } else if (actionId == 63) {
                // Speed and direction for action 63 come from onTouchHit and are not reset here. A
                // backward pass ends at exactly frame 0. A forward pass ends at the max frame and,
                // when the connection state is 2 or 3, removes this object's footprint.
                if (sprite2.getFrameSpeed() < 0.0f) {
                    if (sprite2.getFrame() == 0.0f) {
                        layer = 0;
                    }
                } else if (sprite2.getFrame() >= sprite2.getMaxFrame()) {
                    if (NativeConnection.getConnectionState() == 2 || NativeConnection.getConnectionState() == 3) {
                        IslandManager2.getInstance().unmarkFootprint(this);
                    }
                    layer = 0;
                }
            } else {
                // Other actions play forward with no end handling, so the clip stays wherever
                // stepFrame leaves it.
                sprite2.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15 / 100.0));
            }
        } else {
            sprite2.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15 / 100.0));
            if (sprite2.getFrame() >= sprite2.getMaxFrame()) {
                // Action 200 loops while in layer 1. Once a second tap sets layer 4, the next
                // finished pass returns to layer 0. Actions 16 and 31 stop after a single pass.
                if (this.actionId == 200 && layer != 4) {
                    sprite2.setFrame(0.0f);
                } else {
                    layer = 0;
                }
            }
        }
        // Every layer 1 and 4 path reaches this step, except the even-count loop of action 201,
        // which steps on its own.
        sprite2.stepFrame();
    }

    /**
     * Probes cells at the given radius until the smoothed height is 25.5 or less, writing the
     * result into snapX and snapZ. It tries +x and then -x, next +z and -z at the rounded x, then
     * the four diagonals. The caller must set snapZ first, because the first probe reads the
     * current snapX and snapZ.
     */
    private void nudgeToWalkable(float radius) {
        float depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
        // The first test is on the cell the caller already chose.
        if (depth > 25.5f) {
            snapX = Math.round(position.x + radius);
            depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
            if (depth > 25.5f) {
                snapX = Math.round(position.x - radius);
                depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
            }
        }
        if (depth > 25.5f) {
            // The x axis goes back to the rounded position before the z probes.
            snapX = Math.round(position.x);
            snapZ = Math.round(position.z + radius);
            depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
            if (depth > 25.5f) {
                snapZ = Math.round(position.z - radius);
            }
        }
        if (depth > 25.5f) {
            // Diagonal probes, in the order (+,+), (+,-), (-,+), (-,-). If none of them passes,
            // the last probe's cell remains.
            snapX = Math.round(position.x + radius);
            snapZ = Math.round(position.z + radius);
            depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
            if (depth > 25.5f) {
                snapZ = Math.round(position.z - radius);
                depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
            }
            if (depth > 25.5f) {
                snapX = Math.round(position.x - radius);
                snapZ = Math.round(position.z + radius);
                depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
                if (depth > 25.5f) {
                    snapZ = Math.round(position.z - radius);
                    depth = PlayerSession.getInstance().getHeightField().getSmoothHeight(snapX, snapZ, 0.0f);
                }
            }
        }
    }

    /**
     * True only for action 63, whose tap flips the clip's direction and handles the footprint in
     * onTouchHit.
     */
    public static final boolean isSpecialMode(int mode) {
        return mode == 63;
    }

    /**
     * Nonzero dx and dy are kept as offsetX and offsetY, which onStart later adds to the position.
     * The move is tried whole, then along z only, then along x only. The first option whose
     * rounded ground height is below 25.5 is taken, and if none is, the object stays put.
     */
    @Override
    public void onTouchMove(float dx, float dy) {
        if (dx != 0.0f) {
            this.offsetX = dx;
        }
        if (dy != 0.0f) {
            this.offsetY = dy;
        }
        Vector3 vec = new Vector3();
        vec.x = this.position.x + dx;
        vec.z = this.position.z + dy;
        // While landing, a target cell whose hud value is 0 but which has a nonzero 4-neighbour is
        // accepted with no height check, and y is left unchanged.
        if (isLanding() && IslandManager.getInstance().getHud().getCellAt(vec.x, vec.z) == 0) {
            if (IslandManager.getInstance().getHud().getCellAt(vec.x - 1.0f, vec.z) != 0
                    || IslandManager.getInstance().getHud().getCellAt(vec.x + 1.0f, vec.z) != 0
                    || IslandManager.getInstance().getHud().getCellAt(vec.x, vec.z - 1.0f) != 0
                    || IslandManager.getInstance().getHud().getCellAt(vec.x, vec.z + 1.0f) != 0) {
                this.position.x = vec.x;
                this.position.z = vec.z;
                return;
            }
        }
        vec.y = PlayerSession.getInstance().getHeightField().getSmoothHeight(Math.round(vec.x), Math.round(vec.z), 0.0f);
        if (vec.y < 25.5f) {
            this.position.x = vec.x;
            this.position.z = vec.z;
            // y moves halfway toward the new ground height each call, averaged with heightOffset, to
            // damp sudden steps.
            this.position.y = (this.position.y + this.heightOffset) * 0.5f + vec.y * 0.5f;
            return;
        }
        // z-only slide: x is kept and only the z target is tested.
        vec.y = PlayerSession.getInstance().getHeightField().getSmoothHeight(Math.round(this.position.x), Math.round(vec.z), 0.0f);
        if (vec.y < 25.5f) {
            this.position.z = vec.z;
            this.position.y = (this.position.y + this.heightOffset) * 0.5f + vec.y * 0.5f;
            return;
        }
        // x-only slide, with z kept.
        vec.y = PlayerSession.getInstance().getHeightField().getSmoothHeight(Math.round(vec.x), Math.round(this.position.z), 0.0f);
        if (vec.y < 25.5f) {
            this.position.x = vec.x;
            this.position.y = (this.position.y + this.heightOffset) * 0.5f + vec.y * 0.5f;
        }
    }

    /**
     * Taps are ignored unless IslandManager2 places them in its screen area. Each hit test uses a
     * square of half-size (int)((1 - z) * farPlane * 100) pixels around the projected position, so
     * nearer objects, with smaller z, get larger targets, and z of 1 or more rejects the tap. For
     * example, z of 0.9 with a farPlane of 0.5 gives a half-size of 5 pixels.
     */
    @Override
    public void onTouchHit(float screenX, float screenY) {
        int d;
        MbacAnimation anim;
        Vector3 screenPos;
        if (IslandManager2.getInstance().isInScreenArea(screenX, screenY)) {
            int actionId = this.actionId;
            if (actionId != 16 && actionId != 200) {
                if (actionId == 201) {
                    // Action 201 responds only between clips, when the bone count is even. The tap
                    // moves to the next odd clip, restarts it at frame 0 in layer 1, and resets
                    // its end frame for updateAnimation.
                    if (this.sprite2.getBoneCount() % 2 == 0) {
                        screenPos = Geometry.toScreen(this.position);
                        // The projection's y grows upward and the touch's downward, so it is flipped.
                        screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
                        if (screenPos.z < 1.0f && screenX > screenPos.x - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                                && screenX < screenPos.x + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                                && screenY > screenPos.y - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                                && screenY < screenPos.y + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)) {
                            d = sprite2.getBoneCount() + 1;
                            sprite2.setBoneCount(d);
                            ISFramework.moveTo((int) screenX, (int) screenY);
                            layer = 1;
                            sprite2.setLoopState(0);
                            sprite2.setFrame(0.0f);
                            sprite2.setMaxFrame(((NativeGraphics.getMaxFrame(text, d) * 100) / 100 - 1) * 15);
                        }
                    }
                } else if (actionId == 30) {
                    // With storageMode 0, taps are ignored until the clip is back in layer 0. A
                    // storageEnabled of 0 turns the storage action off completely.
                    if (GameConfig.storageMode == 0 && layer != 0) {
                        return;
                    }
                    if (GameConfig.storageEnabled == 0) {
                        return;
                    }
                    screenPos = Geometry.toScreen(this.position);
                    screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
                    if (screenPos.z < 1.0f && screenX > screenPos.x - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenX < screenPos.x + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenY > screenPos.y - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenY < screenPos.y + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)) {
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        // Any storageMode other than 1 restarts the preparation clip on every tap.
                        // Mode 1 cycles instead: layer 0 starts the clip, layer 1 jumps to its
                        // end, and layer 2 cancels the reverse. A tap in layer 3 does nothing.
                        if (GameConfig.storageMode != 1) {
                            layer = 1;
                            sprite2.setFrame(0.0f);
                            IslandDetailScreen.setPendingMode(7);
                            PlayerActor.getInstance2().clearPendingMove();
                            detail = ISFramework.getString("island_storage_preparation");
                            MessageBar.getInstance().setDoubleText(this.groupId, this.label,
                                    ISFramework.getString("island_storage_preparation"));
                            IslandManager2.getInstance().flushQueue();
                            return;
                        }
                        if (layer == 0) {
                            layer = 1;
                            sprite2.setFrame(0.0f);
                            IslandDetailScreen.setPendingMode(7);
                            PlayerActor.getInstance2().clearPendingMove();
                            detail = ISFramework.getString("island_storage_preparation");
                            MessageBar.getInstance().setDoubleText(this.groupId, this.label,
                                    ISFramework.getString("island_storage_preparation"));
                            IslandManager2.getInstance().flushQueue();
                        } else if (layer == 1) {
                            // Jumping to the max frame lets the next updateAnimation call finish
                            // the clip and enter layer 3.
                            sprite2.setFrame(sprite2.getMaxFrame());
                        } else if (layer == 2) {
                            sprite2.setFrame(0.0f);
                            layer = 0;
                            detail = ISFramework.getString("island_check_storage");
                            if (this.groupId == MessageBar.getInstance().getTargetId()) {
                                MessageBar.getInstance().setDoubleText(this.groupId, this.label,
                                        ISFramework.getString("island_check_storage"));
                            }
                        }
                    }
                } else if (actionId == 31) {
                    screenPos = Geometry.toScreen(this.position);
                    screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
                    if (screenPos.z < 1.0f && screenX > screenPos.x - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenX < screenPos.x + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenY > screenPos.y - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                            && screenY < screenPos.y + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)) {
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        // A stallEnabled of 0 only posts the fixed chat message and leaves the
                        // object untouched.
                        if (GameConfig.stallEnabled == 0) {
                            ChatLogView.getInstance().addMessage(8, 0, "現在露店が使用出来ません");
                            return;
                        }
                        // The stall panel is bound to the selected object, which the cast requires
                        // to be a IslandPet.
                        StallManager.getInstance().setPanel((IslandPet) IslandManager2.getInstance().getSelectedObject());
                        // Connection state 2 needs the stall dialog to be ready (mode 10), and
                        // otherwise posts a wait message. Other states try mode 9, flushing the
                        // queue first when the state is 1.
                        if (NativeConnection.getConnectionState() == 2) {
                            if (StallManager.getInstance().isDialogReady()) {
                                IslandDetailScreen.setPendingMode(10);
                                layer = 1;
                                sprite2.setLoopState(0);
                                sprite2.setFrame(0.0f);
                            } else {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("isnalnd_wait_fin_connect"));
                            }
                        } else {
                            if (NativeConnection.getConnectionState() == 1) {
                                IslandManager2.getInstance().flushQueue();
                            }
                            if (StallManager.getInstance().canOpen()) {
                                IslandDetailScreen.setPendingMode(9);
                                layer = 1;
                                sprite2.setLoopState(0);
                                sprite2.setFrame(0.0f);
                            }
                        }
                    }
                } else if (actionId != 51 && actionId != 52) {
                    if (actionId == 50) {
                        // Trade starts only when tradeEnabled is exactly 1.
                        if (GameConfig.tradeEnabled != 1) {
                            return;
                        }
                        IslandManager2.getInstance().flushQueue();
                        IslandManager.getInstance().startIsland(IslandManager2.getInstance().getSelectedObject());
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        return;
                    }
                    // Action 63 in layer 0: at frame 0 the tap starts forward play, and at the max
                    // frame it starts reverse play. A frame in between only resets the bone count,
                    // loop state and action state.
                    if (actionId == 63 && layer == 0) {
                        anim = getSprite();
                        if (anim.getFrame() == 0.0f) {
                            anim.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15 / 100.0));
                        } else if (anim.getFrame() == anim.getMaxFrame()) {
                            // While the connection state is 2 or 3, a footprint update is undone
                            // and the reverse is skipped if the player stands where the height is
                            // 25.4 or more.
                            if (NativeConnection.getConnectionState() == 2 || NativeConnection.getConnectionState() == 3) {
                                IslandManager2.getInstance().updateFootprint(this);
                                Vector3 vec = PlayerActor.getInstance2().getPosition();
                                if (PlayerSession.getInstance().getHeightField().getHeightAt(vec.x, vec.z) >= 25.4f) {
                                    IslandManager2.getInstance().unmarkFootprint(this);
                                    return;
                                }
                            }
                            anim.setFrameSpeed(-((float) (FrameTimer.getFrameDelta() * 15 / 100.0)));
                        }
                        anim.setBoneCount(0);
                        anim.setLoopState(0);
                        setActionState(1);
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        return;
                    }
                    if (actionId == 53) {
                        // Box types other than NORMAL are refused with a prompt while the
                        // connection state is 2. Every other case opens detail mode 18 with the
                        // box type as listener.
                        MoneyBankMenu.BoxType boxType = MoneyBankMenu.fromCode(typeCode);
                        if (boxType != MoneyBankMenu.BoxType.NORMAL && NativeConnection.getConnectionState() == 2) {
                            PromptRegistry.getInstance().copy(PromptRegistry.Prompt.NOT_USE_MONEY_BANK).increment();
                            return;
                        }
                        IslandDetailScreen.setListener(boxType);
                        IslandDetailScreen.setPendingMode(18);
                        IslandDetailScreen.gotoDetailFrame(1);
                        return;
                    }
                    return;
                } else if (GameConfig.bankEnabled == 0 || (NativeConnection.getConnectionState() == 2 && IslandManager2.getInstance().getSelectedObject().getCount() == 0)) {
                    return;
                } else {
                    PetHouse.getInstance().setState(0);
                    PetHouse.getInstance().setPlayerState(IslandManager2.getInstance().getSelectedObject());
                    ISFramework.moveTo((int) screenX, (int) screenY);
                    return;
                }
            } else {
                // Actions 16 and 200: a hit in layer 0 plays the clip from frame 0. A second hit
                // on action 200 in layer 1 sets layer 4, which ends its loop after the current
                // pass (see updateAnimation).
                screenPos = Geometry.toScreen(this.position);
                screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
                if (screenPos.z < 1.0f && screenX > screenPos.x - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                        && screenX < screenPos.x + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                        && screenY > screenPos.y - (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)
                        && screenY < screenPos.y + (int) ((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f)) {
                    if (layer == 0) {
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        layer = 1;
                        sprite2.setFrame(0.0f);
                    } else if (layer == 1 && this.actionId == 200) {
                        ISFramework.moveTo((int) screenX, (int) screenY);
                        layer = 4;
                    }
                }
            }
        }
    }

    /**
     * Per-frame sync. rotation.y is wrapped by only one 360 step per call, so 750 becomes 390. The
     * sprite is drawn at position plus the cache wander offset, and effect holds the projected
     * screen position before animation and effect updates run.
     */
    @Override
    public void onSpawn() {
        if (this.rotation.y > 360.0f) {
            this.rotation.y -= 360.0f;
        } else if (this.rotation.y < -360.0f) {
            this.rotation.y += 360.0f;
        }
        Vector3 vec = new Vector3();
        vec.x = this.position.x + this.cache.x;
        vec.y = this.position.y + this.cache.y;
        vec.z = this.position.z + this.cache.z;
        this.sprite2.setPosition(vec);
        this.sprite2.setRotation(this.rotation);
        this.sprite2.setScale(this.offset);
        this.model.setRotation(this.rotation);
        this.effect = Geometry.toScreen(this.position);
        updateAnimation();
        updateEffect();
    }

    public int getIndex() {
        return this.index;
    }

    public MbacAnimation getSprite() {
        return this.sprite2;
    }

    public Vector3 getPosition() {
        return this.position.clone();
    }

    /**
     * Tries the MBAC file first, and otherwise needs both bitmap files in the zip, returning -1 if
     * neither set is present. Only the MBAC path sets a max frame, taken from clip 0. The new
     * sprite2 replaces the old one even when -1 is returned.
     */
    public int loadAnimation(String zipFile, String file1, String file2, String file3) {
        super.reset();
        this.sprite2 = new MbacAnimation();
        this.sprite2.markDirty();
        this.zipPath = zipFile;
        if (NativeUnzip.checkZipedFile(zipFile, file1)) {
            this.text = file1;
            int result = this.sprite2.loadMbacZip(zipFile, file1, 0, 0.0f);
            this.sprite2.setMaxFrame(((NativeGraphics.getMaxFrame(file1, 0) * 100) / 100 - 1) * 15);
            return result;
        }
        if (NativeUnzip.checkZipedFile(zipFile, file2) && NativeUnzip.checkZipedFile(zipFile, file3)) {
            int result = this.sprite2.loadBmpZip(zipFile, file2, file3);
            this.text = file2;
            return result;
        }
        return -1;
    }

    public void setPosition(Vector3 vec) {
        this.position = vec.clone();
    }

    /**
     * Actions 16, 200, 30 and 63 reset to layer 0 with loop state 0, and action 30 also shows the
     * storage prompt. Actions 17 and 51 start in layer 1, and 53 shows the bank description. Any
     * other value changes only actionId.
     */
    public void setMode(int newMode) {
        this.actionId = newMode;
        if (newMode != 16 && newMode != 200 && newMode != 30 && newMode != 63) {
            if (newMode == 17 || newMode == 51) {
                layer = 1;
            } else if (newMode == 53) {
                this.detail = ISFramework.getString("money_bank_description");
            }
        } else {
            layer = 0;
            sprite2.setLoopState(0);
            if (this.actionId == 30 && layer == 0) {
                this.detail = ISFramework.getString("island_check_storage");
            }
        }
    }

    /**
     * Always loads through the three-file bitmap path, and reads the max frame from the loaded
     * sprite's object id rather than from file1. The value returned is the loader's own result.
     */
    public int loadFrames(String zipFile, String file1, String file2, String file3) {
        super.reset();
        this.sprite2 = new MbacAnimation();
        this.sprite2.markDirty();
        this.zipPath = zipFile;
        this.text = file1;
        int max = this.sprite2.loadBmpMtraZip(zipFile, file1, file2, file3);
        int frame = NativeGraphics.getMaxFrame(this.sprite2.getObjectId(), 0);
        this.sprite2.setMaxFrame(((frame * 100) / 100 - 1) * 15);
        return max;
    }

    @Override
    public void setFrame(int gx) {
        super.setFrame(gx);
        onEnd();
    }

    @Override
    public boolean isShowing() {
        return this.sprite2 == null ? false : super.isAlphaTestValue(this.sprite2.isEnabled());
    }

    /**
     * Until within 0.01 of the snap cell, each call adds offsetX and offsetY; with the one-tenth
     * steps from onHitBack this takes about ten calls. It then snaps and clears movedFlag and the
     * offsets, so the next onHitBack can choose a new cell.
     */
    @Override
    public void onStart() {
        double distance = Vector3.distance(this.position, new Vector3(this.snapX, this.position.y, this.snapZ));
        if (distance > 0.01f) {
            this.position.x += this.offsetX;
            this.position.z += this.offsetY;
            return;
        }
        Vector3 vec = new Vector3(this.snapX, this.position.y, this.snapZ);
        // The model sits 0.5 above the sprite. Odd tile counts shift it half a tile, and the x and
        // z axes swap when rotation.y / 90 is not even, as with 90, 270 or even 45.
        Vector3 vec2 = new Vector3(vec.x, vec.y + 0.5f, vec.z);
        float angle = this.rotation.y / 90.0f;
        if (angle % 2.0f != 0.0f) {
            if (this.tileWidth % 2 != 0) {
                vec2.z += 0.5f;
            }
            if (this.tileHeight % 2 != 0) {
                vec2.x += 0.5f;
            }
        } else {
            if (this.tileWidth % 2 != 0) {
                vec2.x += 0.5f;
            }
            if (this.tileHeight % 2 != 0) {
                vec2.z += 0.5f;
            }
        }
        this.model.setPosition(vec2);
        this.sprite2.setPosition(vec);
        this.sprite2.setRotation(this.rotation);
        this.sprite2.stepFrame();
        this.effect = Geometry.toScreen(vec);
        this.position = vec;
        this.movedFlag = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
    }

    @Override
    public void onIdle() {
        // Both loaded resources are released before the base teardown. sprite2 must be reloaded
        // before any further use.
        this.attachment.release();
        this.sprite2.release();
        super.onIdle();
    }

    /**
     * Puts the sprite at the tile centre plus cache. A 1x1 tile gets 0.5 on both axes. Larger
     * tiles get it only on their odd axes, swapped for odd quarter turns, so 2x3 at rotation 0
     * moves only z. An even axis keeps its earlier sprite coordinate, and the model again sits 0.5
     * higher.
     */
    @Override
    public void onEnd() {
        Vector3 vec;
        if (this.tileWidth == 1 && this.tileHeight == 1) {
            this.sprite2.getPosition().x = this.position.x + 0.5f + this.cache.x;
            this.sprite2.getPosition().z = this.position.z + 0.5f + this.cache.z;
            this.tempVec.x = this.sprite2.getPosition().x;
            this.tempVec.y = this.sprite2.getPosition().y;
            this.tempVec.z = this.sprite2.getPosition().z;
            vec = new Vector3(this.sprite2.getPosition().x, this.sprite2.getPosition().y + 0.5f, this.sprite2.getPosition().z);
            this.model.setPosition(vec);
            this.sprite2.update();
            return;
        }
        float angle = this.rotation.y / 90.0f;
        if (angle % 2.0f != 0.0f) {
            if (this.tileWidth % 2 != 0) {
                this.sprite2.getPosition().z = this.position.z + 0.5f + this.cache.z;
            }
            if (this.tileHeight % 2 != 0) {
                this.sprite2.getPosition().x = this.position.x + 0.5f + this.cache.x;
            }
        } else {
            if (this.tileWidth % 2 != 0) {
                this.sprite2.getPosition().x = this.position.x + 0.5f + this.cache.x;
            }
            if (this.tileHeight % 2 != 0) {
                this.sprite2.getPosition().z = this.position.z + 0.5f + this.cache.z;
            }
        }
        this.tempVec.x = this.sprite2.getPosition().x;
        this.tempVec.y = this.sprite2.getPosition().y;
        this.tempVec.z = this.sprite2.getPosition().z;
        vec = new Vector3(this.sprite2.getPosition().x, this.sprite2.getPosition().y + 0.5f, this.sprite2.getPosition().z);
        this.model.setPosition(vec);
        this.sprite2.update();
    }

    @Override
    public Vector3 getTargetPos() {
        return new Vector3(this.sprite2.getPosition().x, this.sprite2.getPosition().y, this.sprite2.getPosition().z);
    }

    @Override
    public void onHitBack() {
        // movedFlag 1 means a snap move is already in progress, so it is not recomputed.
        if (this.movedFlag == 1) {
            return;
        }
        this.snapX = Math.round(this.position.x);
        this.snapZ = Math.round(this.position.z);
        // Read once for the first test. Later tests re-read the height after each nudge.
        float height = PlayerSession.getInstance().getHeightField().getSmoothHeight(this.snapX, this.snapZ, 0.0f);
        // Unless landing, the search radius widens through 0.5, 1, 1.5 and 3 while the cell is
        // still above 25.5.
        if (!isLanding()) {
            if (height > 25.5f) {
                nudgeToWalkable(0.5f);
            }
            if (PlayerSession.getInstance().getHeightField().getSmoothHeight(this.snapX, this.snapZ, 0.0f) > 25.5f) {
                nudgeToWalkable(1.0f);
            }
            if (PlayerSession.getInstance().getHeightField().getSmoothHeight(this.snapX, this.snapZ, 0.0f) > 25.5f) {
                nudgeToWalkable(1.5f);
            }
            if (PlayerSession.getInstance().getHeightField().getSmoothHeight(this.snapX, this.snapZ, 0.0f) > 25.5f) {
                nudgeToWalkable(3.0f);
            }
        }
        this.movedFlag = 1;
        // One tenth of the gap per onStart call; for example, x of 4.3 snaps to 4 with an offsetX
        // of -0.03.
        this.offsetX = (this.snapX - this.position.x) / 10.0f;
        this.offsetY = (this.snapZ - this.position.z) / 10.0f;
    }

    /**
     * this.depth is a countdown lowered by the frame delta. When it runs out, there is a 30%
     * chance of resting (hitDelay 0) for up to 2000, and otherwise a direction from 1 to 8 is
     * picked for up to 3000, since random * 8 + 1 truncates to 1..8.
     */
    @Override
    public void onPrepare() {
        // Indexed by hitDelay - 1. Direction 1 is 180°, where sin is about 0 and cos is -1, so the
        // step is -stride along z.
        float[] dirAngles = new float[]{180.0f, 0.0f, 270.0f, 90.0f, 225.0f, 315.0f, 135.0f, 45.0f};
        if (this.depth <= 0) {
            if (Math.random() < 0.3) {
                this.hitDelay = 0;
                this.depth = (int) (Math.random() * 2000.0);
            } else {
                this.hitDelay = (int) (Math.random() * 8.0 + 1.0);
                this.depth = (int) (Math.random() * 3000.0);
            }
        } else {
            this.depth -= (int) FrameTimer.getFrameDelta();
        }
        if (this.hitDelay >= 1 && this.hitDelay <= 8) {
            float stride;
            // Flag bits 1 and 2 pick the stride: 2 gives 0.01, 4 gives 0.03, and any other value
            // gives 0.06.
            if ((this.flags & 6) == 2) {
                stride = 0.01f;
            } else if ((this.flags & 6) == 4) {
                stride = 0.03f;
            } else {
                stride = 0.06f;
            }
            float stepX = (float) Math.sin(Math.toRadians(dirAngles[this.hitDelay - 1])) * stride;
            float stepZ = (float) Math.cos(Math.toRadians(dirAngles[this.hitDelay - 1])) * stride;
            float moveX = this.position.x + this.cache.x + stepX;
            float moveZ = this.position.z + this.cache.z + stepZ;
            float h = PlayerSession.getInstance().getHeightField().getHeightForced(moveX, moveZ, false);
            // A step onto ground of 25.5 or higher is dropped, but the facing below still turns.
            if (h < 25.5f) {
                this.position.y = (this.position.y + this.heightOffset) * 0.5f + h * 0.5f;
            } else {
                stepZ = 0.0f;
                stepX = 0.0f;
            }
            // The wander builds up in cache rather than position; onSpawn and onEnd add it back
            // when placing the sprite.
            this.cache.x += stepX;
            this.cache.z += stepZ;
            this.rotation.y = dirAngles[this.hitDelay - 1];
        }
    }
}
