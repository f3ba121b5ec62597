/*
 * Owns the effect sprites drawn around characters and places, and routes commands addressed by
 * sprite id to the right sprite. Each sprite is either a NativeSprite wrapping a BattleCharacter
 * or, when that load reports failure, a ManagedSprite wrapping a D4DAnimation. The per-instance
 * lists hold sprites found by id alone. The static shared lists hold sprites found by id plus
 * subId. Each frame the caller runs update to advance every sprite and drop inactive ones, and
 * draw once per Layer to render only the sprites whose blendMode matches. clearAll, release and
 * finalize empty all four lists, disposing managed sprites first.
 */
package app.ui;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.player.D4DAnimation;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.renbetra.ScriptManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;
import app.config2.FileSizeTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance comes from getInstance; the private constructor runs once, from the static
 * initializer of instance.
 */
public class SpriteManager {
    /**
     * Set by findSprite and findSharedSprite to 1 when the match came from a native list and to 2
     * when it came from a managed list; a miss leaves it unchanged.
     */
    private int listType;

    /**
     * Draw pass a sprite belongs to; applyBlendToAll draws only sprites whose blendMode equals the
     * requested value, and any value other than Normal is queued as optional.
     */
    public enum Layer {
        Normal,
        Alpha,
        Last
    }

    /**
     * Common interface the manager drives without knowing the backing object, so one command such
     * as setAlpha reaches a different underlying call in each subclass.
     */
    public abstract class SpriteBase extends RenderObject {
        /**
         * For native sprites this holds the target id of the actor the sprite follows, with -1
         * meaning none; updateState resets it to -1 once that mob is found dead.
         */
        public int layer;
        public String name = "";
        public String group = "";
        public Layer blendMode;
        protected int subId;
        protected int id;
        protected boolean active;

        public void setId(int newId) {
            this.id = newId;
        }

        public int getId() {
            return this.id;
        }

        public int getSubId() {
            return this.subId;
        }

        public abstract void setAlpha(int alpha);

        public abstract void setBrightness(int brightness);

        public abstract void setRotation(int rotation);

        public abstract void setTransparency(byte flag);

        public abstract void finish();

        public abstract int getWidth();

        public abstract int getHeight();

        public abstract SceneObject getSprite();

        public abstract int getFrame();

        public abstract void setPattern(int pattern);

        public abstract void resetSprite(int index, int mode);

        public abstract void setAlphaValue(int alpha);

        public abstract void setTransform(float x, float y, float direction, byte flags);

        public abstract void setVisible(boolean visible);

        public abstract void setScale(float scale, int index);

        public abstract void setLayer(int layer);

        public abstract void setOrder(int order);
    }

    /**
     * Sprite backed by a BattleCharacter; its transform is that character's position vector, so
     * moving the character moves the sprite.
     */
    public class NativeSprite extends SpriteBase {
        private BattleCharacter sprite;

        /**
         * A null name loads with an empty name instead of passing null on. The load result decides
         * whether the sprite is usable.
         */
        public NativeSprite(String name, String type) {
            super();
            this.sprite = new BattleCharacter();
            this.sprite.markDirty();
            int i = (name == null) ?
                    this.sprite.loadSprite("", type, 0, 2.0F) :
                    this.sprite.loadSprite(name, type, 0, 2.0F);
            this.sprite.setAttackRange(2);
            this.sprite.setMotion(2);
            this.transform = this.sprite.getPosition();
            // A load result above 60000 marks the sprite inactive; the add and replace methods
            // check active right after construction and fall back to a ManagedSprite or skip the
            // add.
            if (60000 < i) {
                this.active = false;
            } else {
                this.active = true;
            }
            this.blendMode = SpriteManager.Layer.Normal;
        }

        /**
         * The id is also pushed into the BattleCharacter as its effect id, so the two stay equal.
         */
        @Override
        public void setId(int newId) {
            this.id = newId;
            this.sprite.setEffectId(newId);
        }

        @Override
        public void setAlpha(int alpha) {
            this.sprite.setAlpha(alpha);
        }

        @Override
        public void setBrightness(int brightness) {
            this.sprite.setBrightness(brightness);
        }

        @Override
        public void setRotation(int rotation) {
            this.sprite.setFacing(rotation);
        }

