/*
 * Keeps a short trail of frozen avatar copies behind a live model and draws them tinted and
 * fading. spawn snapshots the animator into a Particle every max(delay, 1) calls. update fades and
 * ages every particle and drops the expired ones. drawAll renders the remaining particles through
 * the native after-image call. The per-type parameters live in emitter fields that reset and
 * setType fill in, and particles read them both when created and on every update.
 */
package app.player;

import app.config.GameConfig;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

import geometry.Vector3;

import java.util.Vector;

import app.ui.GlTextRenderer;

public class AfterImageEmitter {
    /**
     * Starting tint given to each particle as a clone; every update passes endColor to add on that
     * clone.
     */
    Vector3 startColor;
    Vector3 endColor;
    /**
     * Set by setType; only 1 to 6 have presets, and any other value keeps the defaults from reset.
     */
    int type = 0;
    /**
     * Calls counted since the last spawn and compared against delay.
     */
    int timer = 0;
    /**
     * RGB without alpha, 0xFFFFFF by default; it is stored in each Particle's size slot and read
     * back through argb and getDisplayColor.
     */
    int color = 16777215;
    int delay = 0;
    /**
     * Lifetime of new particles, counted in update calls.
     */
    int size = 5;
    int alpha = 255;
    /**
     * Added to each particle's alpha on every update; a negative step fades out, and type 3's
     * positive step fades in.
     */
    int fadeStep = -16;
    boolean enabled = false;
    boolean mirrored = false;
    /**
     * 0 clamps particle alpha to 0..alpha, 1 wraps it around at either end.
     */
    int wrapMode = 0;
    /**
     * 0 draws newest first, 1 draws oldest first, and any other value draws nothing.
     */
    int drawOrder = 0;
    /**
     * Particles in spawn order, with the oldest at index 0.
     */
    public Vector items = new Vector();

    /**
     * One snapshot: a copied animator plus its own color clones, so later changes to the live
     * model leave the trail as it was.
     */
    class Particle {
        public AvatarAnimator model;
        public Vector3 baseColor;
        public Vector3 lightColor;
        public Vector3 shadowColor;
        int size;
        int alpha;
        int life;

        public Particle(int life, int size, int alpha, Vector3 baseColor) {
            new Vector3(1.0f, 1.0f, 1.0f);
            this.life = life;
            this.size = size;
            this.alpha = alpha;
            this.baseColor = baseColor;
        }

        /**
         * Puts alpha in the top byte and adds size, which spawn fills with the emitter color;
         * alpha 240 and color 0xFFFF00 give the bit pattern 0xF0FFFF00, a negative int.
         */
        public int argb() {
            return (this.alpha << 24) + this.size;
        }
    }

    public AfterImageEmitter() {
        this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
        this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
    }

    public void spawn(AvatarAnimator avatarAnimator, Vector3 lightColor, Vector3 shadowColor) {
        int timer = this.timer + 1;
        this.timer = timer;
        // With delay 0 or 1 this passes on every call; with delay 3 it passes on every third call.
        if (timer >= this.delay) {
            // Base life is size, which is 6 for types 1 to 6, so with the bonus below an attacking
            // particle lasts 10 updates.
            int life = this.size;
            int type = this.type;
            // attacking players leave longer trails for these effect types
            if ((type == 1 || type == 2 || type == 4 || type == 5 || type == 6)
                    && PlayerActor.getInstance2().getMapId() == AvatarAnimator.MotionType.ATTACK.ordinal()) {
                life += 4;
            }
            // The emitter color goes into the size parameter, and startColor is cloned so the
            // per-update add on baseColor leaves the emitter's start color unchanged.
            Particle particle = new Particle(life, this.color, this.alpha, this.startColor.clone());
            // The copy is then refreshed from the live animator with copyAllFrom before it is
            // stored.
            particle.model = avatarAnimator.copy();
            particle.lightColor = lightColor.clone();
            particle.shadowColor = shadowColor.clone();
            particle.model.copyAllFrom(avatarAnimator);
            this.items.add(particle);
            // The timer restarts only when a particle spawns, so the interval is counted from the
            // last particle.
            this.timer = 0;
        }
    }

