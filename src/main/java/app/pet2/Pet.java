/*
 * A companion unit that follows the player, walks to and attacks mobs, and heals either the player
 * or itself. Pet keeps HP, SP, death state, derived stats and a 0–255 fullness value that is also
 * written into the render alpha. Each frame, tick recomputes max HP/SP, advances the animation
 * frame and then calls the current PetBehavior. The behaviors are inner classes that move the
 * shared transform, switch animation modes, pick targets from MobCache and send attacks and heals
 * through NativeConnection. setBehaviorMode swaps the behavior but keeps its timers and target.
 * stats must be filled by loadStats before computeMaxHp or computeMaxSp read it.
 */
package app.pet2;

import app.config.FrameTimer;
import app.field.MapManager;
import app.renbetra.ScriptManager;
import app.player.EffectTarget;
import app.player.PlayerActor;
import app.skill.BaseUnitStats;
import app.skill.BattleState;
import app.skill.GuildInfo;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;

/**
 * The inherited stat fields hold the PetEntry values copied in the constructor. statH, statI,
 * statJ, statL, statK and statM are the six table maxima that loadStats adds script bonuses to.
 */
public class Pet extends BaseUnitStats {
    private PetBehavior behavior;
    /**
     * Six derived stats. Index 0 is maxAtk plus script stat 119, 1 is maxHpGrowth plus 120, 2 is
     * maxDef plus 121, 3 is maxGrowth plus 122, 4 is maxFoodValue plus 123, and 5 is maxSpGrowth
     * plus 124.
     */
    private int[] stats;
    private int maxHp;
    private int maxSp;
    private int hp;
    private int sp;
    private Boolean dead;
    /**
     * Ranges from 0 to 255 and is passed to setAlpha, so it also acts as the fade-in and fade-out
     * level.
     */
    private int fullness;
    /**
     * Stays false until the first setHp call returns, so a pet that dies on its very first setHp
     * posts no death message.
     */
    private Boolean alerted;

    /**
     * The order of steps matters here. behavior must exist before setBehaviorMode, which reads the
     * old behavior's timers. stats must be allocated before loadStats, and loadStats must run
     * before the max HP/SP calculations. hp and sp start at 0 while dead starts false, because
     * death is only set through setHp.
     */
    public Pet(PetTable.PetEntry pd) {
        statInt = pd.id;
        statU = pd.rank;
        statName = pd.name;
        statW = pd.baseRank;
        statX = pd.baseHp;
        statY = pd.baseSp;
        statF = pd.maxExtra;
        statG = pd.maxExtra2;
        statH = pd.maxAtk;
        statI = pd.maxHpGrowth;
        statJ = pd.maxDef;
        statL = pd.maxGrowth;
        statK = pd.maxFoodValue;
        statM = pd.maxSpGrowth;
        behavior = new IdleBehavior();
        stats = new int[6];
        loadStats();
        maxHp = computeMaxHp();
        maxSp = computeMaxSp();
        hp = 0;
        sp = 0;
        // The starting behavior comes from the bounds' minA value, using the numbering in
        // setBehaviorMode.
        setBehaviorMode(PetManager.getInstance().getInstruct().minA);
        transform = findSafeSpot();
        markDirty();
        // loadMbacZip returns a frame count that is multiplied by 15, the same scale changeAnim
        // uses. The mesh file name is built from the entry's rank.
        maxFrame = loadMbacZip("pet.zip", "pet/mob_" + statU + ".d4d", 0, 2.0f);
        maxFrame = maxFrame * 15;
        Vector3 vec = new Vector3();
        // maxExtra2 is a percentage for uniform scale, so 150 scales the model to 1.5 on every
        // axis.
        vec.x = statG / 100.0f;
        vec.y = statG / 100.0f;
        vec.z = statG / 100.0f;
        setScale(vec);
        dead = false;
        fullness = 0;
        // The pet starts fully transparent and fades in as tick raises fullness.
        setAlpha(0);
        alerted = false;
    }

    /**
     * Static accessors that the inner behavior classes call as Pet.getX(Pet.this).
     */
    static Boolean isDead(Pet pet) {
        return pet.dead;
    }

    static int getHp(Pet pet) {
        return pet.hp;
    }

    static int getMaxHp(Pet pet) {
        return pet.maxHp;
    }

    static int getSp(Pet pet) {
        return pet.sp;
    }

