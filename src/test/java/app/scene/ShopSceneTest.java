/*
 * Drives ShopScene and the screens that lead to it. Each test resets SceneManager, starts PhoneRun
 * and writes the account ids AID and IID into the IRUNA_ALPHA preferences. It then opens the shop
 * and works on the WebView that lastWebView finds in the root layout. follow and shownUrl act on
 * that top page, and signedIn answers the sign-in that the scene asks for again, so a scene must
 * be set first. The purchase tests fill the store held by c_2 before BillingManager.initialize2
 * reads it, and emptyTheStore clears it after each test, since it outlives the test.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.auth.AuthManager;
import app.ui2.NewsPanel;

import billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Listing;
import standin.PhoneRun;
import standin.Surface;

/**
 * The web shop: its page and buttons, the news link and the title menu's inquiry to it, and buying
 * in it with the store stand-in.
 */
@RunWith(standin.PhoneRunner.class)
public class ShopSceneTest {
    /**
     * Product id of the one-time coin item; the tests put it both in store listings and in payment
     * links, so both must use this one value.
     */
    private static final String COINS = "com.galnenia.iruna_en_coin85";
    /**
     * Product id of the subscription, listed in the store with the type subs.
     */
    private static final String SUBSCRIPTION = "com.galnenia.iruna_en_bronze1";
    private PhoneRun phone;

    @Before
    public void start() {
        // SceneManager is a singleton, so a scene or pending change left by the previous test is
        // cleared before the phone starts.
        SceneManager.getInstance().reset();
        phone = PhoneRun.start();
        // commit writes synchronously, so both ids are stored before any scene builds the shop URL
        // from them (the a=aid7&s=iid9 checked in the first test).
        ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
                .putString("AID", "aid7").putString("IID", "iid9").commit();
    }

