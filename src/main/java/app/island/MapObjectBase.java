/*
 * Holds the placement, identity and drawing state shared by island map objects, and leaves the
 * per-frame update and draw to subclasses through the abstract onSpawn and onEnd. Placement
 * changes through the setters and the rotation and height methods: commitPosition ends a snap move
 * on the snap cell, and saveState records place and height. The footprint queries turn stored cell
 * grids by quarter turns: getBounds gives the covered cell rectangle, and getRotatedTiles and
 * getRotatedChunk give row-major cells in the same orientation. onIdle releases the footprint
 * model and marks the object unloaded by setting activeIndex to -1.
 */
package app.island;

import android.graphics.Rect;

import app.player.D4DAnimation;
import app.ui.RenderObject;
import geometry.Vector3;

/**
 * An object placed on the island map (furniture, planters, storage, stalls, houses). Subclasses
 * draw it: FieldCharacter through a D4D model, IslandPet through an MBAC sprite. This base holds
 * the placement state that IslandManager2 edits and that the save and shadow code read.
 *
 * The draw cycle of the subclasses: onSpawn updates the frame, onEnd draws it, onIdle releases it.
 */
public abstract class MapObjectBase extends RenderObject {

    // Placement
    public Vector3 position;
    /**
     * Only rotation.y is read and written here, in degrees; addRotation keeps it wrapped and
     * getBounds reads it in quarter turns.
     */
    public Vector3 rotation;
    // Cell the object snaps to once a drag ends; see onHitBack and onStart in the subclasses.
    public int snapX;
    public int snapZ;
    // One tenth of the remaining snap move, added per onStart call.
    public float offsetX;
    /**
     * commitPosition zeroes both offsets together with movedFlag, so a snap move stops as soon as
     * it is committed.
     */
    public float offsetY;
    // Height of the object above the ground it stands on.
    public float heightOffset;
    // 1 while a snap move is in progress.
    public int movedFlag;
    // Footprint in cells, before rotation.
    public int tileWidth = 1;
    /**
     * Width and height stay in the unrotated orientation; getBounds and rotateCells swap them when
     * the object is turned.
     */
    public int tileHeight = 1;
    // Position and height kept by saveState for objects with a special (toggling) action.
    public Vector3 lastPos;
    public float savedSpeed;

    // Identity
    // Unique id of the object on the island; the key of IslandManager2's object map.
    public int groupId = -1;
    // Item id of the object.
    public int typeCode;
    // What a tap on the object does (storage 30, stall 31, house 50, pet house 51/52, bank 53 …).
    public int actionId;
    // The record the save sends with the item id (the item's unique id); 0 for no record.
    public int stateCode;
    public int areaNo;
    public int subState;
    public int phase;
    public int attribute;
    public String label = "";
    public String detail = "";
    public String ownerName = "";
    public int index;
    public int variant;
    public int slot;
    public int cost;
    public int level;
    public int colorIndex;
    public int state;
    public int petIndex = -1;
    public int placedFlag;

    // Drawing
    protected String text;
    protected String zipPath;
    // Animation layer of the interaction clip; 0 is idle.
    protected int layer;
    // Scale of the model.
    protected float offset = 1.0f;
    // 47 marks an object that casts a shadow footprint (ShadowMap).
    public int colorG;
    protected int frame;
    protected int flags;
    protected int animState;
    protected boolean paused;
    protected boolean hidden;
    // Wander state of moving objects: depth is the timer, hitDelay the heading (0 idle, 1..8).
    protected int depth;
    protected int hitDelay;
    // Wander offset from the placed position.
    protected Vector3 cache;
    // Drawn position of the model after centring on its cells.
    protected Vector3 tempVec;
    // Screen or ground position of the effect drawn with the object.
    protected Vector3 effect;
    // Footprint model under the object, and a model attached to it.
    protected D4DAnimation model;
    protected D4DAnimation attachment;
    // Footprint cells and chunks for ShadowMap; see getRotatedTiles.
    protected byte[] tiles;
    /**
     * The chunk arrays start empty, so getChunkCount is 0 until chunks are loaded; chunkCols and
     * chunkRows are indexed by the same chunk number and need at least as many entries as
     * chunkCells.
     */
    protected int[] chunkCols = new int[0];
    protected int[] chunkRows = new int[0];
    protected byte[][] chunkCells = new byte[0][];
    // Index of the object in the editor preview; -1 while nothing is loaded.
    private int activeIndex = -1;

