/*
 * Walks the scenes from server select into the field, with the native connection calls answered by
 * NativeCalls handlers installed in start. A static login state is moved by each served request
 * and read back through getLoginState and isConnected, so the order of the requests decides what
 * the scenes do next. Each request also logs itself in sent, which the tests compare. start resets
 * the SceneManager singleton, rebuilds the activity and installs the answers, and forgetTheAnswers
 * drops them. Tests run in name order and reach their starting scene through pickTheServer or
 * enterTheField.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.GameSurfaceView;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Listing;
import standin.NativeCalls;
import standin.ShadowNativeUImanager;
import standin.Surface;

/**
 * From the server select into the field: the server list, the login with its maintenance answer,
 * the character list, the field at the server's area with the character's status and
 * skills, a dropped connection and the reconnect when the app comes back. The server's answers
 * are served here, one login state at a time.
 */
@RunWith(standin.PhoneRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the text checks before the field's text
public class ServerToFieldTest {
    /**
     * Layout path used both for scaling the viewport and for the taps on its hit areas.
     */
    private static final String SELECT = "/ui/server_select.dat";
    /**
     * Returned by getLoginState; isConnected reports true for any value but 0.
     */
    private static int login;
    /**
     * State that customerLoginRequest moves login to; start sets 3, and a test may change it
     * before the login.
     */
    private static int loginAnswer;
    /**
     * Static so the served lambdas can append to it; holds the requests in the order the scenes
     * made them.
     */
    private static final List<String> sent = new ArrayList<>();
    /**
     * Kept so a test can drive the same activity through pause, stop and resume.
     */
    private ActivityController<ISFramework> phone;
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives every media source a 60000 ms duration and no preparation delay, so a player given
        // any source can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A new program: no scene, fade or sign-in left over from an earlier test.
        java.lang.reflect.Field manager = SceneManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // The target is null because instance is a static field.
        manager.set(null, null);
        phone = Robolectric.buildActivity(ISFramework.class).setup();
        Surface.open();
        // The login server's row of LoginServerSettings.dat, as the settings download leaves it.
        java.lang.reflect.Field ips = FileSizeTable.class.getDeclaredField("releaseServerIps"), ports = FileSizeTable.class.getDeclaredField("priorityTable");
        ips.setAccessible(true);
        ports.setAccessible(true);
        ips.set(null, new String[] {"127.0.0.1", null, null});
        ports.set(null, new int[] {29358, 0, 0});
        login = 0;
        loginAnswer = 3;
        sent.clear();
        NativeConnection.getLoginState(); // installs the stand-ins' answers; these go over them
        NativeCalls.serve("NativeConnection.getLoginState", a -> login);
        NativeCalls.serve("NativeConnection.isConnected", a -> login != 0);
        // Each connect logs host:port and its third argument and sets state 1; job1 expects the
        // login server with 0, then the world's port 29400 with 1.
        serve("startConnectServer", 1, a -> "connect " + a[0] + ":" + a[1] + " " + a[2]);
        serve("serverList", 0, a -> "serverList");
        serve("serverEnviromentValue", 2, a -> "environment");
        serve("customerLoginRequest", -1, a -> "customerLogin");
        serve("closeConnectServer", 0, a -> "close");
        serve("characterSelectRequest", 7, a -> "select " + a[0]);
        NativeCalls.serve("NativeConnection.getServerList", a -> bytes(1, (short) 1, "world1", "127.0.0.1", (short) 29400, (short) 12, (short) 0));
        // No characters until login reaches 3, which enterTheField sets; then one character, 1001
        // named Alma.
        NativeCalls.serve("NativeConnection.getAvatarCatalog", a -> login < 3 ? null
                : bytes(1, 1, 1001, "Alma", 0, 0, 0, 0, (short) 1, (short) 1, (short) 1, (short) 2, (short) 12));
        NativeCalls.serve("NativeConnection.getAvatarUUID", a -> 1001);
        NativeCalls.serve("NativeConnection.clientDataBinChecknet", a -> 1);
        NativeCalls.serve("NativeConnection.getWarpArea", a -> new int[] {1200, 0, 0});
        // Hands back the area it is given, so the map id stays 1200.
        NativeCalls.serve("NativeConnection.resolveWarpArea", a -> a[0]);
        // Logging "position" lets job3 check that the position was asked for.
        NativeCalls.serve("NativeConnection.getWarpPosition", a -> {
            sent.add("position");
            return bytes(12, 0, 34);
        });
        NativeCalls.serve("NativeConnection.getChatInfo", a -> new byte[4]);
        NativeCalls.serve("NativeConnection.getFortuneState", a -> -1);
        // The resource check finds the files current; the downloaded files hold an empty bgm index.
        NativeCalls.serve("NativeConnection.checkResourceVersion", a -> 0);
        NativeCalls.serve("NativeConnection.checkHttpState", a -> 0);
        NativeCalls.serve("NativeConnection.XORConversion", a -> a[0]);
        File bgm = new File(files.getRoot(), "bgm");
        bgm.mkdirs();
        // index.bin holds bytes(0), a single int written as four zero bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bgm, "index.zip")))) {
            zip.putNextEntry(new ZipEntry("index.bin"));
            zip.write(bytes(0));
        }
        NativeUnzip.setRootPath(files.getRoot().getPath());
    }

    @After
    public void forgetTheAnswers() {
        // Drops every answer, so the next start installs a fresh set over a clean table.
        NativeCalls.clear();
    }

    /** A request that lists itself and moves the login state (-1: to loginAnswer). */
    private static void serve(String name, int state, NativeCalls.Answer line) {
        // The native call always gets null back; its effect is only the line added to sent and the
        // new login state.
        NativeCalls.serve("NativeConnection." + name, a -> {
            sent.add((String) line.answer(a));
            // For example, customerLoginRequest with loginAnswer 6 leaves login at 6.
            login = state < 0 ? loginAnswer : state;
            return null;
        });
    }

    /**
     * Packs values big-endian through DataOutputStream: a Short takes 2 bytes, an Integer 4, and
     * anything else is cast to String and written as an int length followed by its UTF-8 bytes, so
     * "Alma" becomes 4 then four bytes. Any other type fails the cast.
     */
    private static byte[] bytes(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            for (Object value : values) {
                if (value instanceof Short) {
                    data.writeShort((Short) value);
                } else if (value instanceof Integer) {
                    data.writeInt((Integer) value);
                } else {
                    byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
                    data.writeInt(text.length);
                    data.write(text);
                }
            }
        } catch (IOException e) {
            // Writes go to memory, so this is not expected to happen; it is wrapped only because
            // DataOutputStream declares IOException.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void touch(int x, int y) {
        // Down then up, each followed by 2 frames, so one touch advances 4 frames.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
            GameSurfaceView.instance.onTouchEvent(event);
            // Returns the event to the pool once the view has handled it.
            event.recycle();
            Surface.frames(2);
        }
    }

    private static boolean shows(String text) {
        // Listing keeps each text with a leading quote, so the match is on the quote followed by
        // the prefix.
        return Listing.texts().values().stream().anyMatch(t -> t.startsWith("\"" + text));
    }

    /** Opens the server list and taps its one row (the stand-in's viewport is widened to hold it). */
    private static void pickTheServer() {
        SceneManager.getInstance().setScene(new ServerSelectScene(1));
        // Ten frames let the scene draw its list before the name is looked for.
        Surface.frames(10);
        assertTrue(shows("world1"));
        // Comes before the rect is read, so the tap position uses the widened viewport.
        NativeUImanager.changeScale(SELECT, "viewport", 4, 4);
        int[] view = ShadowNativeUImanager.rect(SELECT, "viewport"), row = ShadowNativeUImanager.rect("/ui/server_button.dat", "button_hit");
        // Aims 5 px inside the row's top-left corner, with the row's rect offset by the
        // viewport's.
        touch(view[0] + row[0] + 5, view[1] + row[1] + 5);
        Surface.frames(5);
    }

    private static void enterTheField() {
        // Set before the scene opens, so getAvatarCatalog already returns Alma.
        login = 3;
        CharacterSelectScene.resetSelection();
        SceneManager.getInstance().setScene(new CharacterSelectScene("world1"));
        Surface.frames(5);
        // The first row's height: with a 480 px screen, 480 / 4 + 5 = 125.
        int row = GlTextRenderer.getScreenHeight() / 4 + 5;
        touch(100, row);
        touch(100, row);
        Surface.frames(30);
    }

    @Test
    public void job1AServerPickedConnectsAndItsMaintenanceShowsThenBackLeadsToTheTitle() {
        loginAnswer = 6; // CONNECTION_SERVER_STOP
        pickTheServer();

        // The trace of states: connect 1, serverList 0, connect 1, environment 2, customerLogin to
        // loginAnswer, close 0.
        assertEquals("[connect 127.0.0.1:29358 0, serverList, connect 127.0.0.1:29400 1, environment, customerLogin, close]", sent.toString());
        assertEquals(1, ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("SELECT_SERVER", -1));
        assertTrue(shows("channel_scene_server_mente"));
        Surface.frames(130); // touches wait 4 s after a connect
        Surface.tap(SELECT, "left_hit0"); // closes the message
        // The second tap on the same hit leaves the server select.
        Surface.tap(SELECT, "left_hit0");
        assertTrue(SceneManager.getInstance().isScene(TitleScene.class));
    }

    @Test
    public void job2TheLoginPassesTheResourceCheckToTheCharacterListWhichFadesIn() {
        // Scheduled before the pick, so the check runs once the login has passed.
        FileSizeTable.getInstance().scheduleDbCheck();
        pickTheServer();
        Surface.frames(150); // the fade to black, then the resource check

        assertEquals(2, FileSizeTable.asyncStatus);
        assertTrue(SceneManager.getInstance().isScene(CharacterSelectScene.class));
        assertTrue(shows("Alma"));
        // Ninety more frames let the fade-in finish.
        Surface.frames(90);
        assertTrue(ScreenFade.isMinReached());
    }

    @Test
    public void job3TwoTapsOnACharacterEnterTheFieldAtTheServersAreaAndPosition() {
        enterTheField();

        // 1001 is the id getAvatarUUID answers.
        assertTrue(sent.contains("select 1001"));
        assertTrue(SceneManager.getInstance().isScene(GameScene.class));
        assertEquals(1200, MapManager.getInstance().getMapId());
        assertTrue(sent.contains("position"));
        // The status and skills of the world's character (the stand-in's answers).
        assertEquals(120, PlayerActor.getInstance2().getMp());
        assertEquals(2, BattleState.getInstance().getNormalSkills().size());
        int frames = SceneManager.getInstance().getCurrentScene().elapsed;
        Surface.frames(30);
        // elapsed grows by one per frame, so 30 frames give exactly +30 while the scene is
        // running.
        assertEquals(frames + 30, SceneManager.getInstance().getCurrentScene().elapsed);
    }

    @Test
    public void job5ADroppedConnectionShowsTheNoticeThenTheTitle() {
        enterTheField();
        login = 14; // CONNECTION_DISCONNECT
        // Twenty frames give the scene time to see the new state and raise the dialog.
        Surface.frames(20);

        assertEquals("conect_is_cuted", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Surface.button("OK");
        Surface.frames(5);
        assertTrue(SceneManager.getInstance().isScene(TitleScene.class));
    }

    @Test
    public void job6BackFromTheBackgroundTheFieldLogsInAgainWithTheCharacterId() {
        enterTheField();
        // Cleared so only the requests made after the return are counted.
        sent.clear();
        // The full background and foreground cycle of the same activity.
        phone.pause().stop().restart().start().resume();
        Surface.frames(30);

        // The log is passed as the message, so a failure shows what was sent instead.
        assertTrue(sent.toString(), sent.contains("select 1001"));
        assertTrue(SceneManager.getInstance().isScene(GameScene.class));
    }
}