    @After
    public void emptyTheStore() {
        // The store set by setTestStore is static state, so emptying it keeps one test's products
        // and purchases out of the next.
        c_2.setTestStore(Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Walks the view tree depth first and keeps the last WebView it meets, so a page added later
     * wins. For example, a root whose first child is WebView A and whose second child is a group
     * holding WebView B returns B. Returns null when the tree holds none, which the startGame
     * check relies on.
     */
    private static WebView lastWebView(View view) {
        WebView found = null;
        if (view instanceof WebView) found = (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView inner = lastWebView(((ViewGroup) view).getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Follows a link of the page on top, as a tap on it would. */
    private WebView follow(String url) {
        WebView page = lastWebView(ISFramework.getRootLayout());
        // The client must claim the link (return true) instead of letting the WebView load it; the
        // ten frames then let the scene act on it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        phone.frames(10);
        return page;
    }

    private String shownUrl() {
        // The URL last passed to the top WebView's load, as the Robolectric shadow records it, so
        // a link that the client handles without loading leaves the value unchanged.
        return shadowOf(lastWebView(ISFramework.getRootLayout())).getLastLoadedUrl();
    }

    /** The scene asks for the sign-in again; the sign-in library finds the stored token valid. */
    private void signedIn() {
        // Sets the session token to the same value as IID in start() before onProgress(true)
        // reports the sign-in, then steps frames for the scene to go on.
        AuthManager.getInstance().session.token = "iid9";
        Authenticate.AuthListener.getInstance().onProgress(true);
        phone.frames(10);
    }

    private void openShop() {
        // Ten frames let the new scene load and ask for the sign-in, which signedIn then answers.
        SceneManager.getInstance().setScene(new ShopScene(3));
        phone.frames(10);
        signedIn();
    }

    @Test
    public void theShopOpensWithTheAccountsIdsAndFromTheNewsLink() {
        openShop();
        // The a and s parameters carry AID and IID as start() wrote them.
        assertEquals("https://shop-portal.example/shop.php?act=login&l=shop&a=aid7&s=iid9&p=android&d=googleplay&world=1&version=1", shownUrl());
        // The page's image chooser: the chosen image goes back to the page.
        WebView view = lastWebView(ISFramework.getRootLayout());
        // A one-slot array lets the lambda pass the chosen Uri out to the test.
        Uri[] chosen = new Uri[1];
        ((ShopScene.ChromeClient) shadowOf(view).getWebChromeClient()).openFileChooser(uri -> chosen[0] = uri, "image/*", "");
        // The chooser starts an activity for a result; the test takes that intent and answers it
        // as a picker would.
        Intent asked = shadowOf(ISFramework.getActivity()).getNextStartedActivityForResult().intent;
        // An OK result whose data is the image Uri; the callback must receive exactly that Uri.
        shadowOf(ISFramework.getActivity()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertEquals(Uri.parse("content://images/1"), chosen[0]);

        SceneManager.getInstance().setScene(new TitleScreen());
        phone.frames(10);
        // A NewsPanel with a 100 by 100 box at the origin; two frames after show let its WebView
        // load the news page.
        NewsPanel news = new NewsPanel(0, 0, 100, 100);
        news.show();
        phone.frames(2);
        assertEquals("http://game-news.example/information_app?dist=googleplay&num=5", shownUrl());
        // The panel must have stopped loading before its link is followed.
        assertFalse(news.isLoading());
        // The link's %20 is decoded on the way: the shop URL that follows ends with "item 42",
        // with a plain space.
        follow("gotoshop://item%2042");
        signedIn();
        // A hundred frames cover the change from the title to ShopScene and the shop page's load.
        phone.frames(100);
        assertTrue(SceneManager.getInstance().isScene(ShopScene.class));
        assertTrue(shownUrl().endsWith("a=aid7&s=iid9&d=googlePlay&world=1&version=1&item 42"));
    }

    @Test
    public void theShopsButtonsLoadTheirPagesOnceThePageHasFinished() {
        openShop();
        // hit1 and hit3 are tap areas of the shop's button layout; each tap loads its page at
        // once, with no frames in between.
        Surface.tap("/ui/web_button.dat", "hit1");
        assertEquals("http://shop-portal.example/shop.php?act=addPoint", shownUrl());
        Surface.tap("/ui/web_button.dat", "hit3");
        assertEquals("http://shop-portal.example/shop.php?act=index#top", shownUrl());
    }

    @Test
    public void theTitlesMenuOpensAndClosesAndItsInquiryOpensTheShop() {
        SceneManager.getInstance().setScene(new TitleScene());
        phone.frames(10);
        // menu_hit opens the title menu, whose presence in Listing.layouts shows it open; button8
        // closes it again.
        Surface.tap("/ui/title.dat", "menu_hit");
        assertTrue(Listing.layouts().contains("/ui/title_menu.dat"));
        Surface.tap("/ui/title_menu.dat", "titleMenu_button8_hit");
        assertFalse(Listing.layouts().contains("/ui/title_menu.dat"));
        Surface.tap("/ui/title.dat", "menu_hit");
        // After the menu is reopened, button7 starts the inquiry, which reaches ShopScene after
        // the sign-in and 200 frames, on the form anchor.
        Surface.tap("/ui/title_menu.dat", "titleMenu_button7_hit");
        signedIn();
        phone.frames(200);
        assertTrue(SceneManager.getInstance().isScene(ShopScene.class));
        assertTrue(shownUrl().endsWith("&l=inquiry&kbn=AD&version=1#form"));
    }

    @Test
    public void anUnpaidPurchaseLeavesTheShopGoingOn() {
        // The store lists the coins; nothing is paid for.
        c_2.setTestStore(Collections.singletonList(new SkuDetails(COINS, "inapp", 120000000L, "", "", "JPY", "")), Collections.emptyList());
        // initialize2 reads the store set just above, so it must follow setTestStore.
        BillingManager.getInstance().initialize2("aid7", "iid9", "android", "google");
        openShop();
        String page = shownUrl();
        // A payment link is the product id, a colon and the payment kind. With nothing paid, the
        // scene stays, its page is unchanged, and BillingManager reports no error and a finished
        // receipt.
        follow("asobimopayment://" + COINS + ":onetime_payment");
        assertTrue(SceneManager.getInstance().isScene(ShopScene.class));
        assertEquals(page, shownUrl());
        assertFalse(BillingManager.getInstance().getError());
        assertTrue(BillingManager.getInstance().isFinishedReceipt());

        // The page's own way back to the game still works.
        WebView view = lastWebView(ISFramework.getRootLayout());
        ((ShopScene.JsBridge) shadowOf(view).getJavascriptInterface("iruna")).startGame();
        // startGame, called as the page's script would call it through the interface named iruna,
        // removes the WebView and queues the next scene.
        phone.frames(5);
        assertNull(lastWebView(ISFramework.getRootLayout()));
        assertTrue(SceneManager.getInstance().hasPendingScene());
    }

    @Test
    public void aSubscriptionAlreadyRegisteredIsRefusedByADialogWithoutHanging() throws Exception {
        // The owner value: the SHA-256 digest of the account id aid7, read as an unsigned
        // BigInteger and printed in lowercase hex padded to at least 40 digits.
        String owner = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest("aid7".getBytes())));
        List details = Collections.singletonList(new SkuDetails(SUBSCRIPTION, "subs", 980000000L, "", "", "JPY", ""));
        // An owned purchase of the subscription that carries that owner value and receipt-1.
        List owned = Collections.singletonList(new Purchase(Collections.singletonList(SUBSCRIPTION), "order-1", "receipt-1", "sig", 1, "token-1", owner));
        c_2.setTestStore(details, owned);
        // The billing preferences already map the subscription id to receipt-1, the same receipt
        // that the owned purchase carries.
        ISFramework.getActivity().getSharedPreferences("billing2020sou", Context.MODE_PRIVATE).edit().putString(SUBSCRIPTION, "receipt-1").commit();
        BillingManager.getInstance().initialize2("aid7", "iid9", "android", "google");
        openShop();

        // The subscription's payment link brings up an alert with the already-purchased message;
        // its positive button must close it and leave ShopScene running instead of waiting.
        follow("asobimopayment://" + SUBSCRIPTION + ":subscription_payment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("google_already_purchased", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.frames(5);
        assertFalse(dialog.isShowing());
        assertTrue(SceneManager.getInstance().isScene(ShopScene.class));
    }

    /**
     * Posts a form body as UTF-8 and returns the response body. HttpURLConnection throws from
     * getInputStream on a status of 400 or more, which fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aStockedPurchaseGoesToTheReceiptCheckBeforeTheShopGoesOn() throws Exception {
        // Registers the mail account, then reads its token from master.token of the JSON answer;
        // the token replaces IID so that the scene and billing use the same one.
        post("https://integration.example/registrationPrepareMail", "mail_address=me@shop.example&password=pass1234");
        String token = new JSONObject(post("https://integration.example/getIntegrationAuth", "account=me@shop.example&password=pass1234"))
                .getJSONObject("master").getString("token");
        ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit().putString("IID", token).commit();
        String owner = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest("aid7".getBytes())));
        List details = Collections.singletonList(new SkuDetails(COINS, "inapp", 120000000L, "", "", "JPY", ""));
        // The purchase list is a mutable ArrayList, so the store can change it when the purchase
        // is consumed.
        List owned = new ArrayList(Collections.singletonList(new Purchase(Collections.singletonList(COINS), "order-2", "receipt-2", "sig", 1, "token-2", owner)));
        c_2.setTestStore(details, owned);
        BillingManager.getInstance().initialize2("aid7", token, "android", "google");
        SceneManager.getInstance().setScene(new ShopScene(3));
        // At most 100 single frames, stopping as soon as the receipt check reports finished.
        for (int i = 0; i < 100 && !BillingManager.getInstance().isFinishedReceipt(); i++) phone.frames(1);

        assertTrue(BillingManager.getInstance().isFinishedReceipt());
        assertFalse(BillingManager.getInstance().getError());
        // The check registered the receipt (40001, registered already, until the purchase is
        // consumed just after the check), and the purchase was consumed from the store.
        String answer;
        // Posts the same receipt once a frame while the answer still carries 40001. ++waited ends
        // the loop once it reaches 100, so there are at most 100 posts. The last answer must carry
        // 30003 and is printed in the failure message if it doesn't.
        int waited = 0;
        do {
            phone.frames(1);
            answer = post("https://billing.example/api/coinRegisterV3", "galnenia_token=" + token + "&receipt_data=receipt-2");
        } while (answer.contains("\"result_code\":40001") && ++waited < 100);
        assertTrue(answer, answer.contains("\"result_code\":30003"));
    }
}
