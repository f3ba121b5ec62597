/*
 * Runs the sign-in from a freshly built activity against the HTTP server that start() opens and
 * stopServer() closes for each test. dialog() names the dialog on top by its class and alert()
 * reads its message. The tests press buttons by their message keys, type into the fields in order
 * and step frames between steps. register() is the shared path from the rules to a registered
 * account back at the start menu, and the login tests continue from there.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import app.config2.FileSizeTable;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.HttpStandIn;
import standin.Surface;

/**
 * The sign-in in AuthScene, from the start, on the account dialogs as the program opens them and
 * the sign-in server stand-in: the rules and the start menu, registering, logging in, the password
 * reset, the mail update and logging out; then TitleScreen's checks on the web API stand-in, the
 * course check (nothing bought: free) and the resource check in TitleScene, to the server select.
 */
@RunWith(standin.PhoneRunner.class)
public class SignInTest {
    @Before
    public void start() {
        HttpStandIn.start();
        // Mounted storage lets the storage check hand on to the sign-in, as StorageCheckSceneTest
        // shows; without it the error screen would stay.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(ISFramework.class).setup();
        Surface.open();
        // Five frames bring up the first dialog that the tests read.
        Surface.frames(5);
    }

    @After
    public void stopServer() {
        HttpStandIn.stop();
    }

    private static String dialog() {
        // Compared by simple class name, such as RuleDialog or StartMenuDialog.
        return Surface.dialog().getClass().getSimpleName();
    }

    @Test
    public void aFirstStartShowsTheRulesWhichOpenTheStartMenuOnceAgreed() {
        assertEquals("RuleDialog", dialog());
        Surface.button("MSG_RULE");
        assertEquals("WebDialog", dialog());
        assertEquals("http://account.example/other/en", Surface.view(WebView.class).getUrl());
        // The back key closes the rules page. MSG_DOUISHINAI then keeps RuleDialog on top, and
        // only MSG_DOUI leads on to the start menu.
        Surface.key(KeyEvent.KEYCODE_BACK);
        Surface.button("MSG_DOUISHINAI");
        assertEquals("RuleDialog", dialog());
        Surface.button("MSG_DOUI");
        assertEquals("StartMenuDialog", dialog());
        // Agreeing stores a nonzero agree_time in the GalneniaAccount preferences; 0 is the
        // default read back when it is missing.
        assertNotEquals(0, ISFramework.getActivity().getSharedPreferences("GalneniaAccount", Context.MODE_PRIVATE).getLong("agree_time", 0));
    }

    /** Agrees to the rules and registers the mail, back to the start menu. */
    private static void register(String mail) {
        Surface.button("MSG_DOUI");
        Surface.button("MSG_REGIST");
        // The mail, the password and its repeat, in field order; the two passwords match.
        Surface.type(mail, "pass1234", "pass1234");
        Surface.button("MSG_REGIST");
        assertEquals("ConfirmMailDialog", dialog());
        Surface.button("OK");
        assertEquals("StartMenuDialog", dialog());
    }

    private static String alert() {
        // The message TextView of the dialog on top, found by the platform id
        // android.R.id.message.
        return ((TextView) Surface.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aRegisteredAccountLogsInAfterAnEmptyFieldAndAWrongPasswordAreRefused() {
        register("me@player.example");
        Surface.button("MSG_LOGIN");
        // The first MSG_LOGIN opens the login dialog; the second submits it with empty fields,
        // which gives MSG_ERROR_015.
        Surface.button("MSG_LOGIN");
        assertEquals("MSG_ERROR_015", alert());
        Surface.button("OK");
        Surface.type("me@player.example", "wrong");
        Surface.button("MSG_LOGIN");
        assertEquals("MSG_ERROR_012", alert());
        Surface.button("OK");
        Surface.type("me@player.example", "pass1234");
        Surface.button("MSG_LOGIN");
        assertEquals("MSG_LOGIN_SUCCESS", alert());
        Surface.button("OK");
        Surface.frames(5);
        assertEquals(TitleScreen.class, SceneManager.getInstance().getCurrentScene().getClass());
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
        // A successful login writes the mail as both AID and GID and sets ISFramework.accountId;
        // IID gets a nonempty value.
        assertEquals("me@player.example", prefs.getString("AID", ""));
        assertEquals("me@player.example", prefs.getString("GID", ""));
        assertEquals("me@player.example", ISFramework.accountId);
        assertNotEquals("", prefs.getString("IID", ""));
    }

    @Test
    public void aPasswordResetEndsAtTheLoginWhoseLogoutComesBackToTheStartMenu() {
        register("reset@player.example");
        Surface.button("MSG_LOGIN");
        Surface.button("MSG_UPDATE_ACCOUNT");
        Surface.button("MSG_UPDATE_PASSWORD");
        Surface.type("reset@player.example");
        Surface.button("MSG_SEND");
        assertEquals("MSG_RESET_CONFIRM", alert());
        Surface.button("OK");
        assertEquals("LoginDialog", dialog());
        // From the login dialog, logout goes back to StartMenuDialog; after logging out, the mail
        // update is answered with MSG_ERROR_025.
        Surface.button("MSG_LOGOUT");
        assertEquals("StartMenuDialog", dialog());
        Surface.button("MSG_LOGIN");
        Surface.button("MSG_UPDATE_ACCOUNT");
        Surface.button("MSG_UPDATE_MAIL");
        assertEquals("MSG_ERROR_025", alert());
    }

    @Test
    public void aSignedInStartPassesTheTitleChecksAndTheResourceCheckToTheServerSelect() {
        register("title@player.example");
        Surface.button("MSG_LOGIN");
        Surface.type("title@player.example", "pass1234");
        Surface.button("MSG_LOGIN");
        Surface.button("OK");
        Surface.frames(30);
        assertEquals(TitleScreen.class, SceneManager.getInstance().getCurrentScene().getClass());
        // The first check's button moves to TitleScene, where FileSizeTable reports a version code
        // of 110000.
        Surface.tap("/ui/first_check.dat", "button_hit2");
        Surface.frames(100);
        assertEquals(TitleScene.class, SceneManager.getInstance().getCurrentScene().getClass());
        assertEquals(110000, FileSizeTable.getInstance().getVersionCode());
        // Two presses of the extended dialog's first button, each followed by frames for the
        // resource check to run.
        Surface.tap("dialog_ex.dat", "button0_hit");
        Surface.frames(100);
        Surface.tap("dialog_ex.dat", "button0_hit");
        Surface.frames(200);
        // The title's first button opens ServerSelectScene.
        Surface.tap("/ui/title.dat", "button_hit0");
        Surface.frames(5);
        assertEquals(ServerSelectScene.class, SceneManager.getInstance().getCurrentScene().getClass());
    }
}