        /**
         * Runs every draw. In a special area it raises this sprite's entry in the script state's
         * alphaLevels by 25 per call, capped at 255. For example, 0 becomes 25, 50 and so on up to
         * 250, then 275 is clipped to 255, which takes 11 calls. Outside such areas alpha is not
         * touched. The sprite is rendered in every case.
         */
        public void fadeIn() {
            if (FileSizeTable.isSpecialId(MapManager.getInstance().getAreaId()))
                try {
                    // The entry is indexed by this sprite's id, so ids must fit the alphaLevels
                    // array.
                    if ((ScriptManager.getInstance().getState()).alphaLevels[getId()] < 255) {
                        (ScriptManager.getInstance().getState()).alphaLevels[getId()] += 25;
                        if ((ScriptManager.getInstance().getState()).alphaLevels[getId()] > 255)
                            (ScriptManager.getInstance().getState()).alphaLevels[getId()] = 255;
                        this.sprite.setAlpha((ScriptManager.getInstance().getState()).alphaLevels[getId()]);
                    }
                } catch (Exception exception) {
                    // Any exception from the lookup, such as an id outside the array, falls back
                    // to drawing fully opaque.
                    this.sprite.setAlpha(255);
                }
            this.sprite.render();
        }

        public void setDelay(int delay) {
            this.sprite.applyKnockbackStep(delay);
        }

        public void tick() {
            this.sprite.finishMove();
        }

        /**
         * Called from removeInactive before the active check, so a sprite deactivated here is
         * removed in the same pass.
         */
        public void updateState() {
            this.sprite.update();
            if (!this.sprite.isMotionPlaying()) {
                this.sprite.setAttacking(false);
            }
            this.sprite.updateEffect();
            // A sprite whose character is no longer alive stays until its lifetime passes 1200,
            // then becomes inactive and is dropped.
            if (!this.sprite.isAlive() && this.sprite.getLifeTime() > 1200.0F)
                this.active = false;
            // When the followed mob is found dead, attacking stops and the link is cleared, so the
            // mob cache is not queried again for this sprite.
            if (this.layer != -1) {
                BattleCharacter battleCharacter = MobCache.getInstance().getMobById(this.layer);
                if (battleCharacter != null && !battleCharacter.isAlive()) {
                    this.sprite.setAttacking(false);
                    this.layer = -1;
                }
            }
        }

        public void setSubId(int subId) {
            this.subId = subId;
            this.sprite.setEffectSubId(subId);
        }

        @Override
        public void draw(int pass) {
            super.draw(pass);
            fadeIn();
        }

        @Override
        public boolean isOnScreen() {
            return (this.sprite == null) ? false : super.checkOnScreen(this.sprite.getBounds());
        }

        @Override
        public void setTransparency(byte flag) {
            this.sprite.toggleFlag(flag);
        }

        @Override
        public void finish() {
            this.sprite.stopEffect();
        }

        @Override
        public int getWidth() {
            return (int) this.sprite.getWidth();
        }

        @Override
        public int getHeight() {
            return (int) this.sprite.getHeight();
        }

        @Override
        public SceneObject getSprite() {
            return this.sprite;
        }

        @Override
        public int getFrame() {
            return (int) this.sprite.getFrame();
        }

        @Override
        public void setPattern(int pattern) {
            this.sprite.setCounterValue(pattern);
        }

        /**
         * The first argument picks the motion and the second the loop state; the frame time
         * restarts at 0 and the counter at 1, so the motion plays from its start.
         */
        @Override
        public void resetSprite(int index, int shift) {
            this.sprite.setMotion(index);
            this.sprite.setFrameTime(0.0F);
            this.sprite.setLoopState(shift);
            this.sprite.setCounterValue(1);
        }

        @Override
        public void setAlphaValue(int alpha) {
            this.sprite.setAttackRange(alpha);
        }

        @Override
        public void setTransform(float posX, float posY, float direction, byte flag) {
            this.sprite.setPosition(posX, posY);
            this.sprite.setFacing(direction);
            this.sprite.setFlags(flag);
        }

        @Override
        public void setVisible(boolean visible) {
            this.sprite.setVisible(visible);
        }

        @Override
        public void setScale(float direction, int state) {
            this.sprite.setKnockback(direction, state);
        }

        @Override
        public void setLayer(int layer) {
            this.sprite.setLayer(layer);
        }

