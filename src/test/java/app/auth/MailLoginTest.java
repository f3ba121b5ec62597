/*
 * Runs AuthManager's mail login against a local HttpServer, which records each posted body and
 * answers with the JSON set in answer. Before each test, the server starts on a free port,
 * AuthManager is initialised with a Robolectric activity, and its integration URL is pointed at
 * that port; after each test the server stops. Each test sets answer, calls loginAccount, and
 * checks the returned AccountResult, the posted form body, the token and the saved credentials.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mail sign-in through AuthManager against an integration server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MailLoginTest {
    /**
     * The master block that every answer embeds: a successful master sign-in carrying its own
     * token M1.
     */
    private static final String MASTER = "\"status\":true,\"master\":{\"status\":true,\"token\":\"M1\",\"remaining_time\":100}";
    private HttpServer server;
    /**
     * volatile because the handler runs on the server's thread while the test reads and writes
     * these fields on its own thread.
     */
    private volatile String answer;
    private volatile String posted;
    private final AuthManager auth = AuthManager.getInstance();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            // The \A delimiter makes next() return the whole request body as one token.
            posted = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // A null answer becomes status 500 with no body; -1 tells HttpServer that the response
            // has no body.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.agent", "test-agent");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        auth.initialize(activity, null, "en", "http://127.0.0.1/", "img/");
        // Set after initialize, because the port is only known once the server has started.
        auth.config.selectedIntegrationUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void anAndroidLoginSignsInWithItsPlatformTokenAndKeepsTheMail() {
        // The android block carries the platform token P1 with its own remaining time.
        answer = "{" + MASTER + ",\"ban\":false,\"android\":{\"status\":true,\"token\":\"P1\",\"remaining_time\":5}}";
        // Saving is switched on so the last two asserts can see the stored mail and password.
        auth.setSaveEnabled(true);
        assertEquals(AccountResult.SUCCESS, auth.loginAccount("a@b.example", "pw", true));
        // The body is form-encoded, so the @ of the mail is posted as %40.
        assertTrue(posted, posted.startsWith("account=a%40b.example&password=pw&auth_type_code=mail"));
        // The platform token becomes the auth token, not the master token M1.
        assertEquals("P1", auth.getAuthToken());
        assertEquals("a@b.example", auth.getAccountId());
        assertEquals("a@b.example", auth.getSavedMailAddress());
        assertEquals("pw", auth.getSavedPassword());
    }

    @Test
    public void aMailAddressWithAPlusKeepsItInTheLoginBody() {
        answer = "{" + MASTER + ",\"ban\":true}";
        auth.loginAccount("a+b@b.example", "pw", true);
        // A + must be posted as %2B; left raw, form decoding would turn it into a space.
        assertTrue(posted, posted.startsWith("account=a%2Bb%40b.example&password=pw&"));
    }

    @Test
    public void aMailLoginWithoutAnEnabledAndroidPlatformIsRefused() {
        // Another platform's block is enabled, but android's status is false, so the login is
        // refused and nothing is stored.
        answer = "{" + MASTER + ",\"ban\":false,\"android\":{\"status\":false},\"ios\":{\"status\":true,\"token\":\"I\",\"remaining_time\":5}}";
        assertEquals(AccountResult.ERROR_CANNOT_OTHERLOGIN, auth.loginAccount("a@b.example", "pw", true));
        assertEquals("", auth.getAuthToken());
        assertEquals("", auth.getSavedMailAddress());
    }

    @Test
    public void theServersRefusalsComeBackAsTheirOwnResults() {
        // ban true decides the result even though the master sign-in succeeded.
        answer = "{" + MASTER + ",\"ban\":true}";
        assertEquals(AccountResult.ERROR_BAN, auth.loginAccount("a@b.example", "pw", true));
        // A master status of false maps to ERROR_NOACCOUNT.
        answer = "{\"status\":true,\"ban\":false,\"master\":{\"status\":false}}";
        assertEquals(AccountResult.ERROR_NOACCOUNT, auth.loginAccount("a@b.example", "pw", true));
        // With no answer the server replies 500, which maps to ERROR_NETWORK.
        answer = null;
        assertEquals(AccountResult.ERROR_NETWORK, auth.loginAccount("a@b.example", "pw", true));
    }

    @Test
    public void anAddressWithoutAtIsRefusedBeforeAnyRequest() {
        // The address is checked before any request: without an @ nothing is sent, so posted stays
        // null.
        assertEquals(AccountResult.ERROR_MAILADRESS, auth.loginAccount("nobody", "pw", true));
        assertNull(posted);
    }
}
