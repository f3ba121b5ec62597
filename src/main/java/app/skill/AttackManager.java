package app.skill;

import android.util.Log;

import app.config.FrameTimer;
import app.player.PlayerActor;
import geometry.Vector3;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton manager for in-flight monster attacks.
 */
public class AttackManager {
    private static AttackManager instance = new AttackManager();
    private Vector attacks = new Vector();

    AttackManager() {
    }

    /**
     * シングルトンのインスタンスを返す。<br>
     *
     * @return シングルトンインスタンス
     */
    public static AttackManager getInstance() {
        if (instance == null) {
            instance = new AttackManager();
        }
        return instance;
    }

    /**
     * Asks {@link AttackPatternManager} to build a {@link MonsterAttack} and, if one is built,
     * registers it as in-flight.
     *
     * @return {@code true} if the attack was registered
     */
    public boolean addAttack(int id, int targetId, int attackType, byte level, int delay, Vector3 targetPos) {
        MonsterAttack add = AttackPatternManager.getInstance().buildAttack(id, targetId, attackType, level, delay, targetPos);
        if (add != null) {
            attacks.add(add);
            return true;
        }
        // A failed build returns false either way; the failure is logged only once the scene is
        // ready.
        if (PlayerActor.getInstance2().isSceneReady()) {
            Log.i("ExAttack", "攻撃パターン追加失敗");
            return false;
        }
        return false;
    }

    /** Empties the in-flight attack list. */
    public void clearAttacks() {
        attacks.clear();
    }

    /**
     * Animation tick for every in-flight attack.
     */
    public void playAll() {
        Iterator<MonsterAttack> it = attacks.iterator();
        while (it.hasNext()) {
            it.next().playPhase();

        }
    }

    /**
     * Logic update: advance each attack and remove it from the pending list when its
     * state machine reports phase 4 (complete).
     */
    public void updateAttacks() {
        Iterator<MonsterAttack> it = attacks.iterator();
        // One frame delta is read once and shared by every attack updated this frame.
        double frameTime = FrameTimer.getFrameDelta();
        while (it.hasNext()) {
            // Removing through the iterator is what allows finished attacks to leave the Vector
            // while it is being iterated.
            if (it.next().update(frameTime) == 4) {
                it.remove();
            }
        }
    }


    public static AttackManager getInstance2() {
        return getInstance();
    }
}