    public MapObjectBase() {
        // reset sets activeIndex to 0, so the constructor sets it back to -1 afterwards; a new
        // object counts as not loaded.
        reset();
        activeIndex = -1;
    }

    /** Clears the placement and drawing state before a model is loaded. */
    public void reset() {
        // reset assigns new vectors and models instead of clearing the old ones, so a reference
        // held elsewhere keeps the old values; the identity fields, footprint size, heightOffset,
        // scale and tiles are left as they were.
        position = new Vector3();
        rotation = new Vector3();
        lastPos = new Vector3();
        cache = new Vector3();
        tempVec = new Vector3();
        effect = new Vector3();
        model = new D4DAnimation();
        attachment = new D4DAnimation();
        snapX = 0;
        snapZ = 0;
        offsetX = 0.0f;
        offsetY = 0.0f;
        movedFlag = 0;
        layer = 0;
        frame = 0;
        depth = 0;
        hitDelay = 0;
        activeIndex = 0;
    }

    // Per-frame update, draw and release; see the subclasses.
    public abstract void onSpawn();

    public abstract void onEnd();

    public void onIdle() {
        // The object returns to the same unloaded state as a newly constructed one.
        model.release();
        activeIndex = -1;
    }

    /**
     * Hooks with empty bodies: a subclass overrides only the ones it uses, and calling one on the
     * base does nothing.
     */
    public void onStart() {
    }

    public void onPrepare() {
    }

    public void onHitBack() {
    }

    public void onTouchMove(float dx, float dy) {
    }

    public void onTouchHit(float screenX, float screenY) {
    }

    public Vector3 getTargetPos() {
        return position.clone();
    }

    public void setFrame(int num) {
        this.frame = num;
    }

    public void updateEffect() {
        // The effect follows the drawn model.
        effect.x = tempVec.x;
        effect.y = tempVec.y;
        effect.z = tempVec.z;
    }

    public Vector3 getPosition() {
        return position;
    }

    public void setPosition(Vector3 vec) {
        this.position = vec.clone();
    }

    public void setY(float y) {
        // Only position.y changes, not heightOffset; updateMovement changes both.
        this.position.y = y;
    }

    public float getRotation() {
        return rotation.y;
    }

    public void setRotation(float angle) {
        rotation.y = angle;
    }

    public void addRotation(float angle) {
        // A single correction wraps the angle. For example, 270 + 180 = 450 becomes 90, and 0 - 90
        // becomes 270. The result lands in [0, 360) only when the step is smaller than 360 in
        // size.
        rotation.y += angle;
        if (rotation.y >= 360.0f) {
            rotation.y -= 360.0f;
        } else if (rotation.y < 0.0f) {
            rotation.y += 360.0f;
        }
    }

    public void setScale(float scale) {
        this.offset = scale;
    }

    /** Height above the ground, sent to the server scaled by 10. */
    public float getSpeed() {
        return heightOffset;
    }

    public float getSavedSpeed() {
        return savedSpeed;
    }

    public Vector3 getLastPos() {
        return lastPos;
    }

    /** Raises or lowers the object by delta above its ground. */
    public void updateMovement(float delta) {
        // Both values move by the same delta so they stay in step; for example, heightOffset 0 and
        // y 2.0 with delta 0.5 become 0.5 and 2.5.
        heightOffset += delta;
        position.y += delta;
    }