        @Override
        public void setOrder(int actionType) {
            this.sprite.setLoopState(actionType);
        }
    }

    /**
     * Fallback sprite backed by a D4DAnimation. finish() does not remove it at once. It starts a
     * fade-out lasting about 1000 units of frame delta, after which it turns inactive and is
     * disposed by removeInactive.
     */
    public class ManagedSprite extends SpriteBase {
        /**
         * Chosen by the second argument of resetSprite; updateAnimation handles 1 and 6 specially
         * and treats every other value alike, including the initial 0.
         */
        private int mode;
        private D4DAnimation handle;
        private boolean paused;
        /**
         * Remaining fade-out time. It starts at 1000 and is only counted down once paused is set.
         */
        private double elapsed = 0.0D;

        public ManagedSprite(String name, String type, int id) {
            this.handle = new D4DAnimation();
            this.handle.markDirty();
            this.handle.loadZipWithId(name, type, id);
            this.active = true;
            this.paused = false;
            this.elapsed = 1000.0D;
            this.blendMode = SpriteManager.Layer.Normal;
            this.layer = -1;
        }

        @Override
        public void setAlpha(int alpha) {
            this.handle.setLoopStart(alpha);
        }

        @Override
        public void setBrightness(int brightness) {
            this.handle.setFrameStep(brightness);
        }

        @Override
        public void setRotation(int rotation) {
            this.handle.setFrameRaw(rotation);
        }

        public void dispose() {
            this.handle.release();
        }

        /**
         * Called every draw. While running, it advances the frame by half the frame delta; in mode
         * 1 the frame is wrapped first, and in mode 6 it is reset with no step. While paused, it
         * counts elapsed down instead. The frame is drawn on every path.
         */
        public void updateAnimation() {
            if (this.handle == null)
                return;
            if (!this.paused) {
                switch (this.mode) {
                    case 1:
                        this.handle.wrapFrame();
                        this.handle.setFrameStep((int) (FrameTimer.getFrameDelta() / 2.0D));
                        break;
                    case 6:
                        this.handle.resetFrame();
                        break;
                    default:
                        this.handle.setFrameStep((int) (FrameTimer.getFrameDelta() / 2.0D));
                        break;
                }
                this.handle.updateFrame();
            } else {
                // The countdown is in the same units as FrameTimer.getFrameDelta, and the fade
                // length is set by the 1000 starting value.
                this.elapsed -= FrameTimer.getFrameDelta();
                if (this.elapsed < 0.0D) {
                    // Falling below zero deactivates the sprite and clamps elapsed at 0; the
                    // actual release happens later in removeInactive through dispose.
                    this.active = false;
                    this.elapsed = 0.0D;
                } else {
                    // Alpha scales linearly with the remaining time: elapsed 500 gives
                    // 500*255/1000 = 127, and elapsed 1000 gives 255.
                    this.handle.setAlpha((int) (this.elapsed * 255.0D / 1000.0D), 64);
                }
            }
            this.handle.drawFrame();
        }

        public void setIndex(int value) {
            this.handle.advanceRotation(value);
        }

        public void onUpdate() {
        }

        public void flush() {
            this.handle.moveTowardTarget();
            this.handle.checkGuildStatus();
        }

        /**
         * Copies the vector's values into the animation. The vector is still kept as transform, so
         * transform and animation can drift apart if the vector changes later.
         */
        public void setPosition(Vector3 position) {
            this.handle.copyPositionFrom(position);
            this.transform = position;
        }

        /**
         * Binds the animation to the given vector instead of copying it, and keeps the same vector
         * as transform.
         */
        public void setPositionFromCache(Vector3 position) {
            this.handle.bindPositionTo(position);
            this.transform = position;
        }

        /**
         * Only y is set; x and z of the offset are always 0.
         */
        public void setOffsetY(int offsetY) {
            this.handle.setOffset(new Vector3(0.0F, offsetY, 0.0F));
        }

        @Override
        public void draw(int pass) {
            super.draw(pass);
            updateAnimation();
        }

        @Override
        public boolean isShowing() {
            return (this.handle == null) ? false : this.handle.isVisible();
        }

        @Override
        public void setTransparency(byte flag) {
            this.handle.toggleFlag(flag);
        }

        /**
         * Starts the fade-out handled in updateAnimation rather than stopping the sprite at once.
         */
        @Override
        public void finish() {
            this.paused = true;
        }