    public void drawAll() {
        int order = this.drawOrder;
        if (order == 0) {
            // Walks from the newest particle back to the oldest, so the oldest is drawn last.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                drawItem(i);
            }
            return;
        }
        if (order == 1) {
            for (int i = 0; i < this.items.size(); i++) {
                drawItem(i);
            }
        }
    }

    public void drawItem(int i) {
        AvatarAnimator avatarAnimator = ((Particle) this.items.get(i)).model;
        // The four oldest particles are skipped while their snapshot was in WALK motion and the
        // player's getMapId reports the STOP ordinal.
        if (i <= 3 && avatarAnimator.getMotion() == AvatarAnimator.MotionType.WALK.ordinal()
                && PlayerActor.getInstance2().getMapId() == AvatarAnimator.MotionType.STOP.ordinal()) {
            return;
        }
        Vector3 lightColor = ((Particle) this.items.get(i)).lightColor;
        Vector3 shadowColor = ((Particle) this.items.get(i)).shadowColor;
        Vector3 baseColor = ((Particle) this.items.get(i)).baseColor;
        int argb = ((Particle) this.items.get(i)).argb();
        // Both early returns come before glPushMatrix, which keeps push and pop paired.
        if (avatarAnimator.dressId == 0) {
            return;
        }
        GlTextRenderer.getGl().glPushMatrix();
        int[] bodyParts = {avatarAnimator.bodyDisplayId, avatarAnimator.weaponDisplayId, avatarAnimator.bodyLevel};
        int[] baseParts = {avatarAnimator.baseVariant, avatarAnimator.hairStyle};
        int[] dressParts = {avatarAnimator.dressId, avatarAnimator.faceVariant};
        int[] faceParts = {avatarAnimator.faceDisplayId, avatarAnimator.effectDisplayId, avatarAnimator.weaponLevel, avatarAnimator.slotIndex};
        int[] backParts = {avatarAnimator.backDisplayKey, avatarAnimator.backDisplayId, avatarAnimator.backLevel};
        int[] headParts = {avatarAnimator.headDisplayKey, avatarAnimator.headDisplayId, avatarAnimator.headLevel};
        // The non-short-circuit | means isWeaponShown is always called, and looping alone is
        // enough to show the head parts.
        boolean headVisible = MotionManager.getInstance().isWeaponShown(avatarAnimator.actionType, avatarAnimator.motion) | avatarAnimator.looping;
        // Zeroing all three head values leaves the head layer out of the native call.
        if (!headVisible) {
            headParts[0] = 0;
            headParts[1] = 0;
            headParts[2] = 0;
        }
        // argb carries both the particle's faded alpha and the tint color, while mirrored applies
        // to every copy from this emitter.
        NativeGraphics.RenderIrunaAvatarAfterImage(bodyParts[0], bodyParts[1], bodyParts[2], baseParts[0], baseParts[1], dressParts[0], dressParts[1], faceParts[0], faceParts[1], faceParts[2], faceParts[3], backParts[0], backParts[1], backParts[2], headParts[0], headParts[1], headParts[2], lightColor.x, lightColor.y, lightColor.z, shadowColor.x, shadowColor.y, shadowColor.z, baseColor.x, baseColor.y, baseColor.z, argb, avatarAnimator.actionType, avatarAnimator.motion, avatarAnimator.frameTime, 0, this.mirrored, true, 1, avatarAnimator.hasShieldAura);
        // recordEffects runs for every particle that is drawn; renderEffects runs only when
        // GameConfig.effectLevel is above 0.
        avatarAnimator.recordEffects(headVisible, argb);
        if (GameConfig.effectLevel > 0) {
            avatarAnimator.renderEffects(baseColor, 0, headVisible, argb);
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * For types 1 to 6, subtracting 0x1000000 from the 24-bit color sets the top byte to 0xFF, so
     * 0xFFFF00 becomes 0xFFFFFF00 (-256); other types return the argument unchanged.
     */
    public int getDisplayColor(int i) {
        int type = this.type;
        return (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) ? this.color - 16777216 : i;
    }

    /**
     * Clears the particles and restores the defaults, then setType overrides them for types 1 to
     * 6; enabled ends false, and play sets it true afterwards.
     */
    public void reset(int newType) {
        // Recreates the list if the public field was set to null.
        if (this.items == null) {
            this.items = new Vector();
        }
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        this.color = 16777215;
        this.delay = 0;
        this.size = 5;
        this.alpha = 255;
        this.fadeStep = -16;
        this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
        this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
        this.mirrored = false;
        this.wrapMode = 0;
        this.drawOrder = 0;
        this.timer = 0;
        this.type = 0;
        this.enabled = false;
        setType(newType);
    }

    /**
     * Assigns fields only for 1 to 6, so calling it alone with any other number keeps the earlier
     * values. Types 1, 2, 4, 5 and 6 differ only in color, and type 6 uses the same color as type
     * 1.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            this.color = 16776960;
            this.delay = 0;
            this.size = 6;
            this.alpha = 240;
            this.fadeStep = -16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
            return;
        }
        if (type == 2) {
            this.color = 8952319;
            this.delay = 0;
            this.size = 6;
            this.alpha = 240;
            this.fadeStep = -16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
            return;
        }
        // Particles start at alpha 144 and rise by 16 per update, but the mode-0 clamp to
        // this.alpha holds them at 144 for their whole life.
        if (type == 3) {
            this.color = 16711680;
            this.delay = 0;
            this.size = 6;
            this.alpha = 144;
            this.fadeStep = 16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.05f, 0.05f, 0.05f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
            return;
        }
        if (type == 4) {
            this.color = 16753248;
            this.delay = 0;
            this.size = 6;
            this.alpha = 240;
            this.fadeStep = -16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
            return;
        }
        if (type == 5) {
            this.color = 6356832;
            this.delay = 0;
            this.size = 6;
            this.alpha = 240;
            this.fadeStep = -16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
            return;
        }
        if (type == 6) {
            this.color = 16776960;
            this.delay = 0;
            this.size = 6;
            this.alpha = 240;
            this.fadeStep = -16;
            this.startColor = new Vector3(1.0f, 1.0f, 1.0f);
            this.endColor = new Vector3(0.0f, 0.0f, 0.0f);
            this.mirrored = false;
            this.wrapMode = 0;
            this.drawOrder = 0;
        }
    }

    /**
     * Example for type 1: a particle spawned at alpha 240 with life 6 loses 16 alpha per call and
     * reaches 144 on the sixth call, when its life hits 0 and it is removed.
     */
    public void update() {
        for (int i = 0; i < this.items.size(); i++) {
            ((Particle) this.items.get(i)).alpha += this.fadeStep;
            int mode = this.wrapMode;
            if (mode == 0) {
                if (((Particle) this.items.get(i)).alpha < 0) {
                    ((Particle) this.items.get(i)).alpha = 0;
                }
                if (((Particle) this.items.get(i)).alpha > this.alpha) {
                    ((Particle) this.items.get(i)).alpha = this.alpha;
                }
            } else if (mode == 1) {
                // In wrap mode, falling below 0 restarts at the emitter alpha, and rising above it
                // restarts at 0.
                if (((Particle) this.items.get(i)).alpha < 0) {
                    ((Particle) this.items.get(i)).alpha = this.alpha;
                }
                if (((Particle) this.items.get(i)).alpha > this.alpha) {
                    ((Particle) this.items.get(i)).alpha = 0;
                }
            }
            ((Particle) this.items.get(i)).baseColor.add(this.endColor);
            ((Particle) this.items.get(i)).life--;
            // The particle is removed once the decrement takes its life to 0.
            if (((Particle) this.items.get(i)).life <= 0) {
                this.items.remove(i);
                // After removing index 0, i steps back to -1 so that the loop increment revisits
                // the new first element.
                if (i <= 0) {
                    i--;
                }
            }
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPlaying() {
        return this.isEnabled();
    }

    /** Starts the after-image of the given type. */
    public void play(int type) {
        this.reset(type);
        this.setEnabled(true);
    }
}