    /** Moves the object onto the snap cell at once and ends any snap move. */
    public void commitPosition() {
        // Only x and z snap to the cell; the height in position.y stays as it is.
        position.x = snapX;
        position.z = snapZ;
        movedFlag = 0;
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    /** Keeps the current place and height, for objects whose action moves them (action 63). */
    public void saveState() {
        lastPos = position.clone();
        savedSpeed = heightOffset;
    }

    public boolean isSpecialAction() {
        return actionId == 63;
    }

    /** Objects inside a house stand on the house floor cells. */
    public boolean isLanding() {
        // The answer depends only on the manager's house state, not on any field of this object,
        // so every object gives the same result at a given moment.
        return game.island.IslandManager.getInstance().isHouseState();
    }

    /** Action 0x42: objects that belong inside a house and can't be put on the island itself. */
    public static boolean isJumpState(int action) {
        return action == 0x42;
    }

    public boolean isJumpAction() {
        return isJumpState(actionId);
    }

    /** The cells the object covers, with width and height swapped at 90 and 270 degrees. */
    public Rect getBounds() {
        int w = tileWidth;
        int h = tileHeight;
        // The angle is truncated to whole quarter turns. At 90, (90/90)%2 = 1, so width and height
        // swap; at 180, 2%2 = 0, so they don't swap; at 270 they swap; at 45 the result is 0, so
        // they don't swap.
        if ((int) rotation.y / 90 % 2 != 0) {
            w = tileHeight;
            h = tileWidth;
        }
        // w / 2 is integer division before the float subtraction, and the int cast truncates
        // toward zero. For x = 10.7 and w = 3: 10.7 - 1 = 9.7 becomes 9, giving cells 9 to 12.
        int left = (int) (position.x - w / 2);
        int top = (int) (position.z - h / 2);
        return new Rect(left, top, left + w, top + h);
    }

    public byte getCols() {
        // The cast keeps only the low byte, so the width must stay below 128 to come out positive.
        return (byte) tileWidth;
    }

    public byte getRows() {
        return (byte) tileHeight;
    }

    /**
     * Height cells of the footprint, row-major, one byte a cell (0 empty, 0xff blocked, else a
     * height in tenths), turned by angle in steps of 90 degrees. Without loaded cells the whole
     * footprint is blocked.
     */
    public byte[] getRotatedTiles(int angle) {
        return rotateCells(tiles, tileWidth, tileHeight, angle);
    }

    /** Chunks are raised parts of the object (a table top) that others can stand on. */
    public int getChunkCount() {
        return chunkCells.length;
    }

    public byte getChunkA(int i) {
        return (byte) chunkCols[i];
    }

    public byte getChunkB(int i) {
        return (byte) chunkRows[i];
    }

    public byte[] getRotatedChunk(int i, int angle) {
        return rotateCells(chunkCells[i], chunkCols[i], chunkRows[i], angle);
    }

    private static byte[] rotateCells(byte[] cells, int cols, int rows, int angle) {
        if (cells == null) {
            // A chunk with null cells gets the same all-blocked grid, sized from its own cols and
            // rows.
            cells = new byte[cols * rows];
            java.util.Arrays.fill(cells, (byte) 0xff);
        }
        // Turns are reduced to 0..3, with negatives folded in: 270 gives 3, -90 gives (-1 + 4) % 4
        // = 3, 450 gives 1, and 45 gives 0.
        int turns = ((angle / 90) % 4 + 4) % 4;
        // Turning a clone leaves the stored tiles or chunk array unchanged even when no turn is
        // made; cells must hold exactly cols * rows bytes.
        byte[] out = cells.clone();
        for (int t = 0; t < turns; t++) {
            byte[] next = new byte[out.length];
            // A quarter turn: the cols x rows grid becomes rows x cols.
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Old row r, column c lands on new row c, column rows-1-r. For 3 cols by 2
                    // rows, old (0,0) goes to index 1 and old (1,0) to index 0 of the new grid,
                    // which has 2 columns and 3 rows.
                    next[c * rows + (rows - 1 - r)] = out[r * cols + c];
                }
            }
            // After a turn the shape is swapped, so the next turn reads the grid with its new
            // width and height.
            int swap = cols;
            cols = rows;
            rows = swap;
            out = next;
        }
        return out;
    }

    public int getActiveIndex() {
        // Returns -1 before loading and after onIdle, and 0 after reset.
        return activeIndex;
    }

    public void setActionState(int state) {
        // setActionState and setLayer write the same field, so either can be used to pick the
        // interaction layer.
        this.layer = state;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setAnimState(int state) {
        this.animState = state;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Ends the pause an open menu put on the object. */
    public void resume() {
        this.paused = false;
    }

    public void onSelectionClosed() {
        // Closing a selection only lifts the pause; the other state is left as it is.
        resume();
    }

    /** A planter (action 40) keeps the seed sown in it as its sub state; 0 is an empty planter. */
    public void setSeed(int seedId) {
        // setSeed and setSubState write the same field, so a planter's seed can be cleared with
        // either by passing 0.
        this.subState = seedId;
    }

    public Vector3 getWorldPosition() {
        return position;
    }

    public void hide() {
        this.hidden = true;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getActionId() {
        return actionId;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getAreaNo() {
        return areaNo;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public int getAttribute() {
        return attribute;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getCount() {
        // The count is the value stored through setSlot.
        return slot;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPetIndex(int petIndex) {
        this.petIndex = petIndex;
    }
}
