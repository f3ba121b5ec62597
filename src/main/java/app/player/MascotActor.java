/*
 * Drives a mascot model that follows a character, found in VicinageManager by targetId, through an
 * MbacAnimation holding its model, frame and bone count. setModelType splits the types in two.
 * Types 0–2 get a fixed rotation and offset and copy the given position in updateMove and
 * updateFollow. Types 3–8 walk toward their target on the ground and turn by a coarse yaw table.
 * Each update picks state 0 (idle), 1 (moving) or, only in updateFollow while live mobs exist, 2;
 * setState starts the matching animation through tryStartFrame. render dispatches by MascotAction
 * ordinal to a plain draw or a draw anchored to a bone of the followed character, and nothing
 * moves or draws while the comment index is 0 or that character is absent.
 */
package app.player;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.island.IslandManager;
import app.island.ShadowMap;
import app.skill.MascotComment;
import app.skill.MascotManager;
import app.ui.RenderObject;
import game.battle.MobCache;
import geometry.Vector3;

public class MascotActor extends RenderObject
{
    /**
     * 0 idle, 1 moving, 2 set by updateFollow while MobCache has live mobs; setState ignores a
     * value equal to the current one.
     */
    private int state;
    private int modelType;
    private int targetId;
    /**
     * Only used for the follow radius: its square is added to maxDistanceSq.
     */
    private float scale = 2.0F;
    /**
     * Carried from one ShadowMap.placeNear call to the next in updateMove.
     */
    private float moveCost = 0.0F;
    private MascotComment config = new MascotComment();
    private int pendingCount = 0;
    private MbacAnimation model = new MbacAnimation();
    private Vector3 boneAngle = new Vector3();
    private String modelFile = new String();
    /**
     * Idle time summed from frame deltas; once it passes 30000, the idle animation restarts.
     */
    private int idleTimer = 0;
    /**
     * Squared distance beyond which a walking mascot (types 3–8) starts moving again; stays 0 for
     * types 0–2.
     */
    private float maxDistanceSq = 0.0F;
    // Yaw angles, indexed by the share of dz^2 in the squared distance
    private static final int[] ANGLE_STEPS = new int[]{90, 81, 72, 63, 54, 45, 36, 27, 18, 9, 0};

    private MascotActor()
    {
    }

    /**
     * Takes its settings from the native mascot comment at commentIndex.
     */
    public MascotActor(int commentIndex)
    {
        this();
        config = NativeConnection.getMascotComment(commentIndex);
    }

    public int getModelType()
    {
        return modelType;
    }

    /**
     * Types 0–2 get a fixed bone rotation and the MascotManager.offsets entry as the model
     * position. Types 3–8 start at a copy of spawnPos and derive maxDistanceSq from the offset.
     * Other values only record the type, and spawnPos is read only for types 3–8.
     */
    public void setModelType(int newType, Vector3 spawnPos)
    {
        modelType = newType;

        switch (newType)
        {
            case 0:
                boneAngle.x = 90.0F;
                boneAngle.z = -90.0F;
                model.setRotation(boneAngle);
                model.setPosition(new Vector3(MascotManager.offsets[modelType][0], MascotManager.offsets[modelType][1], MascotManager.offsets[modelType][2]));
                break;

            case 1:
                boneAngle.x = 90.0F;
                boneAngle.z = 90.0F;
                model.setRotation(boneAngle);
                model.setPosition(new Vector3(MascotManager.offsets[modelType][0], MascotManager.offsets[modelType][1], MascotManager.offsets[modelType][2]));
                break;

            case 2:
                boneAngle.x = -90.0F;
                boneAngle.y = 180.0F;
                model.setRotation(boneAngle);
                model.setPosition(new Vector3(MascotManager.offsets[modelType][0], MascotManager.offsets[modelType][1], MascotManager.offsets[modelType][2]));
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                float offsetX = MascotManager.offsets[modelType][0];
                float offsetZ = MascotManager.offsets[modelType][2];
                // With offsets x 1 and z 1 and scale 2 this gives 1 + 1 + 0.2 + 4 = 6.2, so the
                // mascot starts walking once the followed character is more than about 2.49 units
                // away.
                maxDistanceSq = offsetX * offsetX + offsetZ * offsetZ + 0.2F + scale * scale;
                // Cloned so later moves of the mascot leave the caller's vector alone; the model
                // then shares this transform vector.
                transform = spawnPos.clone();
                model.setPosition(transform);
                break;
        }
    }