        @Override
        public int getWidth() {
            return this.handle.getFrameStep();
        }

        @Override
        public int getHeight() {
            return this.handle.getFrame();
        }

        @Override
        public SceneObject getSprite() {
            return this.handle;
        }

        @Override
        public int getFrame() {
            return this.handle.getLoopEnd();
        }

        @Override
        public void setPattern(int pattern) {
            this.handle.setDirection(pattern);
        }

        /**
         * Only the second argument is kept, as the animation mode; the first is ignored and the
         * direction is reset to 1.
         */
        @Override
        public void resetSprite(int shift, int action) {
            this.mode = action;
            this.handle.setDirection(1);
        }

        @Override
        public void setAlphaValue(int loopState) {
        }

        @Override
        public void setTransform(float x, float y, float zoom, byte cameraId) {
            this.handle.setTarget(x, y);
            this.handle.setSpeed(zoom);
            this.handle.setFlags(cameraId);
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void setScale(float scale, int index) {
            this.handle.setRotation(scale, index);
        }

        @Override
        public void setLayer(int layer) {
            this.handle.setLoopEnd(layer);
        }

        @Override
        public void setOrder(int mode) {
        }
    }

    /**
     * Sprites looked up by id alone. findSprite, replaceSprite and the other id-based methods
     * search these lists only.
     */
    private List nativeSprites = new ArrayList();
    private List managedSprites = new ArrayList();
    private boolean loaded = false;
    /**
     * Sprites looked up by id plus subId through findSharedSprite. They are static, yet they are
     * created in the constructor and emptied by clearAll together with the instance lists.
     */
    private static List sharedNativeSprites;
    private static List sharedManagedSprites;
    private static SpriteManager instance = new SpriteManager();
    public static boolean dirty = false;
    private static float maxDelay = 50.0F;
    private static float fadeRate = 0.02F;

    /**
     * Allocates the shared lists. Any call made before getInstance's instance exists would find
     * them null, which is why clearAll checks sharedNativeSprites for null.
     */
    private SpriteManager() {
        sharedNativeSprites = new ArrayList();
        sharedManagedSprites = new ArrayList();
    }

    /**
     * Blend 1 picks Alpha unless the area id divided by 100 is 255 or 270, in which case it picks
     * Last. For example, area 25512 gives 255 and picks Last, while 12000 gives 120 and picks
     * Alpha. Blend 2 always picks Last, and any other value picks Normal. Unknown ids are ignored.
     */
    private void setSpriteBlendType(int id, int blend) {
        SpriteBase sprite = findSprite(id);
        if (sprite != null)
            if (blend == 1) {
                int i = MapManager.getInstance().getAreaId();
                int b;
                if ((b = i / 100) != 255 && b != 270) {
                    sprite.blendMode = Layer.Alpha;
                } else {
                    sprite.blendMode = Layer.Last;
                }
            } else if (blend == 2) {
                sprite.blendMode = Layer.Last;
            } else {
                sprite.blendMode = Layer.Normal;
            }
    }

    /**
     * Per-instance sprites are handled before shared ones. Each sprite with a matching blendMode
     * is either queued or drawn at once, depending on GameConfig.drawQueueMode.
     */
    private void applyBlendToManaged(Layer blendMode) {
        int i;
        for (i = 0; i < this.managedSprites.size(); i++) {
            if (((ManagedSprite) this.managedSprites.get(i)).blendMode == blendMode)
                if (GameConfig.drawQueueMode == 1) {
                    // The second argument is true for every layer except Normal. Outside queue
                    // mode, updateAnimation both advances and draws the sprite here.
                    DrawQueue.getInstance().drawOptional((RenderObject) this.managedSprites.get(i), (blendMode != Layer.Normal));
                } else {
                    ((ManagedSprite) this.managedSprites.get(i)).updateAnimation();
                }
        }
        for (i = 0; i < sharedManagedSprites.size(); i++) {
            if (((ManagedSprite) sharedManagedSprites.get(i)).blendMode == blendMode)
                if (GameConfig.drawQueueMode == 1) {
                    DrawQueue.getInstance().drawOptional((RenderObject) sharedManagedSprites.get(i), (blendMode != Layer.Normal));
                } else {
                    ((ManagedSprite) sharedManagedSprites.get(i)).updateAnimation();
                }
        }
    }

