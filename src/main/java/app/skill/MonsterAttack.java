package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.player.MbacAnimation;
import app.player.PlayerActor;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import java.util.Vector;
import terrain.MoveController;

/**
 * Drives a monster's extended-range attack sequence (wind-up → fire → impact).
 * Each instance is stepped every frame by {@link AttackManager}.
 */
public class MonsterAttack {
    // A row of the monster attack table, as the table reader fills it.
    public int id;
    public int range;
    public int angle;
    public int damageRate;
    public int castTime;
    public int motionId;
    public int effectId;

    AttackPattern attacker = new AttackPattern();
    private double elapsed;
    private int index;
    private int state;
    private Vector targets;
    private int targetId;

    public MonsterAttack() {
    }

    /**
     * Creates a new attack sequence bound to the given monster id.
     *
     * @param id the monster's id, used for lookups at advance time
     * @param index index of this attack
     * @param unused not used
     */
    public MonsterAttack(int id, int index, byte unused) {
        this.targetId = id;
        this.index = index;
        this.elapsed = 0.0d;
        this.state = 0;
        this.targets = new Vector();
    }

    /**
     * Ticks every projectile's animation for the current state without advancing the attack.
     */
    public void playPhase() {
        switch (this.state) {
            case 1:
                for (MoveController move : (Vector<MoveController>) this.targets) {
                    move.tickSprite();
                }
                return;
            case 2:
            case 3:
                for (MoveController move : (Vector<MoveController>) this.targets) {
                    move.tickEffect();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Starts the wind-up countdown and asks the monster to play its stop pose.
     * If the monster is not found, the attack is marked complete.
     */
    public void begin(AttackPattern pattern) {
        this.attacker = pattern;
        this.state = 1;
        MbacAnimation anim = MobCache.getInstance().lookupMob(this.targetId);
        if (anim != null) {
            anim.setAction(BattleCharacter.Action.STOP.ordinal());
        } else {
            // A missing monster ends the attack at once; the next update returns 4, and
            // AttackManager drops it.
            this.state = 4;
        }
    }

    /**
     * Advances the attack state machine by the elapsed frame time.
     * The phases are:
     * <ul>
     *   <li><b>1 – wind-up:</b> waits for {@link #attacker}'s {@code scale}, then starts the attack animation</li>
     *   <li><b>2 – firing:</b> advances all projectiles and reports hits until {@code ratio} has passed</li>
     *   <li><b>3 – landing:</b> advances the projectiles until all of them are finished</li>
     *   <li><b>4 – complete</b></li>
     * </ul>
     *
     * @param delta frame delta
     * @return the current state; {@code 4} when the attack is finished
     */
    public int update(double delta) {
        this.elapsed += delta;
        switch (this.state) {
            case 1:
                // The wind-up lasts attacker.maxTime time units, measured from begin().
                if (this.elapsed >= this.attacker.maxTime) {
                    this.state = 2;
                    BattleCharacter mb = MobCache.getInstance().lookupMob(this.targetId);
                    if (mb == null) {
                        this.state = 4;
                        break;
                    } else {
                        mb.setAction(BattleCharacter.Action.ATTACK.ordinal());
                        mb.setAttackTimer(0.0f);
                        mb.setLoopState(0);
                        // Leftover time carries into the firing phase. For example, scale 0.5 and
                        // elapsed 0.6 start firing with elapsed 0.1.
                        this.elapsed -= this.attacker.maxTime;
                    }
                } else {
                    // During the wind-up, every projectile's sprite is held at its start.
                    for (MoveController move : (Vector<MoveController>) this.targets) {
                        move.resetSprite();
                    }
                }
                break;
            case 2:
                if (this.elapsed >= this.attacker.ratio) {
                    this.state = 3;
                    BattleCharacter mb2 = MobCache.getInstance().lookupMob(this.targetId);
                    if (mb2 == null) {
                        this.state = 4;
                        break;
                    } else if (mb2.isAttacking()) {
                        int hits = 0;
                        for (MoveController move2 : (Vector<MoveController>) this.targets) {
                            // On the frame the firing window closes, projectiles are advanced to
                            // exactly ratio, not to elapsed, so none moves past the window's end.
                            if (move2.advance(this.attacker.ratio, this.attacker.ratio)) {
                                hits++;
                            }
                        }
                        // A hit is sent only while the player is alive and at least one projectile
                        // hit this frame.
                        if (PlayerActor.getInstance2().isAlive() && hits > 0) {
                            NativeConnection.SendMonsterExtendRangeAttackHit(this.attacker.level, this.targetId, 0, hits, this.attacker.kind);
                            break;
                        }
                    } else {
                        this.state = 4;
                        return 4;
                    }
                } else {
                    BattleCharacter mb3 = MobCache.getInstance().lookupMob(this.targetId);
                    if (mb3 == null) {
                        this.state = 4;
                        return 4;
                    } else if (mb3.isAttacking()) {
                        int hits2 = 0;
                        for (MoveController move3 : (Vector<MoveController>) this.targets) {
                            // Projectiles advance to the current elapsed time within the
                            // ratio-long window.
                            if (move3.advance(this.attacker.ratio, this.elapsed)) {
                                hits2++;
                            }
                        }
                        if (PlayerActor.getInstance2().isAlive() && hits2 > 0) {
                            NativeConnection.SendMonsterExtendRangeAttackHit(this.attacker.level, this.targetId, 0, hits2, this.attacker.kind);
                            break;
                        }
                    } else {
                        this.state = 4;
                        return 4;
                    }
                }
                break;
            case 3:
                // With no projectiles, this stays true and the attack completes on the first
                // landing frame.
                boolean finished = true;
                for (MoveController move4 : (Vector<MoveController>) this.targets) {
                    move4.advance(this.attacker.ratio, this.elapsed);
                    // Every projectile is still advanced even after one is found unfinished,
                    // because the loop does not stop early.
                    finished &= move4.isFinished();
                }
                if (finished) {
                    this.state = 4;
                    // Elapsed is cleared once the sequence has finished.
                    this.elapsed = 0.0d;
                    break;
                }
                break;
        }
        return this.state;
    }

    /**
     * @param targets the targets to set
     */
    public void setTargets(Vector targets) {
        // The list passed in is stored as given, and playPhase and update iterate it every frame.
        this.targets = targets;
    }

}