    public enum MascotAction
    {
        Draw,
        DrawBonePosLeftArm,
        DrawBonePosRightArm,
        DrawBonePosHead
    }

    @Override
    public void render(int mode)
    {
        super.render(mode);

        // mode must be a MascotAction ordinal from 0 to 3; any other value makes values()[mode]
        // throw ArrayIndexOutOfBoundsException.
        MascotAction action = MascotAction.values()[mode];

        switch (action)
        {
            case Draw:
                draw();
                break;

            case DrawBonePosLeftArm:
            {
                FieldCharacter target = VicinageManager.getInstance().getPlayer(targetId);
                if (target != null)
                {
                    // Left arm, right arm and head draw at bone indices 4, 10 and 13 of the
                    // followed character's motion; a missing character only shows a toast when the
                    // release mode is 1.
                    drawBone(target.getMotionParam(), 4);
                }
                else if (ReportConfig.getReleaseMode() == 1)
                {
                	ISFramework.showToast("DrawBonePosLeftArm vicinage is null" + targetId);
                }
                break;
            }

            case DrawBonePosRightArm:
            {
                FieldCharacter target = VicinageManager.getInstance().getPlayer(targetId);
                if (target != null)
                {
                    drawBone(target.getMotionParam(), 10);
                }
                else if (ReportConfig.getReleaseMode() == 1)
                {
                	ISFramework.showToast("DrawBonePosRightArm vicinage is null" + targetId);
                }
                break;
            }

            case DrawBonePosHead:
            {
                FieldCharacter target = VicinageManager.getInstance().getPlayer(targetId);
                if (target != null)
                {
                    drawBone(target.getMotionParam(), 13);
                }
                else if (ReportConfig.getReleaseMode() == 1)
                {
                	ISFramework.showToast("DrawBonePosHead vicinage is null" + targetId);
                }
                break;
            }
        }
    }

    /**
     * Tries a per-type animation index first: startFrame plus 3 for types 0 and 1, plus 6 for type
     * 2, plus 9 for types 6 and 7. It then falls back to startFrame itself, and an index counts as
     * usable when the model file has more than one frame there. Type 2 with startFrame 1 tries 7,
     * then 1; with neither usable, the bone count becomes 0 and false is returned.
     */
    public boolean tryStartFrame(int startFrame)
    {
        model.setFrame(0.0F);

        switch (modelType)
        {
            case 0:
            case 1:
                if (NativeGraphics.getMaxFrame(modelFile, startFrame + 3) > 1)
                {
                    model.setBoneCount(startFrame + 3);
                    return true;
                }
                break;

            case 2:
                if (NativeGraphics.getMaxFrame(modelFile, startFrame + 6) > 1)
                {
                    model.setBoneCount(startFrame + 6);
                    return true;
                }
                break;

            case 6:
            case 7:
                if (NativeGraphics.getMaxFrame(modelFile, startFrame + 9) > 1)
                {
                    model.setBoneCount(startFrame + 9);
                    return true;
                }
                break;
        }

        if (NativeGraphics.getMaxFrame(modelFile, startFrame) > 1)
        {
            model.setBoneCount(startFrame);
            return true;
        }

        model.setBoneCount(0);
        return false;
    }

    /**
     * Repeated states are ignored, so an animation restarts only on a change. State 0 starts
     * animation index 2 and state 1 starts index 1 through tryStartFrame; state 2 starts none, and
     * unknown values are ignored.
     */
    public void setState(int newState)
    {
        if (state == newState)
        {
            return;
        }

        switch (newState)
        {
            case 0:
                state = 0;
                tryStartFrame(2);
                break;

            case 1:
                state = 1;
                tryStartFrame(1);
                break;

            case 2:
                state = 2;
                break;
        }
    }

    public void draw()
    {
        if (config.commentIndex == 0 || VicinageManager.getInstance().getPlayer(targetId) == null)
        {
            return;
        }
        model.update();
    }

    public void drawBone(int frameOffset, int boneIndex)
    {
        if (config.commentIndex == 0 || VicinageManager.getInstance().getPlayer(targetId) == null)
        {
            return;
        }
        model.drawAvatarBonePosRot(modelFile, frameOffset, boneIndex, 0, false);
    }

    /**
     * Clears the model, type, file, state and idle timer, then reloads the model from config,
     * leaving the mascot at type 0.
     */
    public void reset()
    {
        model.markDirty();
        modelType = 0;
        modelFile = "";
        state = 0;
        idleTimer = 0;
        reloadModel();
    }

