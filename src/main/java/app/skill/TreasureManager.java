/*
 * Runs dropped-treasure markers driven by native state. update polls that state: 1 spawns a
 * TouchHintEffect marker, 2 reports the reward in the chat log, and 3 stops the first marker; the
 * native state is cleared once it is handled. Every update then advances the markers and drops
 * finished ones. drawWorld and draw render them, handleTouch hit-tests touches, and a new marker
 * spawns only while none is active.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.GameConfig;
import app.field.MapManager;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.DrawQueue;
import app.ui.EffectManager;
import geometry.TouchPoint;
import geometry.Vector3;
import audio.SePlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class TreasureManager
{
    private static final TreasureManager instance = new TreasureManager();
    private final ArrayList<TouchHintEffect> treasures = new ArrayList<>();

    private TreasureManager() {}

    public static TreasureManager getInstance() {
        return instance;
    }

    /**
     * Same as clear: drops every marker without calling stop on it.
     */
    public void reset() {
        treasures.clear();
    }

    /**
     * In render mode 1, markers are queued on DrawQueue; otherwise their sprites are drawn now.
     */
    public void renderTreasures() {
        Iterator iterator = this.treasures.iterator();

        while (iterator.hasNext()) {
            TouchHintEffect treasure = (TouchHintEffect) iterator.next();
            if (GameConfig.renderMode == 1) {
                DrawQueue.getInstance().draw(treasure);
            } else {
                treasure.drawSprites();
            }
        }

    }

    /**
     * Draws each marker's touch text; this is the pass that draw() runs.
     */
    public void advanceTreasures() {
        Iterator iterator = this.treasures.iterator();

        while (iterator.hasNext()) {
            ((TouchHintEffect) iterator.next()).drawTouchText();
        }

    }

    public int getTreasureCount() {
        return this.treasures.size();
    }

    /**
     * Null when no marker exists.
     */
    public Vector3 getFirstPosition() {
        return this.treasures.size() > 0 ? ((TouchHintEffect) this.treasures.get(0)).getPosition() : null;
    }

    public void clear() {
        this.treasures.clear();
    }

    /**
     * True at the first marker whose onTouch returns nonzero; the markers after it aren't checked.
     */
    public boolean hitsTreasure(TouchPoint touchPoint) {
        Iterator iterator = this.treasures.iterator();

        while (iterator.hasNext()) {
            if (((TouchHintEffect) iterator.next()).onTouch(touchPoint.x, touchPoint.y) != 0.0F) {
                return true;
            }
        }

        return false;
    }

    /**
     * result[0] is an item code and result[1] a buff id, with 0 meaning no buff. The code splits
     * into two parts for loadDBMonster, so 1234 gives 34 and 12. The name is cut at its first '#'
     * before being formatted into the chat line. Sound 42 always plays, and a buff also plays
     * effect 7003 at the player at scale 0.4.
     */
    private void showTreasureResult() {
        int[] result = NativeConnection.getTreasureRes();
        int itemCode = result[0];
        int buffId = result[1];
        SePlayer.getInstance().enqueue(42, 0);
        if (buffId != 0) {
            Vector3 scale = new Vector3(0.4F, 0.4F, 0.4F);
            EffectManager.getInstance().addSimpleEffect(7003, PlayerActor.getInstance2().getPosition(), scale);
        }

        String[] nameParts = NativeConnection.loadDBMonster(itemCode % 100, itemCode / 100).name.split("#");
        String message = String.format(ISFramework.getString("monster_treasure_get"), nameParts[0]);
        ChatLogView.getInstance().addMessage(11, 0, message);
        if (buffId != 0) {
            // Buff 9907 gets its own timed line; any other buff gets the generic line, formatted
            // with 1.
            if (buffId == 9907) {
                ChatLogView.getInstance().addTimedEntry(11, 0, ISFramework.getString("buff_HPMP_max"), null, 500);
            } else {
                String buffMessage = String.format(ISFramework.getString("buff_x_minit_pwup"), Integer.valueOf(1));
                ChatLogView.getInstance().addTimedEntry(11, 0, buffMessage, null, 500);
            }

            // With the scene ready, buffs 9901 to 9906 each add a fixed extra line on channel 8;
            // other ids add none here.
            if (PlayerActor.getInstance2().isSceneReady()) {
                switch (buffId) {
                    case 9901:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u653b\u6483\u529bUP ] ");
                        break;
                    case 9902:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u9632\u5fa1\u529bUP ] ");
                        break;
                    case 9903:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u81ea\u7136\u56de\u5fa9 ] ");
                        break;
                    case 9904:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u7d4c\u9a13\u5024UP ] ");
                        break;
                    case 9905:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u72c2\u6226\u58eb\u5316 ] ");
                        break;
                    case 9906:
                        ChatLogView.getInstance().addMessage(8, 0, "debug: \u843d\u3057\u7269\u3000\u30d0\u30d5 [\u7121\u9650\u5965\u7fa9 ] ");
                        break;
                    default:
                        break;
                }
            }
        }

        // These extra lines cover 9907 and the no-buff case.
        if (PlayerActor.getInstance2().isSceneReady()) {
            if (buffId == 9907) {
                ChatLogView.getInstance().addMessage(8, 0, "\u843d\u3057\u7269\u3000 \u5168\u3066\u56de\u5fa9");
            }

            if (buffId == 0) {
                ChatLogView.getInstance().addMessage(8, 0, "\u843d\u3057\u7269\u3000 \u30a2\u30a4\u30c6\u30e0\u3067\u3057\u305f");
            }
        }

    }

    /**
     * Runs only when no marker is active. The native position is divided by 256 in integer math
     * before the float cast, so the fraction is lost: 1000 gives 3.0. If the low byte of the map
     * height there is 0 or 1, the marker goes to the player's x and z instead. y always comes from
     * the surface height.
     */
    private void spawnTreasure() {
        if (this.canSpawnTreasure()) {
            int[] treasurePos = NativeConnection.getTreasurePos();
            float x = (float) (treasurePos[0] / 256);
            float z = (float) (treasurePos[1] / 256);
            Vector3 position = new Vector3();
            if ((MapManager.getInstance().getHeightAt(x, z) & 255) > 1) {
                position.x = x;
                position.y = MapManager.getInstance().getSurfaceHeight(x, z);
                position.z = z;
            } else {
                x = PlayerActor.getInstance2().getPosition().x;
                z = PlayerActor.getInstance2().getPosition().z;
                position.x = x;
                position.y = MapManager.getInstance().getSurfaceHeight(x, z);
                position.z = z;
            }

            TouchHintEffect treasure = new TouchHintEffect();
            treasure.start(2, position);
            this.treasures.add(treasure);
        }
    }

    /**
     * State 3 is cleared only when a marker exists, so with none it stays set and is seen again on
     * the next call.
     */
    public void processNativeTreasureState() {
        switch (NativeConnection.getTreasureState()) {
            case 1:
                this.spawnTreasure();
                NativeConnection.getTreasureStateReset();
                break;
            case 2:
                this.showTreasureResult();
                NativeConnection.getTreasureStateReset();
                break;
            case 3:
                if (this.treasures.size() > 0) {
                    ((TouchHintEffect) this.treasures.get(0)).stop();
                    NativeConnection.getTreasureStateReset();
                }
                break;
            default:
                break;
        }

        int size = this.treasures.size();
        int i = 0;
        while (i < size) {
            TouchHintEffect treasure = (TouchHintEffect) this.treasures.get(i);
            i++;
            // A marker is removed in the same pass in which update leaves it inactive.
            treasure.update();
            if (!treasure.isActive()) {
                this.treasures.remove(treasure);
            }
        }

    }

    /**
     * Inactive markers still in the list don't count, so a finished marker never blocks a new one.
     */
    public boolean canSpawnTreasure() {
        int activeCount = 0;
        Iterator iterator = this.treasures.iterator();

        while (iterator.hasNext()) {
            if (((TouchHintEffect) iterator.next()).isActive()) {
                ++activeCount;
            }
        }

        return activeCount < 1;
    }

    // The game scene drives the markers under these names.
    public void init() {
        reset();
    }

    public boolean handleTouch(TouchPoint touchPoint) {
        return hitsTreasure(touchPoint);
    }

    public void update() {
        processNativeTreasureState();
    }

    public void drawWorld() {
        renderTreasures();
    }

    public void draw() {
        advanceTreasures();
    }
}
