/*
 * Runs ReceiptVerifier.verifyPurchase against a local HttpServer that answers the coin-register
 * path. It checks both the PurchaseResult and what the observer's receipt store keeps. Setup signs
 * the observer in first, and each send sets the server's answer before the synchronous call.
 */
package app.purchase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Amazon receipt sent to the coin server on this machine, and the copy kept for resending. */
@RunWith(RobolectricTestRunner.class)
public class AmazonReceiptTest {
    private HttpServer server;
    /**
     * null answers 503 with no body, and any other value answers 200 with that text. It is read on
     * the server thread, hence volatile.
     */
    private volatile String answer;
    /**
     * Counts every request, retries included.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String baseUrl;
    private AmazonPurchaseObserver observer;

    @Before
    public void signInAndStartServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/coinRegisterAmazon", exchange -> {
            requests.incrementAndGet();
            byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, and it is used whenever the
            // body is empty.
            exchange.sendResponseHeaders(answer == null ? 503 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        // A store user id that the store could not give still leaves a receipt store in place.
        final AtomicReference<PurchaseResult> auth = new AtomicReference<PurchaseResult>();
        // The empty braces make an anonymous subclass of the observer.
        observer = new AmazonPurchaseObserver(RuntimeEnvironment.getApplication()) {
        };
        observer.setUserId("amzn-user");
        observer.setAuthCallback(new AmazonPurchaseObserver.AuthCallback() {
            @Override
            public void onAuthResult(PurchaseResult result) {
                auth.set(result);
            }
        });
        // A FAILED response carrying a null user id. The callback comes through the main looper,
        // which is idled every 10 ms for up to 500 rounds, about 5 s, until the callback has
        // arrived.
        observer.onGetUserIdResponse(new GetUserIdResponse("req", GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
        for (int i = 0; i < 500 && auth.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PurchaseResult.ERROR_AUTH_CANT_LOGIN, auth.get());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Every call sends the same receipt, token-1, so two failed sends in one test leave it stored
     * only once.
     */
    private PurchaseResult send(String response) {
        answer = response;
        return ReceiptVerifier.verifyPurchase(observer, baseUrl,
                new ReceiptRecord("CONSUMABLE", 0L, 0L, "coin100", "token-1"));
    }

    @Test
    public void anAcceptedOrInvalidReceiptIsNotKeptForResending() {
        // Top code 00000 with every item 00000 succeeds, a non-00000 item makes the receipt
        // invalid, and 40001 means already entitled. None of these leave the receipt stored.
        assertEquals(PurchaseResult.SUCCESS, send("{\"receipt_result_code\":\"00000\",\"receipt_result\":[{\"result_code\":\"00000\"}]}"));
        assertEquals(0, observer.getReceiptStore().getReceipts().length);
        assertEquals(PurchaseResult.ERROR_PURCHASE_INVALID_RECEIPT,
                send("{\"receipt_result_code\":\"00000\",\"receipt_result\":[{\"result_code\":\"30000\"},{\"result_code\":\"20001\"}]}"));
        assertEquals(0, observer.getReceiptStore().getReceipts().length);
        assertEquals(PurchaseResult.ERROR_PURCHASE_ALREADY_ENTITLED, send("{\"receipt_result_code\":\"40001\"}"));
        assertEquals(0, observer.getReceiptStore().getReceipts().length);
    }

    @Test
    public void aReceiptTheServerCouldNotTakeIsKeptAfterThreeTries() {
        // The 503 is tried three times before NETWORK is returned. The 30001 answer is not
        // retried, so the count only goes to 4.
        assertEquals(PurchaseResult.ERROR_PURCHASE_NETWORK, send(null));
        assertEquals(3, requests.get());
        assertEquals(PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN, send("{\"receipt_result_code\":\"30001\"}"));
        assertEquals(4, requests.get());
        // Both failed sends kept token-1, yet it appears once.
        ReceiptRecord[] kept = observer.getReceiptStore().getReceipts();
        assertEquals(1, kept.length);
        assertEquals("token-1", kept[0].getPurchaseToken());
        assertTrue(observer.hasReceipts());
    }
}