    /**
     * Per-frame move step. Types 0–2 take targetPos as given, going idle when it equals the
     * current position and moving otherwise. Other types either walk toward targetPos (state 1)
     * or, when not moving, measure the distance to the followed character; the height then comes
     * from the island terrain and, with collisionMode 1, is corrected through ShadowMap. The step
     * ends by advancing the idle timer and the looping animation.
     */
    public void updateMove(Vector3 targetPos)
    {
        if (config.commentIndex == 0 || VicinageManager.getInstance().getPlayer(targetId) == null)
        {
            return;
        }

        switch (modelType)
        {
            case 0:
            case 1:
            case 2:
            {
                // Exact float equality, so any change at all counts as moving.
                if (transform.x == targetPos.x && transform.y == targetPos.y && transform.z == targetPos.z)
                {
                    setState(0);
                }
                else
                {
                    setState(1);
                }
                transform = targetPos.clone();
                model.setRotation(boneAngle);
                break;
            }

            default:
            {
                Vector3 prevPos = transform.clone();
                int angle;
                float dx, dz, distSq;

                // State 2 takes the idle branch here, because only state 1 walks.
                if (state == 1)
                {
                    dx = targetPos.x - transform.x;
                    dz = targetPos.z - transform.z;
                    distSq = dx * dx + dz * dz;

                    if (distSq != 0.0F)
                    {
                        // The share of dz² in the squared distance picks a 9-degree step. With dx
                        // 3 and dz 4, the share is 16/25 = 0.64, which times 10 gives index 6, so
                        // 36 degrees. A negative dx flips the sign, and a negative dz mirrors it
                        // to 180 minus the angle.
                        angle = ANGLE_STEPS[(int)((dz * dz / distSq) * (ANGLE_STEPS.length - 1))];
                        if (dx < 0.0F)
                        {
                            angle *= -1;
                        }
                        if (dz < 0.0F)
                        {
                            angle = 180 - angle;
                        }
                        // Each frame covers 1/fps of the remaining gap, so at 30 fps the mascot
                        // closes about 3% of it per frame rather than moving at a fixed speed. It
                        // goes idle once the squared gap measured before the step is under 0.2,
                        // about 0.45 units.
                        transform.x += dx / FrameTimer.getFps();
                        transform.z += dz / FrameTimer.getFps();
                        boneAngle.y = angle;

                        if (distSq < 0.2F)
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
                    Vector3 targetTransform = VicinageManager.getInstance().getPlayer(targetId).getPosition().clone();
                    dx = targetTransform.x - transform.x;
                    dz = targetTransform.z - transform.z;
                    distSq = dx * dx + dz * dz;

                    // When not moving, the mascot starts walking only if the character is beyond
                    // maxDistanceSq; nearer, it just turns to face the character and stays idle.
                    if (distSq > maxDistanceSq)
                    {
                        setState(1);
                    }
                    else
                    {
                        if (distSq != 0.0F)
                        {
                            angle = ANGLE_STEPS[(int)((dz * dz / distSq) * (ANGLE_STEPS.length - 1))];
                            if (dx < 0.0F)
                            {
                                angle *= -1;
                            }
                            if (dz < 0.0F)
                            {
                                angle = 180 - angle;
                            }
                            boneAngle.y = angle;
                        }
                        setState(0);
                    }
                }

                float surfaceHeight = IslandManager.getInstance().getPrimaryImage().getHeightAt(transform.x, transform.z);
                // Heights of 25.5 or more leave y unchanged; below that, the mascot sits at the
                // surface plus the type's y offset.
                if (surfaceHeight < 25.5F)
                {
                    transform.y = surfaceHeight + MascotManager.offsets[modelType][1];
                }

                if (GameConfig.collisionMode == 1)
                {
                    // dx and dz are recomputed after placeNear, so slideMove receives the step as
                    // placeNear left it.
                    moveCost = ShadowMap.getInstance().placeNear(transform, prevPos, moveCost);
                    dx = transform.x - prevPos.x;
                    dz = transform.z - prevPos.z;
                    ShadowMap.getInstance().slideMove(transform, dx, dz);
                }

                model.setPosition(transform);
                model.setRotation(boneAngle);
                break;
            }
        }

        // Idle time resets as soon as the state leaves 0; after more than 30000 accumulated delta,
        // the idle animation (index 0 through tryStartFrame) plays again and the count restarts.
        if (state == 0)
        {
            // Adding the delta and truncating to int drops any fraction each frame.
            idleTimer = (int)(idleTimer + FrameTimer.getFrameDelta());
            if (idleTimer > 30000)
            {
                idleTimer = 0;
                tryStartFrame(0);
            }
        }
        else
        {
            idleTimer = 0;
        }

        model.advanceLooping();
    }

    public void reloadModel()
    {
        loadModel(config.commentIndex);
    }

    /**
     * Model files are grouped ten per archive: comment index 23 loads mascot_23.d4d from
     * mascot/mascot_model_3.zip. The frame starts at a random point in [0, max frame).
     */
    public void loadModel(int commentIndex)
    {
        modelFile = "mascot_" + commentIndex + ".d4d";
        int modelIndex = commentIndex / 10 + 1;
        model.loadMbacZip("mascot/mascot_model_" + modelIndex + ".zip", modelFile, 2, 4.0F);
        model.setFrame((float)(Math.random() * model.getMaxFrame()));
    }

    /**
     * Ids missing from VicinageManager are ignored, and the previous target is kept.
     */
    public void setTargetId(int newTargetId)
    {
        if (VicinageManager.getInstance().getPlayer(newTargetId) == null)
        {
            return;
        }
        targetId = newTargetId;
    }

    /**
     * Same walking logic as updateMove, with three differences. Types 0–2 enter state 2 while
     * MobCache has live mobs. The ground height comes from MapManager rather than the island
     * image. There is no ShadowMap correction, so moveCost is left unchanged.
     */
    public void updateFollow(Vector3 targetPos)
    {
        if (config.commentIndex == 0 || VicinageManager.getInstance().getPlayer(targetId) == null)
        {
            return;
        }

        switch (modelType)
        {
            case 0:
            case 1:
            case 2:
            {
                // Live mobs take precedence over the position check.
                if (MobCache.getInstance().hasLiveMobs())
                {
                    setState(2);
                }
                else if (transform.x == targetPos.x && transform.y == targetPos.y && transform.z == targetPos.z)
                {
                    setState(0);
                }
                else
                {
                    setState(1);
                }
                transform = targetPos.clone();
                model.setRotation(boneAngle);
                break;
            }

            default:
            {
                int angle;
                float dx, dz, distSq;

                if (state == 1)
                {
                    dx = targetPos.x - transform.x;
                    dz = targetPos.z - transform.z;
                    distSq = dx * dx + dz * dz;

                    if (distSq != 0.0F)
                    {
                        angle = ANGLE_STEPS[(int)((dz * dz / distSq) * (ANGLE_STEPS.length - 1))];
                        if (dx < 0.0F)
                        {
                            angle *= -1;
                        }
                        if (dz < 0.0F)
                        {
                            angle = 180 - angle;
                        }
                        transform.x += dx / FrameTimer.getFps();
                        transform.z += dz / FrameTimer.getFps();
                        boneAngle.y = angle;

                        if (distSq < 0.2F)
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
                    Vector3 targetTransform = VicinageManager.getInstance().getPlayer(targetId).getPosition().clone();
                    dx = targetTransform.x - transform.x;
                    dz = targetTransform.z - transform.z;
                    distSq = dx * dx + dz * dz;

                    if (distSq > maxDistanceSq)
                    {
                        setState(1);
                    }
                    else
                    {
                        if (distSq != 0.0F)
                        {
                            angle = ANGLE_STEPS[(int)((dz * dz / distSq) * (ANGLE_STEPS.length - 1))];
                            if (dx < 0.0F)
                            {
                                angle *= -1;
                            }
                            if (dz < 0.0F)
                            {
                                angle = 180 - angle;
                            }
                            boneAngle.y = angle;
                        }
                        setState(0);
                    }
                }

                float surfaceHeight = MapManager.getInstance().getSurfaceHeight(transform.x, transform.z);
                if (surfaceHeight < 25.5F)
                {
                    transform.y = surfaceHeight + MascotManager.offsets[modelType][1];
                }

                model.setPosition(transform);
                model.setRotation(boneAngle);
                break;
            }
        }

        if (state == 0)
        {
            idleTimer = (int)(idleTimer + FrameTimer.getFrameDelta());
            if (idleTimer > 30000)
            {
                idleTimer = 0;
                tryStartFrame(0);
            }
        }
        else
        {
            idleTimer = 0;
        }

        model.advanceLooping();
    }
}
