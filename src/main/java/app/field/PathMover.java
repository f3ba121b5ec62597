/*
 * Moves a character along a node list produced by RouteFinder. start or startFollowing replaces
 * the path. nextNode is polled with the current position and moves nodeIndex on once the node is
 * within arrivalRange. update pushes a speed value once enough frame time has built up. While
 * following, it also posts rebuildPath to the background handler, which extends the path toward
 * the target. The path methods lock the instance, guarding the list that rebuildPath changes on
 * the background handler.
 */
package app.field;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import geometry.TouchPoint;
import geometry.Vector3;

/**
 * Follows a path of nodes produced by RouteFinder. state is 0 when idle, 1 for a fixed destination
 * set by start, and 2 while following a character set by startFollowing.
 */
public class PathMover {
    /**
     * elapsed must reach this threshold before update acts.
     */
    private static float updateInterval = 1000.0F;
    /**
     * Per-axis tolerance for counting a node as reached. setMoveSpeed sets it.
     */
    private float arrivalRange = 0.4F;
    private int state = 0;
    private int nodeIndex = 0;
    /**
     * Stays -1 while no character is followed.
     */
    private int targetId = -1;
    private float elapsed = 0.0F;
    private ArrayList path = new ArrayList();
    private Vector3 targetPos = new Vector3();

    /**
     * targetId and targetPos are left unchanged.
     */
    public synchronized void reset() {
        this.state = 0;
        this.nodeIndex = 0;
        this.path.clear();
        this.elapsed = 0.0F;
    }

    // Extends the path from its last node toward the followed character's current position.
    public synchronized void rebuildPath() {
        // Does nothing while a search runs or the path is empty. Path nodes hold ground
        // coordinates in x and y, compared here with the target's x and z. When the target is
        // within 2 on both axes, no search is made.
        if (this.targetId != -1 && !RouteFinder.getInstance().isSearching() && this.path.size() > 0) {
            int size = this.path.size();
            Vector3 vector3 = (Vector3) this.path.get(size - 1);
            SceneObject sceneObject = VicinageManager.getInstance().getPlayer(this.targetId);
            if (sceneObject == null) {
                this.targetId = -1;
                return;
            }
            this.targetPos = sceneObject.getInstance();
            TouchPoint touchPoint = new TouchPoint();
            touchPoint.x = Math.abs(this.targetPos.x - vector3.x);
            touchPoint.y = Math.abs(this.targetPos.z - vector3.y);
            if (touchPoint.x <= 2.0f && touchPoint.y <= 2.0f) {
                return;
            }
            ArrayList found = RouteFinder.getInstance().findPath(new TouchPoint(vector3.x, vector3.y), new TouchPoint(this.targetPos.x, this.targetPos.z));
            if (found != null) {
                ArrayList arrayList = new ArrayList(found);
                // Element 0 is skipped, because the search began at the existing last node.
                for (int i = 1; i < arrayList.size(); i++) {
                    this.path.add((Vector3) arrayList.get(i));
                }
            }
        }
    }

    /**
     * elapsed grows only while no route search runs. Once it reaches updateInterval, the speed is
     * pushed to the player's attack plan. Only the task posted in state 2 sets elapsed back to
     * zero, so in the other states the push repeats on every later call.
     */
    public void update() {
        if (!RouteFinder.getInstance().isSearching()) {
            this.elapsed = (float) (this.elapsed + FrameTimer.getFrameDelta());
        }
        if (this.elapsed >= updateInterval) {
            float speed = (float) ScriptManager.getInstance().getState().setState(139) + ScriptManager.getInstance().getState().setState(149);
            PlayerActor.getInstance2().getAttackPlan().setValue(speed);
            if (this.state == 2) {
                ISFramework.getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PathMover.this.elapsed = 0.0F;
                        PathMover.this.rebuildPath();
                    }
                });
            }
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Returns the node to steer toward from the position in touchPoint, or (-1, -1, -1) as a stop
     * signal. With arrivalRange 0.4, a node at (10, 5) counts as reached from (10.3, 4.8). Passing
     * the last node resets the mover, and so does an empty path.
     */
    public synchronized Vector3 nextNode(TouchPoint touchPoint) {
        if (this.path.size() <= 0) {
            reset();
            return new Vector3(-1.0F, -1.0F, -1.0F);
        } else if (this.nodeIndex >= 0 && this.nodeIndex < this.path.size()) {
            TouchPoint touchPoint2 = new TouchPoint();
            touchPoint2.x = Math.abs(((Vector3) this.path.get(this.nodeIndex)).x - touchPoint.x);
            touchPoint2.y = Math.abs(((Vector3) this.path.get(this.nodeIndex)).y - touchPoint.y);
            if (0.0f <= touchPoint2.x && touchPoint2.x <= this.arrivalRange && 0.0f <= touchPoint2.y && touchPoint2.y <= this.arrivalRange) {
                this.nodeIndex++;
                if (this.nodeIndex >= this.path.size()) {
                    reset();
                    return new Vector3(-1.0F, -1.0F, -1.0F);
                }
            }
            return (Vector3) this.path.get(this.nodeIndex);
        } else {
            // A nodeIndex outside the list returns the stop signal without a reset.
            return new Vector3(-1.0F, -1.0F, -1.0F);
        }
    }

    /**
     * Ignored while a search runs. When the character is missing, targetId goes back to -1 and
     * state stays 0. State becomes 2 only when a path to the character's x and z is found.
     */
    public synchronized void startFollowing(TouchPoint touchPoint, int charId) {
        if (!RouteFinder.getInstance().isSearching()) {
            reset();
            this.targetId = charId;
            FieldCharacter fieldCharacter = VicinageManager.getInstance().getPlayer(this.targetId);
            if (fieldCharacter == null) {
                this.targetId = -1;
                return;
            }
            this.targetPos = fieldCharacter.getInstance();
            TouchPoint touchPoint2 = new TouchPoint(fieldCharacter.getInstance().x, fieldCharacter.getInstance().z);
            this.targetId = fieldCharacter.getCharId();
            ArrayList found = RouteFinder.getInstance().findPath(touchPoint, touchPoint2);
            if (found != null) {
                this.path = new ArrayList(found);
                this.state = 2;
            }
        }
    }

    /**
     * Ignored while a search runs. A found path sets state to 1. With no path, the mover stays
     * reset in state 0.
     */
    public synchronized void start(TouchPoint touchPoint, TouchPoint touchPoint2) {
        if (!RouteFinder.getInstance().isSearching()) {
            reset();
            ArrayList found = RouteFinder.getInstance().findPath(touchPoint, touchPoint2);
            if (found != null) {
                if (this.path.size() > 999 && !RouteFinder.getInstance().isSearching()) {
                    reset();
                    return;
                }
                this.path = new ArrayList(found);
                this.state = 1;
            }
        }
    }

    public void setMoveSpeed(float f) {
        // Speed 350 gives an arrival range of 1.5 and speed 0 gives 0.4.
        this.arrivalRange = f / 350.0F * 1.1F + 0.4F;
    }

    /** Callers steer the follower under these names as well. */
    public int getMode() {
        return this.state;
    }

    public void setValue(float speed) {
        setMoveSpeed(speed);
    }

    public void setSpeed(float speed) {
        setMoveSpeed(speed);
    }

    public void setStopDistance(float speed) {
        setMoveSpeed(speed);
    }

    public void setTarget(TouchPoint from, TouchPoint to) {
        start(from, to);
    }

    public void startChase(TouchPoint from, int charId) {
        startFollowing(from, charId);
    }
}
