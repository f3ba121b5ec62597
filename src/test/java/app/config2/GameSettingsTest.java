/*
 * Serves a given gameSettings text from a local HttpServer, then runs
 * FileSizeTable.loadGameSettings and checks the GameConfig statics it sets. serve points
 * FileSizeTable's private static resourceDomain and resourcePort at the server through reflection.
 * That must happen before loadGameSettings, which reads those fields to build its request. Each
 * test builds the activity first, and stopServer frees the port afterwards.
 */
package app.config2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gameSettings file, fetched from a resource server on this machine, read into GameConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galnenia.iruna_alpha.Native"})
public class GameSettingsTest {
    private HttpServer server;
    // The server's handler thread writes this and the test thread reads it, so volatile makes the
    // write visible once loadGameSettings returns.
    private volatile String requested;

    private void serve(final String gameSettings) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().getPath();
            // The length sent in the headers must be the byte count of the UTF-8 body, not its
            // character count.
            byte[] body = gameSettings.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        setStatic("resourceDomain", "127.0.0.1");
        setStatic("resourcePort", server.getAddress().getPort());
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField finds private fields too, and setAccessible lifts the access check.
        // set(null, ...) targets the static field.
        Field field = FileSizeTable.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void startTheGame() {
        Robolectric.buildActivity(ISFramework.class).create();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void valuesAndPlatformTokensSetTheFlags() throws Exception {
        // These preset values reveal what the loader does: 7 must survive a line it ignores, 5
        // must be reset although its key is absent, and 0 must become 1.
        GameConfig.isChatLogSelectButton = 7;
        GameConfig.isTradeWindowNumberString = 5;
        GameConfig.tipsEnabled = 0;
        // Later lines win: the second isPrologueFlg, 2, is kept. A value naming ANDROID, alone or
        // in an IPHONE|ANDROID list, gives 1, while AMAZON and DEBUG_ONLY give 0. A key with
        // spaces around "=" is not matched, and the comment line and the line without "=" are
        // skipped without error.
        serve("// a comment line\r\n"
                + "isPrologueFlg=0\r\n"
                + "isPrologueFlg=2\r\n"
                + "islandCameraMaxAngle=45\r\n"
                + "isTermMigration=ANDROID\r\n"
                + "isUseFixedPhraseReadEquip=AMAZON\r\n"
                + "isUseChangeApostoriaPageMacro=DEBUG_ONLY\r\n"
                + "isDrawMacroDescription=IPHONE|ANDROID\r\n"
                + "isChatLogSelectButton = 1\r\n"
                + "isDisplayNewDeadTips=1\r\n"
                + "loadEnvEffectCount=2\r\n"
                + "a line without a value\r\n");
        FileSizeTable.loadGameSettings();
        assertTrue(requested, requested.endsWith("/gameSettings"));
        assertEquals(2, GameConfig.prologueEnabled);
        assertEquals(45, GameConfig.maxAngle);
        assertEquals(1, GameConfig.migrationEnabled);
        assertEquals(0, GameConfig.readEquipEnabled);
        assertEquals(0, GameConfig.apostoriaEnabled);
        assertEquals(1, GameConfig.isDrawMacroDescription);
        assertEquals(7, GameConfig.isChatLogSelectButton);
        assertEquals(0, GameConfig.isTradeWindowNumberString);
        assertEquals(1, GameConfig.tipsEnabled);
        // loadEnvEffectCount=2 adds env_effect/env_effect_1.zip to the required archives.
        assertTrue(java.util.Arrays.asList(FileSizeTable.getRequiredArchiveList()).contains("env_effect/env_effect_1.zip"));
    }

    @Test
    public void chatEventsAreCommaSeparatedAndLowerCasedAndBuffGroupsKeepFileOrder() throws Exception {
        // Each comma item becomes its own one-element String[]. Groups keep file order, so BuffB,
        // with "z", is group 0 and BuffA is group 1.
        serve("chatEvent=Happy,NEW\nchatEventBuffB=z\nchatEventBuffA=x,y\n");
        FileSizeTable.loadGameSettings();
        assertEquals(2, GameConfig.chatEventWords.size());
        assertArrayEquals(new String[] {"happy"}, GameConfig.chatEventWords.get(0));
        assertArrayEquals(new String[] {"new"}, GameConfig.chatEventWords.get(1));
        assertEquals(2, GameConfig.chatEventGroups.size());
        // Raw Vector casts, since the groups' element type isn't fixed here.
        assertEquals(1, ((Vector) GameConfig.chatEventGroups.get(0)).size());
        assertArrayEquals(new String[] {"y"}, (String[]) ((Vector) GameConfig.chatEventGroups.get(1)).get(1));
    }
}