    static int getMaxSp(Pet pet) {
        return pet.maxSp;
    }

    static int[] getStats(Pet pet) {
        return pet.stats;
    }

    static Vector3 findSafeSpotFor(Pet pet) {
        return pet.findSafeSpot();
    }

    /**
     * Max HP is script stat 116, plus half of base HP, plus the player's power times 10, plus base
     * rank times 5/2, plus stats[2] times 15, all with integer division. For example, with stat
     * 116 at 0, statX 200, power 5, statW 10 and stats[2] 20, the result is 0+100+50+25+300 = 475.
     */
    private int computeMaxHp() {
        return (short) ScriptManager.getInstance().getStatAt(116) + ((statX / 2) + ((PlayerActor.getInstance2().getPower() * 10) + ((statW * 5) / 2))) + (stats[2] * 15);
    }

    /**
     * For example, with stats[1] at 50, statW at 10 and script stat 117 at 0, max SP is 200+10+0 =
     * 210.
     */
    private int computeMaxSp() {
        return ((stats[1] * 4) + statW) + ((short) ScriptManager.getInstance().getStatAt(117));
    }

    // Picks a walkable spot next to the player, trying +x, -x, +z, -z in turn
    private Vector3 findSafeSpot() {
        Vector3 vec = PlayerActor.getInstance2().getPosition().clone();
        // If none of the four neighbours is below the height limit, the player's own position is
        // returned.
        if (MapManager.getInstance().getSurfaceHeight(vec.x + 5.0f, vec.z) < 25.5f) {
            vec.x += 5.0f;
        } else if (MapManager.getInstance().getSurfaceHeight(vec.x - 5.0f, vec.z) < 25.5f) {
            vec.x -= 5.0f;
        } else if (MapManager.getInstance().getSurfaceHeight(vec.x, vec.z + 5.0f) < 25.5f) {
            vec.z += 5.0f;
        } else if (MapManager.getInstance().getSurfaceHeight(vec.x, vec.z - 5.0f) < 25.5f) {
            vec.z -= 5.0f;
        }
        return vec;
    }