    /**
     * Same two-list pass as for managed sprites, but direct drawing goes through fadeIn, which
     * applies the fade and renders.
     */
    private void applyBlendToNative(Layer blendMode) {
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++) {
            if (((NativeSprite) this.nativeSprites.get(i)).blendMode == blendMode)
                if (GameConfig.drawQueueMode == 1) {
                    DrawQueue.getInstance().drawOptional((RenderObject) this.nativeSprites.get(i), (blendMode != Layer.Normal));
                } else {
                    ((NativeSprite) this.nativeSprites.get(i)).fadeIn();
                }
        }
        for (i = 0; i < sharedNativeSprites.size(); i++) {
            if (((NativeSprite) sharedNativeSprites.get(i)).blendMode == blendMode)
                if (GameConfig.drawQueueMode == 1) {
                    DrawQueue.getInstance().drawOptional((RenderObject) sharedNativeSprites.get(i), (blendMode != Layer.Normal));
                } else {
                    ((NativeSprite) sharedNativeSprites.get(i)).fadeIn();
                }
        }
    }

    /**
     * onUpdate is empty, so this pass currently changes nothing for managed sprites; it is kept so
     * that updateAll covers all four lists.
     */
    private void updateManaged() {
        int i;
        for (i = 0; i < this.managedSprites.size(); i++)
            ((ManagedSprite) this.managedSprites.get(i)).onUpdate();
        for (i = 0; i < sharedManagedSprites.size(); i++)
            ((ManagedSprite) sharedManagedSprites.get(i)).onUpdate();
    }

