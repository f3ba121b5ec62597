/*
 * Runs ReceiptVerifier against a loopback HTTP server that records the posted body and replies
 * with a canned answer. Each test sets the answer, verifies one fixed Purchase, and checks the
 * returned boolean, the result array and the exact body sent. Every test gets a fresh server on a
 * fresh port.
 */
package billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coin server's verdict on a Play receipt, from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptVerifierTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads answer and writes posted, while the test
     * thread does the reverse.
     */
    private volatile String answer;
    private volatile String posted;
    private String url;
    private final Purchase purchase = new Purchase(Collections.singletonList("coin100"), "order-1",
            "{\"orderId\":\"order-1\"}", "sig+/=", 1, "token-1", "acc");

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the URL below reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            posted = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/coinRegisterV3";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private boolean verify(String response, int[] result) {
        answer = response;
        ReceiptVerifier verifier = new ReceiptVerifier();
        verifier.setCredentials("android", "google", "id-1", "tok-1");
        return verifier.verify(url, purchase, result);
    }

    @Test
    public void anAcceptedReceiptPassesWithItsCodes() {
        int[] result = new int[3];
        assertTrue(verify("{\"receipt_result_code\":0,\"receipt_result\":[{\"result_code\":0}]}", result));
        // result[2] takes the receipt's result_code: 0 here, and 20002 in the refusal test.
        assertArrayEquals(new int[] {1, 0, 0}, result);
        // The fields go in a fixed order. Only the signature is percent-encoded (+, / and = become
        // %2B, %2F and %3D), while receipt_data is posted as raw JSON.
        assertEquals("platform_code=android&distribution_code=google&galnenia_id=id-1&galnenia_token=tok-1"
                + "&signature=sig%2B%2F%3D&receipt_data={\"orderId\":\"order-1\"}", posted);
    }

    @Test
    public void refusedOrUnreadableAnswersFailTheReceipt() {
        int[] result = new int[3];
        assertFalse(verify("{\"receipt_result_code\":0,\"receipt_result\":[{\"result_code\":20002}]}", result));
        assertArrayEquals(new int[] {1, 0, 20002}, result);
        // A non-zero code at either level, or a body that is not JSON, gives false.
        assertFalse(verify("{\"receipt_result_code\":0,\"receipt_result\":[{\"result_code\":10001}]}", new int[3]));
        assertFalse(verify("{\"receipt_result_code\":10001}", new int[3]));
        assertFalse(verify("maintenance", new int[3]));
        // A null purchase gives false even from a verifier that has no credentials set.
        assertFalse(new ReceiptVerifier().verify(url, null, new int[3]));
    }
}