    /**
     * Only the upper bound is clamped, so a negative value is stored as given. Death and revival
     * are detected as changes in the dead flag, so repeated calls with hp at or below 0 do nothing
     * more.
     */
    public void setHp(int i) {
        hp = i;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp <= 0) {
            if (!dead) {
                // Sets all four timers to 5000, which gives a dead pet a delay before it can act
                // again.
                behavior.resetTimers();
                if (alerted) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("pet_death"), statName));
                }
                dead = true;
                // When the special skill is on, a death makes PetManager move on to the next pet.
                if (BattleState.getInstance().isSpecialSkillOn()) {
                    PetManager.getInstance().switchNext();
                }
            }
        } else if (dead) {
            // A positive HP value on a dead pet counts as a revival: it posts a message and moves
            // the pet back next to the player.
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_revival"), statName));
            dead = false;
            transform = findSafeSpot();
        }
        if (!alerted) {
            alerted = true;
        }
    }

    /**
     * This is not a plain getter. It recomputes timerC and maxTimer whenever maxTimer is positive.
     */
    public float getAttackCooldown() {
        return behavior.getFeedCooldown();
    }

    /**
     * Sets both maxTimer and timerC.
     */
    public void setAttackCooldown(float f) {
        behavior.setMaxTimer(f);
    }

    public void setPaused(Boolean b) {
        behavior.setPaused(b);
    }

    @Override
    public void release() {
        super.release();
    }

    public void setSp(int i) {
        sp = i;
    }

    /**
     * Recomputes timerC and maxTimer on every call, using getCooldownTimer's formula.
     */
    public float getCastCooldown() {
        return behavior.getCooldownTimer();
    }

    /**
     * Only the six table maxima are copied. Max HP/SP are refreshed at the next tick.
     */
    public void copyStatsFrom(Pet pet) {
        statH = pet.statH;
        statI = pet.statI;
        statJ = pet.statJ;
        statL = pet.statL;
        statK = pet.statK;
        statM = pet.statM;
        loadStats();
    }

    /**
     * Stores the value as the behavior's target id.
     */
    public void setCooldownTimer(int i) {
        behavior.setTargetId(i);
    }

    @Override
    public void draw(int i) {
        super.draw(i);
        // Reapplies the grey tint whenever fullness is non-zero.
        checkFullness();
    }

    // 0: auto battle, 1: aggressive, 2: idle; timers and target carry over
    public void setBehaviorMode(int i) {
        // Captures the old behavior's timers and target before it is dropped, so a mode switch
        // neither resets cooldowns nor loses the current target.
        float ct = behavior.timerA;
        float rt = behavior.timerB;
        float dt = behavior.timerC;
        float dm = behavior.maxTimer;
        int tid = behavior.targetId;
        behavior = null;
        switch (i) {
            case 0:
                // Each PetBehavior constructor sets the animation mode to 2, and state starts at
                // 0, so a new behavior always begins in its follow-owner branch.
                behavior = new AutoBattleBehavior();
                break;
            case 1:
                behavior = new AggressiveBehavior();
                break;
            case 2:
                behavior = new IdleBehavior();
                break;
        }
        behavior.timerA = ct;
        behavior.timerB = rt;
        behavior.timerC = dt;
        behavior.maxTimer = dm;
        behavior.targetId = tid;
    }

    public void decayFullness() {
        // Uses integer division. At 30 fps the step is 8, so fading out from 255 takes 32 frames.
        int i = 255 / FrameTimer.getFps();
        fullness -= i;
        if (fullness < 0) {
            fullness = 0;
        }
        setAlpha(fullness);
    }

    public float getTimerA() {
        return behavior.getTimerA();
    }

    public float getTimerB() {
        return behavior.getTimerB();
    }

    public int getFullness() {
        return fullness;
    }

    public int getHpValue() {
        return hp;
    }

    public int getMaxHpValue() {
        return maxHp;
    }

    public int getBaseHp() {
        return statX;
    }

    public int getBaseRank() {
        return statW;
    }

    /**
     * A fullness of 0 (fully faded) skips the tint.
     */
    public void checkFullness() {
        if (fullness != 0) {
            setDimmed(true);
        }
    }

    /** Greys the pet out, keeping its alpha. */
    private void setDimmed(boolean dimmed) {
        if (dimmed) {
            // Alpha goes into the top byte over a fixed grey RGB, so an alpha of 255 gives
            // 0xFF777777.
            setColor((getAlpha() << 24) | 0x777777);
        }
    }

    public float getTimerC() {
        return behavior.getTimerC();
    }

    /**
     * Rebuilds stats and max values, moves the pet next to the player and restarts the fade-in.
     * changeAnim(2) does nothing if the pet is already in mode 2.
     */
    public void reset() {
        loadStats();
        maxHp = computeMaxHp();
        maxSp = computeMaxSp();
        transform = findSafeSpot();
        fullness = 0;
        setAlpha(0);
        behavior.changeAnim(2);
    }

    public float getMaxTimer() {
        return behavior.getMaxTimer();
    }

    // Each stat is base + bonus, capped at 255 and never below the pet's own value
    public void loadStats() {
        statZ = (short) ScriptManager.getInstance().getStatAt(119);
        statA = (short) ScriptManager.getInstance().getStatAt(120);
        statB = (short) ScriptManager.getInstance().getStatAt(121);
        // The script indices are not in field order. statC reads 123 and statD reads 122, which
        // matches stats[4] and stats[3] below.
        statC = (short) ScriptManager.getInstance().getStatAt(123);
        statD = (short) ScriptManager.getInstance().getStatAt(122);
        statE = (short) ScriptManager.getInstance().getStatAt(124);
        // For example, statH 200 with statZ 100 gives 300, which is capped to 255. statH 40 with
        // statZ -10 gives 30, which is raised back to 40.
        stats[0] = statZ + statH;
        stats[1] = statA + statI;
        stats[2] = statB + statJ;
        stats[3] = statD + statL;
        stats[4] = statC + statK;
        stats[5] = statE + statM;
        if (stats[0] > 255) {
            stats[0] = 255;
        }
        if (stats[1] > 255) {
            stats[1] = 255;
        }
        if (stats[2] > 255) {
            stats[2] = 255;
        }
        if (stats[3] > 255) {
            stats[3] = 255;
        }
        if (stats[4] > 255) {
            stats[4] = 255;
        }
        if (stats[5] > 255) {
            stats[5] = 255;
        }
        // The floor is applied after the cap, so a table value above 255 is kept as it is.
        if (stats[0] < statH) {
            stats[0] = statH;
        }
        if (stats[1] < statI) {
            stats[1] = statI;
        }
        if (stats[2] < statJ) {
            stats[2] = statJ;
        }
        if (stats[3] < statL) {
            stats[3] = statL;
        }
        if (stats[4] < statK) {
            stats[4] = statK;
        }
        if (stats[5] < statM) {
            stats[5] = statM;
        }
    }

    public Boolean getPaused() {
        return behavior.getPausedFlag();
    }

    public void tick() {
        // Max HP/SP are recomputed every frame, so changes to script stats or player power take
        // effect immediately, and the current values are clamped down to match.
        int maxHpNew = computeMaxHp();
        maxHp = maxHpNew;
        if (hp > maxHpNew) {
            hp = maxHpNew;
        }
        int maxSpNew = computeMaxSp();
        maxSp = maxSpNew;
        if (sp > maxSpNew) {
            sp = maxSpNew;
        }
        // The frame advances by 15% of the frame delta. For example, a delta of 33 gives +4.95,
        // and the frame wraps to 0 after passing maxFrame.
        frame += (float) ((FrameTimer.getFrameDelta() * 15.0d) / 100.0d);
        if (frame > maxFrame) {
            frame = 0.0f;
        }
        // When native pet state 6 reads 1 or 2, behavior and fading are skipped for this frame,
        // but stats and animation still advance.
        int petState = NativeConnection.getPetState(6);
        if (petState == 1 || petState == 2) {
            return;
        }
        // The behavior runs even when the pet is dead, and then the pet fades out instead of in.
        behavior.update();
        if (dead) {
            decayFullness();
            return;
        }
        // While alive, fullness climbs by 255/fps per frame until it reaches 255.
        if (fullness != 255) {
            int i = 255 / FrameTimer.getFps();
            fullness += i;
            if (fullness > 255) {
                fullness = 255;
            }
            setAlpha(fullness);
        }
    }

    public void stopBehavior() {
        // Counts timerA and timerC down by the frame delta.
        behavior.tickTimers();
    }

    public int getSpValue() {
        return sp;
    }

    public int getMaxSpValue() {
        return maxSp;
    }

    public String getName4() {
        return statName;
    }

    public int getStat(int i) {
        // Any index outside 0–5 returns 0 instead of throwing.
        if (i < 0 || i > 5) {
            return 0;
        }
        return stats[i];
    }

    public int getTargetId() {
        return behavior.getTargetId();
    }

    public int getMapId() {
        // Returns the entry id copied from PetEntry.id.
        return statInt;
    }

    public Boolean isDeadFlag() {
        return dead;
    }

    /**
     * Recomputes timerA when its integer part is 0, so this call can reset the timer.
     */
    public float getFeedTimer() {
        return behavior.getRecoverTimer();
    }

    public void setFeedTimer(float f) {
        // Sets both timerA and timerB.
        behavior.setTimers(f);
    }

    /**
     * A strategy object for the pet's per-frame movement, attacks and heals. It reads and writes
     * the outer Pet's transform, direction, frame and mode directly. The timers are counted down
     * by tickTimers in frame-delta units.
     */
    private abstract class PetBehavior {
        /**
         * Extra time added to the recovery timer in getRecoverTimer. It is 1000 for auto battle,
         * 3000 for aggressive, and 0 for idle.
         */
        protected float range;
        /**
         * 0 means following the owner and 1 means attacking targetId. IdleBehavior acts only on 0.
         */
        protected int state;
        /**
         * -1 means no target.
         */
        protected int targetId = -1;
        protected float timerA = 0.0f;
        protected float timerB = 0.0f;
        protected float timerC = 0.0f;
        protected float maxTimer = 100.0f;
        protected Boolean paused = false;

        public PetBehavior() {
            Pet.this.mode = 2;
        }

        private boolean canHealNow() {
            // Returns false only when script stat 131 equals 1 and the player's MP is 0.
            return ScriptManager.getInstance().getStatAt(131) != 1 || PlayerActor.getInstance2().getMp() != 0;
        }

        abstract void setMode(int i);

        abstract void update();

        protected void faceTarget(Vector3 v) {
            TouchPoint vec = new TouchPoint(v.x - Pet.this.transform.x, v.z - Pet.this.transform.z);
            // atan2(dx, dz) gives the heading measured from +z. Adding 360 keeps it positive, so a
            // target straight along +x gives 90+360 = 450.
            Pet.this.direction.y = ((float) Math.toDegrees(Math.atan2(vec.x, vec.y))) + 360.0f;
        }

        protected void attackIfReady() {
            // At the start of an animation cycle, an attack animation (mode 0) ends by returning
            // home, and a walk (mode 1) switches to idle.
            if (((int) Pet.this.frame) == 0) {
                if (Pet.this.mode == 0) {
                    returnHome();
                } else if (Pet.this.mode == 1) {
                    changeAnim(2);
                }
            }
            // The pet waits until timerA has counted down to 0.
            if (timerA > 0.0f) {
                return;
            }
            if (Pet.this.mode != 0) {
                changeAnim(0);
            }
            // changeAnim(0) resets the frame to 0, so a freshly started attack animation can fire
            // on the same call, as long as native state 2 reads 0.
            if (((int) Pet.this.frame) == 0 && NativeConnection.getPetState(2) == 0) {
                NativeConnection.PetAttack(MobCache.getInstance().getMobById(targetId).getTargetIdValue());
            }
        }

        protected void returnHome() {
            // Clears a pause first by updating PetManager's defense, then resets native pet state
            // 2 to 0 and returns to the idle animation.
            PetManager.getInstance().updateTimers();
            if (paused) {
                PetManager.getInstance().updateDefense();
                setPaused(false);
            }
            NativeConnection.setPetState(2, 0);
            changeAnim(2);
        }

        protected double distanceTo(Vector3 c) {
            // Measures distance on x and z only.
            return new TouchPoint(c.x - Pet.this.transform.x, c.z - Pet.this.transform.z).length();
        }

        // Steps towards c when farther than twice rs; returns the distance before the step, or 0 when close enough
        protected double moveTowards(Vector3 c, double rs) {
            TouchPoint vec = new TouchPoint(c.x - Pet.this.transform.x, c.z - Pet.this.transform.z);
            double vlen = vec.length();
            // The pet stops once it is within rs+rs. For example, rs 2 means it stops within 4.
            if (vlen > rs + rs) {
                Pet.this.direction.y = ((float) Math.toDegrees(Math.atan2(vec.x, vec.y))) + 360.0f;
                // The step is (distance - rs)/fps, capped at 4, then doubled along the unit
                // direction. With a distance of 30, rs 2 and 30 fps, the step is 0.933×2 ≈ 1.87
                // units.
                double mlen = (vlen - rs) / FrameTimer.getFps();
                if (mlen > 4.0d) {
                    mlen = 4.0d;
                }
                vec.x = (float) (((double) vec.x) / vlen);
                vec.y = (float) (((double) vec.y) / vlen);
                Vector3 tpos = new Vector3((float) (((double) Pet.this.transform.x) + (((double) vec.x) * mlen * 2.0d)), 0.0f, (float) (((double) Pet.this.transform.z) + (((double) vec.y) * mlen * 2.0d)));
                tpos.y = MapManager.getInstance().getRampHeight(tpos.x, tpos.z, 0.1f);
                Pet.this.transform.x = tpos.x;
                Pet.this.transform.z = tpos.z;
                // When the low byte of the map height at the new spot exceeds 1, y snaps to the
                // surface height. Otherwise y moves halfway toward the target's y.
                if ((MapManager.getInstance().getHeightAt(Pet.this.transform.x, Pet.this.transform.z) & 255) > 1) {
                    Pet.this.transform.y = MapManager.getInstance().getSurfaceHeight(Pet.this.transform.x, Pet.this.transform.z);
                } else {
                    Pet.this.transform.y = (c.y + Pet.this.transform.y) / 2.0f;
                }
                // Callers compare this pre-step distance against 20 to decide whether to teleport
                // next to the player.
                return vlen;
            }
            return 0.0d;
        }

        // Heals the player's MP first, otherwise the pet's own HP, when enough SP is stored
        protected void healIfNeeded() {
            // If the player has no MP during an attack, the pet drops back to following.
            if (PlayerActor.getInstance2().getMp() == 0 && state == 1) {
                setMode(0);
            }
            // Heals only when timerC has counted down exactly to 0, which tickTimers ensures by
            // clamping.
            if (timerC != 0.0f) {
                return;
            }
            // The SP cost floor is stats[1]/5+100, capped at max SP. For example, stats[1] 50
            // gives 110, but with a max SP of 90 it becomes 90.
            int minSp = Math.min((Pet.getStats(Pet.this)[1] / 5) + 100, Pet.getMaxSp(Pet.this));
            if (Pet.getSp(Pet.this) >= minSp) {
                PetTable.PetBounds pi = PetManager.getInstance().getInstruct();
                // Both thresholds are percentages. With getPosX 400 and minC 30, pmp is 120. With
                // max HP 475 and minD 50, taop is 237.
                int pmp = (PlayerActor.getInstance2().getPosX() * pi.minC) / 100;
                int taop = (Pet.getMaxHp(Pet.this) * pi.minD) / 100;
                // Healing the player (PetHeal 2) is checked first. The pet heals its own HP
                // (PetHeal 1) only when the player's branch does not apply.
                if (PlayerActor.getInstance2().getMp() <= pmp && canHealNow()) {
                    NativeConnection.PetHeal(2);
                    PetManager.getInstance().updateSpeed();
                    PetManager.getInstance().updateTimers();
                } else if (Pet.getHp(Pet.this) <= taop) {
                    NativeConnection.PetHeal(1);
                    PetManager.getInstance().updateSpeed();
                    PetManager.getInstance().updateTimers();
                }
            }
        }

        protected void tickTimers() {
            // A dead pet's timers freeze. timerB is never counted down here.
            if (!Pet.isDead(Pet.this)) {
                if (timerA > 0.0f) {
                    timerA = (float) (timerA - FrameTimer.getFrameDelta());
                    if (timerA < 0.0f) {
                        timerA = 0.0f;
                    }
                }
                if (timerC > 0.0f) {
                    timerC = (float) (timerC - FrameTimer.getFrameDelta());
                    if (timerC < 0.0f) {
                        timerC = 0.0f;
                    }
                }
            }
        }

        public float getTimerA() {
            return timerA;
        }

        public float getTimerB() {
            return timerB;
        }

        public float getTimerC() {
            return timerC;
        }

        public float getMaxTimer() {
            return maxTimer;
        }

        public Boolean getPausedFlag() {
            return paused;
        }

        public int getTargetId() {
            return targetId;
        }

        public float getRecoverTimer() {
            if (((int) timerA) == 0) {
                // With stats[3] at 100, the result is (30 - 10.546875)/10×1000 ≈ 1945.3, plus a
                // range of 1000, which gives 2945.3. timerB is set to the same value.
                timerA = (Math.max(((30.0f - (((float) Pet.getStats(Pet.this)[3]) * 0.10546875f)) / 10.0f) * 1000.0f, 0.0f)) + range;
                timerB = timerA;
            }
            return timerA;
        }

        public void setTimers(float f) {
            timerA = f;
            timerB = f;
        }

        public void resetTimers() {
            timerA = 5000.0f;
            timerB = 5000.0f;
            timerC = 5000.0f;
            maxTimer = 5000.0f;
        }

        public float getFeedCooldown() {
            if (maxTimer > 0.0f) {
                // Computes ((100 - stats[4]/4) - script stat 128)/10×1000. For example, stats[4]
                // 80 and stat 128 at 0 give 8000. When maxTimer is 0 or less, the current timerC
                // is returned unchanged.
                timerC = (((((100.0f - (((float) Pet.getStats(Pet.this)[4]) / 4.0f)) - ((short) ScriptManager.getInstance().getStatAt(128))) / 10.0f) * 1000.0f));
                maxTimer = timerC;
            }
            return timerC;
        }

        public void setMaxTimer(float f) {
            maxTimer = f;
            timerC = f;
        }

        public void setPaused(Boolean b) {
            paused = b;
        }

        protected void changeAnim(int i) {
            // Skips the change when the mode is unchanged or there is no native object yet.
            // Otherwise it restarts at frame 0 and loads the new animation's length, scaled by 15.
            if (Pet.this.mode == i || Pet.this.objectId == null) {
                return;
            }
            Pet.this.frame = 0.0f;
            Pet.this.mode = i;
            Pet.this.maxFrame = NativeGraphics.getMaxFrame(Pet.this.objectId, Pet.this.mode) * 15;
        }

        public float getCooldownTimer() {
            // Computes (150 - stats[4]/3 - script stat 127)/10×1000. For example, stats[4] 90 and
            // stat 127 at 0 give 12000. This overwrites timerC and maxTimer on every call.
            timerC = (150.0f - (((float) Pet.getStats(Pet.this)[4]) / 3.0f)) - ((short) ScriptManager.getInstance().getStatAt(127));
            timerC /= 10.0f;
            timerC *= 1000.0f;
            maxTimer = timerC;
            return timerC;
        }

        public void setTargetId(int i) {
            targetId = i;
        }
    }

    private class AutoBattleBehavior extends PetBehavior {
        public AutoBattleBehavior() {
            super();
            range = 1000.0f;
        }

        void findTarget() {
            // The candidate id comes from EffectTarget's target, then the equip slot, then the
            // pending skill id. Each fallback is used only while the value is still negative.
            int sogi = EffectTarget.getInstance3().getTargetId();
            if (sogi < 0) {
                sogi = PlayerActor.getInstance2().getEquipSlot();
            }
            if (sogi < 0) {
                sogi = PlayerActor.getInstance2().getPendingSkillId();
            }
            // The candidate must be an active mob and targetable for the player's job and current
            // guild invite id before the pet switches to attacking.
            if (MobCache.getInstance().hasActiveMobWithId(sogi)) {
                BattleCharacter cur = MobCache.getInstance().getMobById(sogi);
                if (cur == null || !cur.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                    return;
                }
                targetId = sogi;
                setMode(1);
            }
        }

        void attackTarget() {
            if (targetId == -1) {
                setMode(0);
                return;
            }
            BattleCharacter vic = MobCache.getInstance().getMobById(targetId);
            if (!MobCache.getInstance().hasActiveMobWithId(targetId) || vic == null) {
                targetId = -1;
                setMode(0);
            } else if (vic.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                Vector3 v = vic.getPosition().clone();
                // The pet stops when it is within 2×(rangeK+2) of the target. For example, rangeK
                // 3 means it stops within 10.
                double moved = moveTowards(v, ((double) vic.getRangeK()) + 2.0d);
                faceTarget(v);
                // Switches from idle to walking while still closing in. Otherwise it runs the
                // attack timing.
                if (Pet.this.mode == 2 && moved != 0.0d) {
                    changeAnim(1);
                } else {
                    attackIfReady();
                }
            }
            // Runs every attack frame, including frames where the current target was not
            // targetable and the pet did not move.
            retargetNearby();
        }

        void idleAtOwner() {
            Vector3 v = PlayerActor.getInstance2().getPosition().clone();
            double rn = moveTowards(v, 2.0d);
            // If the owner was more than 20 away before this step, the pet teleports next to the
            // player.
            if (rn > 20.0d) {
                Pet.this.transform = Pet.findSafeSpotFor(Pet.this);
            }
            // A target left over from an earlier mode switches the behavior back to attacking.
            if (targetId != -1) {
                setMode(1);
            }
            if (rn != 0.0d) {
                changeAnim(1);
                findTarget();
            } else {
                changeAnim(2);
                findTarget();
            }
            // Native state 2 reading 3 triggers returnHome.
            if (NativeConnection.getPetState(2) == 3) {
                returnHome();
            }
        }

        @Override
        void setMode(int i) {
            state = i;
        }

        @Override
        void update() {
            healIfNeeded();
            switch (state) {
                case 0:
                    idleAtOwner();
                    return;
                case 1:
                    attackTarget();
                    return;
                default:
                    return;
            }
        }

        void retargetNearby() {
            int vic = EffectTarget.getInstance3().getTargetId();
            if (vic < 0) {
                vic = PlayerActor.getInstance2().getEquipSlot();
            }
            if (vic < 0) {
                vic = PlayerActor.getInstance2().getPendingSkillId();
            }
            // Nothing happens when there is no candidate, when it matches the current target, or
            // when it is not an active mob.
            if (vic < 0 || vic == targetId || !MobCache.getInstance().hasActiveMobWithId(vic)) {
                return;
            }
            // The id adopted is getLockedItemId, checked for targetability. The candidate only
            // decides whether a switch is tried.
            int lockedId = EffectTarget.getInstance3().getLockedItemId();
            BattleCharacter cur = MobCache.getInstance().getMobById(lockedId);
            if (cur == null || !cur.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                return;
            }
            targetId = lockedId;
            setMode(1);
        }
    }

    private class AggressiveBehavior extends PetBehavior {
        public AggressiveBehavior() {
            super();
            range = 3000.0f;
        }

        void findTarget() {
            int sogi = EffectTarget.getInstance3().getTargetId();
            if (sogi < 0) {
                sogi = PlayerActor.getInstance2().getEquipSlot();
            }
            if (sogi < 0) {
                sogi = PlayerActor.getInstance2().getPendingSkillId();
            }
            if (MobCache.getInstance().hasActiveMobWithId(sogi)) {
                BattleCharacter vic = MobCache.getInstance().getMobById(sogi);
                if (vic == null || !vic.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                    return;
                }
                Vector3 v = vic.getPosition().clone();
                // Only mobs within rangeK+6 of the pet are engaged.
                if (distanceTo(v) < ((double) vic.getRangeK()) + 6.0d) {
                    targetId = sogi;
                    setMode(1);
                }
            }
        }

        void attackTarget() {
            if (targetId == -1) {
                setMode(0);
                return;
            }
            BattleCharacter vic = MobCache.getInstance().getMobById(targetId);
            if (!MobCache.getInstance().hasActiveMobWithId(targetId) || vic == null) {
                targetId = -1;
                setMode(0);
            } else if (vic.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                Vector3 v = vic.getPosition().clone();
                // Closes to within 2×(rangeK+3) of the target.
                double moved = moveTowards(v, ((double) vic.getRangeK()) + 3.0d);
                faceTarget(v);
                if (Pet.this.mode == 2 && moved != 0.0d) {
                    changeAnim(1);
                } else {
                    attackIfReady();
                    // After an attack step, if the pet is not in its attack animation and is more
                    // than 2 from the player, it drops the target and returns to following.
                    if (Pet.this.mode != 0 && distanceTo(PlayerActor.getInstance2().getPosition().clone()) > 2.0d) {
                        targetId = -1;
                        setMode(0);
                        return;
                    }
                }
            }
            retargetNearby();
        }

        void idleAtOwner() {
            Vector3 v = PlayerActor.getInstance2().getPosition().clone();
            // Follows more tightly than auto battle, stopping within 2, and looks for a target
            // only once it has stopped.
            double rn = moveTowards(v, 1.0d);
            if (rn > 20.0d) {
                Pet.this.transform = Pet.findSafeSpotFor(Pet.this);
            }
            if (rn != 0.0d) {
                changeAnim(1);
            } else {
                changeAnim(2);
                findTarget();
                if (targetId != -1) {
                    setMode(1);
                }
            }
            if (NativeConnection.getPetState(2) == 3) {
                returnHome();
            }
        }

        @Override
        void setMode(int i) {
            state = i;
        }

        @Override
        void update() {
            healIfNeeded();
            switch (state) {
                case 0:
                    idleAtOwner();
                    return;
                case 1:
                    attackTarget();
                    return;
                default:
                    return;
            }
        }

        void retargetNearby() {
            int vic = EffectTarget.getInstance3().getTargetId();
            if (vic < 0) {
                vic = PlayerActor.getInstance2().getEquipSlot();
            }
            if (vic < 0) {
                vic = PlayerActor.getInstance2().getPendingSkillId();
            }
            if (vic < 0 || vic == targetId || !MobCache.getInstance().hasActiveMobWithId(vic)) {
                return;
            }
            int lockedId = EffectTarget.getInstance3().getLockedItemId();
            BattleCharacter cur = MobCache.getInstance().getMobById(lockedId);
            if (cur == null || !cur.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getCurrentId())) {
                return;
            }
            targetId = lockedId;
            setMode(1);
        }
    }

    private class IdleBehavior extends PetBehavior {
        public IdleBehavior() {
            super();
        }

        @Override
        void setMode(int i) {
            state = i;
        }

        @Override
        void update() {
            // Follows the owner and heals, but never selects or attacks a target.
            healIfNeeded();
            switch (state) {
                case 0:
                    moveToOwner();
                    return;
                default:
                    return;
            }
        }

        void moveToOwner() {
            Vector3 v = PlayerActor.getInstance2().getPosition().clone();
            double res = moveTowards(v, 2.0d);
            if (res > 20.0d) {
                Pet.this.transform = Pet.findSafeSpotFor(Pet.this);
            }
            if (res != 0.0d) {
                changeAnim(1);
            } else {
                changeAnim(2);
            }
        }
    }
}
