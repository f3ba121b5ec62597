package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.ServerEntry;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Connection;
import standin.PhoneRun;
import standin.PhoneRunner;
import standin.World;

/**
 * From a server of the list to the field: the game server authenticates, the character list shows
 * the world's characters, a second tap on one enters GameScene with its status and skills, the
 * start area is entered, and a dropped connection goes down the connection-lost path.
 */
@RunWith(PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class LoginToFieldTest {
    @Test
    public void aServerOfTheListLeadsToTheFieldAndADropCutsIt() throws Exception {
        World.reset();
        Connection.reset();
        System.setIn(new ByteArrayInputStream("quit\n".getBytes()));
        new PhoneRun().play();

        Vector<ServerEntry> servers = NativeConnection.getServerEntries();
        assertEquals(1, servers.size());
        ServerEntry server = servers.get(0);
        // What ServerSelectScene sends for a tapped server.
        NativeConnection.startConnectServer(server.domain, server.port, 1);
        NativeConnection.serverEnviromentValue();
        NativeConnection.startAuthentication("", "");
        SceneManager.getInstance().setScene(new CharacterSelectScene(server.name));
        steps(5);
        for (int i = 0; i < 2; i++) {
            MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 640 / 4 + 5, 0);
            SceneManager.getInstance().onTouch(up);
            steps(2);
        }
        steps(5);

        assertTrue(SceneManager.getInstance().isScene(GameScene.class));
        assertEquals(1001, PlayerActor.getInstance2().getAvatarUuid());
        assertEquals(120, PlayerActor.getInstance2().getMp());
        assertEquals(2, BattleState.getInstance().getNormalSkills().size());
        steps(10);
        assertEquals(1, app.field.MapManager.getInstance().getAreaId());

        Connection.drop();
        steps(20);
        assertEquals("conect_is_cuted", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** Scene updates, a frame's time apart (the draw is left out). */
    private static void steps(int n) {
        for (int i = 0; i < n; i++) {
            SceneManager.getInstance().update();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneRun.FRAME_MS));
        }
    }
}