    private void updateNative() {
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++)
            ((NativeSprite) this.nativeSprites.get(i)).tick();
        for (i = 0; i < sharedNativeSprites.size(); i++)
            ((NativeSprite) sharedNativeSprites.get(i)).tick();
    }

    public static SpriteManager getInstance() {
        return instance;
    }

    /**
     * Tries a native sprite first and falls back to a managed one if the native load marked itself
     * inactive. The native path copies the given position, and offsetY is stored in the
     * direction's y component.
     */
    private void addSpriteFromCache(String name, String type, Vector3 position, int offsetY, int id) {
        NativeSprite nativeSprite;
        nativeSprite = new NativeSprite(name, type);
        if (nativeSprite.active) {
            nativeSprite.setId(id);
            nativeSprite.getSprite().copyPosition(position);
            nativeSprite.getSprite().getDirection().y = offsetY;
            // Sprites named effect.zip go into the Alpha pass; the managed fallback keeps Normal.
            if ("effect.zip".equals(name))
                nativeSprite.blendMode = SpriteManager.Layer.Alpha;
            this.nativeSprites.add(nativeSprite);
        } else {
            ManagedSprite managedSprite = new ManagedSprite(name, type, id);
            managedSprite.setId(id);
            managedSprite.setPosition(position);
            managedSprite.setOffsetY(offsetY);
            this.managedSprites.add(managedSprite);
        }
    }

    /**
     * Unlike addSpriteFromCache, the native path ignores the given position and binds to the
     * player actor's position, so the sprite follows the player. Only the managed fallback uses
     * the passed vector.
     */
    private void addSpriteDefault(String name, String type, Vector3 position, int offsetY, int id) {
        NativeSprite nativeSprite;
        nativeSprite = new NativeSprite(name, type);
        if (nativeSprite.active) {
            nativeSprite.setId(id);
            nativeSprite.getSprite().bindPosition(PlayerActor.getInstance2().getPosition());
            nativeSprite.getSprite().getDirection().y = offsetY;
            if ("effect.zip".equals(name))
                nativeSprite.blendMode = SpriteManager.Layer.Alpha;
            this.nativeSprites.add(nativeSprite);
        } else {
            ManagedSprite managedSprite = new ManagedSprite(name, type, id);
            managedSprite.setId(id);
            managedSprite.setPositionFromCache(position);
            managedSprite.setOffsetY(offsetY);
            this.managedSprites.add(managedSprite);
        }
    }

    /**
     * Reached through setSpriteState type 1. On a native sprite this sets the attack range; on a
     * managed sprite setAlphaValue does nothing.
     */
    private void setSpriteLayer(int id, int value) {
        SpriteBase sprite = findSprite(id);
        if (sprite != null)
            sprite.setAlphaValue(value);
    }

    /**
     * The vector's x and z become the sprite's 2D position, and its y is not used. The third value
     * is a facing on native sprites and a speed on managed ones.
     */
    public void setSpriteTransform(int id, Vector3 vector, float posX, byte flag) {
        SpriteBase sprite = findSprite(id);
        if (sprite != null)
            sprite.setTransform(vector.x, vector.z, posX, flag);
    }

    /**
     * Type 0 sets the blend pass and type 1 the per-sprite value; any other type is ignored.
     */
    public void setSpriteState(int type, int spriteId, int value) {
        switch (type) {
            case 0:
                setSpriteBlendType(spriteId, value);
                break;
            case 1:
                setSpriteLayer(spriteId, value);
                break;
        }
    }

    public void setSpriteLayerValue(int id, int value) {
        SpriteBase sprite = findSprite(id);
        if (sprite == null)
            return;
        sprite.setLayer(value);
    }

    public void setSpriteMode(int id, int value) {
        SpriteBase sprite = findSprite(id);
        if (sprite == null)
            return;
        sprite.setAlpha(value);
    }

    public void setSpriteScale(int id, int value) {
        SpriteBase sprite = findSprite(id);
        if (sprite == null)
            return;
        sprite.setRotation(value);
    }

    public void applyBlendToAll(Layer mode) {
        applyBlendToManaged(mode);
        applyBlendToNative(mode);
    }

    // GameScene's and the characters' calls: draw one layer, advance and prune every frame,
    // drop all on leaving, finish a skill's sprite on a target.
    public void draw(Layer layer) {
        applyBlendToAll(layer);
    }

    /**
     * Order matters: every sprite is advanced first, then each is checked and inactive ones are
     * removed.
     */
    public void update() {
        updateAll();
        removeInactive();
    }

    public void release() {
        clearAll();
    }

    public void clearSkillEffect(int targetId, int skillId) {
        finishSpriteAt(targetId, skillId);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void updateAll() {
        updateNative();
        updateManaged();
    }

    @Override
    public void finalize() {
        clearAll();
    }

    /**
     * Each list is walked by index, and i is decremented after a removal so the element that moves
     * into slot i is not skipped. Managed sprites are disposed before removal; native sprites are
     * just dropped.
     */
    public void removeInactive() {
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++) {
            ((NativeSprite) this.nativeSprites.get(i)).updateState();
            if (!((NativeSprite) this.nativeSprites.get(i)).active) {
                this.nativeSprites.remove(i);
                i--;
            }
        }
        for (i = 0; i < this.managedSprites.size(); i++) {
            ((ManagedSprite) this.managedSprites.get(i)).flush();
            if (!((ManagedSprite) this.managedSprites.get(i)).active) {
                ((ManagedSprite) this.managedSprites.get(i)).dispose();
                this.managedSprites.remove(i);
                i--;
            }
        }
        for (i = 0; i < sharedNativeSprites.size(); i++) {
            ((NativeSprite) sharedNativeSprites.get(i)).updateState();
            if (!((NativeSprite) sharedNativeSprites.get(i)).active) {
                sharedNativeSprites.remove(i);
                i--;
            }
        }
        for (i = 0; i < sharedManagedSprites.size(); i++) {
            ((ManagedSprite) sharedManagedSprites.get(i)).flush();
            if (!((ManagedSprite) sharedManagedSprites.get(i)).active) {
                ((ManagedSprite) sharedManagedSprites.get(i)).dispose();
                sharedManagedSprites.remove(i);
                i--;
            }
        }
    }

    /**
     * Sends one value to every sprite in all four lists: native sprites receive it as a knockback
     * step, managed sprites as a rotation advance.
     */
    public void setAllParam(int value) {
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++)
            ((NativeSprite) this.nativeSprites.get(i)).setDelay(value);
        for (i = 0; i < this.managedSprites.size(); i++)
            ((ManagedSprite) this.managedSprites.get(i)).setIndex(value);
        for (i = 0; i < sharedNativeSprites.size(); i++)
            ((NativeSprite) sharedNativeSprites.get(i)).setDelay(value);
        for (i = 0; i < sharedManagedSprites.size(); i++)
            ((ManagedSprite) sharedManagedSprites.get(i)).setIndex(value);
    }

    /**
     * Removes whatever holds this id before adding the new sprite. A native match is removed by
     * object. The managed list is still scanned for the first sprite with the same id, which is
     * disposed and removed, so at most one managed sprite is replaced.
     */
    public void replaceSprite(String name, String type, Vector3 position, int offsetY, int id) {
        SpriteBase spriteBase = findSprite(id);
        if (spriteBase != null) {
            this.nativeSprites.remove(spriteBase);
            int i;
            for (i = 0; i < this.managedSprites.size(); i++) {
                if (((ManagedSprite) this.managedSprites.get(i)).getId() == id) {
                    ((ManagedSprite) this.managedSprites.get(i)).dispose();
                    this.managedSprites.remove(i);
                    break;
                }
            }
        }
        addSpriteFromCache(name, type, position, offsetY, id);
    }

    /**
     * Keeps at most one native sprite per actor. The call is a no-op when the id already holds the
     * same name and group. Otherwise the sprite under that id and every native sprite bound to
     * this actor's position object are removed before the new sprite is added.
     */
    public void replaceNativeSprite(String name, String group, BattleCharacter actor, int id) {
        SpriteBase spriteBase = findSprite(id);
        if (spriteBase != null) {
            if (spriteBase.name.equals(name) && spriteBase.group.equals(group))
                return;
            this.nativeSprites.remove(spriteBase);
        }
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++) {
            // Compares object identity, not coordinates, so only sprites bound to this very vector
            // match.
            if (((NativeSprite) this.nativeSprites.get(i)).getSprite().getInstance() == actor.getPosition()) {
                this.nativeSprites.remove(i);
                i--;
            }
        }
        NativeSprite nativeSprite = new NativeSprite(name, group);
        if (nativeSprite.active) {
            // Storing the actor's target id lets updateState clear attacking once that mob dies.
            nativeSprite.layer = actor.getTargetIdValue();
            nativeSprite.setId(id);
            nativeSprite.getSprite().bindPosition(actor.getPosition());
            nativeSprite.getSprite().setDirection(actor.getFacing());
            if ("effect.zip".equals(name))
                nativeSprite.blendMode = SpriteManager.Layer.Alpha;
            nativeSprite.name = name;
            nativeSprite.group = group;
            this.nativeSprites.add(nativeSprite);
            // loaded reports whether the last replaceNativeSprite produced a usable native sprite.
            // Failure adds nothing and has no managed fallback.
            this.loaded = true;
        } else {
            this.loaded = false;
        }
    }

    /**
     * Adds to the shared lists, replacing any shared native sprite bound to this actor's position
     * with the same subId. The duplicate check by name and group is made against the per-instance
     * lists through findSprite. A failed native load adds nothing and sets no flag.
     */
    public void addSharedSprite(String name, String group, BattleCharacter actor, int id, int subId) {
        SpriteBase spriteBase = findSprite(id);
        if (spriteBase != null) {
            if (spriteBase.name.equals(name) && spriteBase.group.equals(group))
                return;
            this.nativeSprites.remove(spriteBase);
        }
        int i;
        for (i = 0; i < sharedNativeSprites.size(); i++) {
            if (((NativeSprite) sharedNativeSprites.get(i)).getSprite().getInstance() == actor.getPosition() && ((NativeSprite) sharedNativeSprites
                    .get(i)).getSubId() == subId) {
                sharedNativeSprites.remove(i);
                i--;
            }
        }
        NativeSprite nativeSprite = new NativeSprite(name, group);
        if (nativeSprite.active) {
            nativeSprite.layer = actor.getTargetIdValue();
            nativeSprite.setId(id);
            nativeSprite.setSubId(subId);
            nativeSprite.getSprite().bindPosition(actor.getPosition());
            nativeSprite.getSprite().setDirection(actor.getFacing());
            if ("effect.zip".equals(name))
                nativeSprite.blendMode = SpriteManager.Layer.Alpha;
            nativeSprite.name = name;
            nativeSprite.group = group;
            sharedNativeSprites.add(nativeSprite);
        }
    }

    /**
     * Same removal as replaceSprite, but the new sprite is built by addSpriteDefault and so
     * follows the player actor when it loads natively.
     */
    public void replaceSpriteDefault(String name, String type, Vector3 position, int offsetY, int id) {
        SpriteBase spriteBase = findSprite(id);
        if (spriteBase != null) {
            this.nativeSprites.remove(spriteBase);
            int i;
            for (i = 0; i < this.managedSprites.size(); i++) {
                if (((ManagedSprite) this.managedSprites.get(i)).getId() == id) {
                    ((ManagedSprite) this.managedSprites.get(i)).dispose();
                    this.managedSprites.remove(i);
                    break;
                }
            }
        }
        addSpriteDefault(name, type, position, offsetY, id);
    }

    /**
     * Managed sprites are disposed one by one from the front before their lists are emptied;
     * native sprites are simply dropped.
     */
    public void clearAll() {
        this.nativeSprites.clear();
        if (sharedNativeSprites != null)
            sharedNativeSprites.clear();
        while (this.managedSprites.size() != 0) {
            ((ManagedSprite) this.managedSprites.get(0)).dispose();
            this.managedSprites.remove(0);
        }
        this.managedSprites.clear();
        while (sharedManagedSprites.size() != 0) {
            ((ManagedSprite) sharedManagedSprites.get(0)).dispose();
            sharedManagedSprites.remove(0);
        }
        sharedManagedSprites.clear();
    }

    public void finishSprite(int id) {
        SpriteBase sprite = findSprite(id);
        if (sprite != null)
            sprite.finish();
    }

    /**
     * Finishes every per-instance native sprite bound to exactly these position and direction
     * objects, compared by identity. Managed sprites and shared lists are not searched.
     */
    public void finishSpritesAt(Vector3 position, Vector3 direction) {
        for (int i = 0; i < this.nativeSprites.size(); i++) {
            if (((NativeSprite) this.nativeSprites.get(i)).getSprite().getInstance() == position && ((NativeSprite) this.nativeSprites
                    .get(i)).getSprite().getDirection() == direction)
                ((NativeSprite) this.nativeSprites.get(i)).finish();
        }
    }

    public void finishSpriteAt(int id, int subId) {
        SpriteBase spriteBase = findSharedSprite(id, subId);
        if (spriteBase != null)
            spriteBase.finish();
    }

    /**
     * Returns the first shared sprite whose id and subId both match, checking native sprites
     * before managed ones, or null.
     */
    public SpriteBase findSharedSprite(int id, int subId) {
        int i;
        for (i = 0; i < sharedNativeSprites.size(); i++) {
            if (((NativeSprite) sharedNativeSprites.get(i)).getId() == id && ((NativeSprite) sharedNativeSprites.get(i)).getSubId() == subId) {
                this.listType = 1;
                return (SpriteBase) sharedNativeSprites.get(i);
            }
        }
        for (i = 0; i < sharedManagedSprites.size(); i++) {
            if (((ManagedSprite) sharedManagedSprites.get(i)).getId() == id && ((NativeSprite) sharedNativeSprites.get(i)).getSubId() == subId) {
                this.listType = 2;
                return (SpriteBase) sharedManagedSprites.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first per-instance sprite with this id, searching the native list before the
     * managed list, so a native sprite wins when both share an id. Shared lists are not searched.
     */
    public SpriteBase findSprite(int id) {
        int i;
        for (i = 0; i < this.nativeSprites.size(); i++) {
            if (((NativeSprite) this.nativeSprites.get(i)).getId() == id) {
                this.listType = 1;
                return (SpriteBase) this.nativeSprites.get(i);
            }
        }
        for (i = 0; i < this.managedSprites.size(); i++) {
            if (((ManagedSprite) this.managedSprites.get(i)).getId() == id) {
                this.listType = 2;
                return (SpriteBase) this.managedSprites.get(i);
            }
        }
        return null;
    }

    /**
     * Counts only the per-instance native list.
     */
    public int getSpriteCount() {
        return this.nativeSprites.size();
    }

    public void setSpriteRotation(int id, int pattern) {
        SpriteBase sprite = findSprite(id);
        if (sprite == null)
            return;
        sprite.setPattern(pattern);
    }

    /**
     * x and y go to resetSprite. On a native sprite they become the motion and loop state; on a
     * managed sprite only y is used, as the animation mode.
     */
    public void setSpriteOrigin(int id, int x, int y) {
        SpriteBase sprite = findSprite(id);
        if (sprite == null)
            return;
        sprite.resetSprite(x, y);
    }
}
