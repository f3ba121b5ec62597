/*
 * Runs the startup sequence before the game as a state machine keyed on the static phase field.
 * load reads the stored credentials, loads three UI layouts, builds the server URLs and sets phase
 * 0. Each update call performs the network or UI step for the current phase and sets the next
 * phase, while draw picks a screen for the same phase and onTouch2 reacts to buttons on the
 * layouts. The normal path runs from a maintenance check (0), through the agreement lookup and
 * terms screen (2, 3), to the browser-registration check (4) and the title check (6). It ends
 * either by opening a browser or by switching scenes, then parks in phase 10, which update
 * ignores. Network or parse failures in steps 0, 4 and 6 go through showErrorFrame to error phase
 * 8, which records the step that failed.
 */
package app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import app.config.Analytics;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.PushNotifier;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.TitleBackdrop;
import app.ui2.NewsPanel;
import billing.BillingManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_en.R;
import com.wellbia.xigncode.XigncodeClient;

import app.config2.FileSizeTable;
import app.config2.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleScreen extends BaseScene {

    /**
     * Three layout files used by index: 0 is the title layout, 1 is shared by the maintenance,
     * authorizing and error screens, and 2 is the terms-of-service layout.
     */
    private static final String[] uiPaths = {"/ui/title.dat", "/ui/version_check.dat", "/ui/first_check.dat"};
    /**
     * Part images registered under the layouts in load: index 0 is the main parts sheet passed
     * with every layout, and index 1 is the icon sheet added to all three.
     */
    private static final String[] partsPaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Names of touch hit areas compared against NativeUImanager.touchNames; the same names are
     * reused on every layout, so their meaning depends on which layout reported the touch.
     */
    private static final String[] buttonHitNames = {"button_hit0", "button_hit1", "button_hit2"};
    /**
     * Part names whose positions place text: indices 0 and 1 are the two message lines, and 2 to 4
     * are label centres for buttons on the version check layout.
     */
    private static final String[] partNames = {"text_str0", "text_str1", "button_center0", "button_center1", "button_center2"};

    /**
     * Web panel on the title layout, created in load and shown in checkTitleDisplay; every access
     * to it is made while holding lock because touch handling also reads it.
     */
    private NewsPanel buttonArea;
    /**
     * Web panel that shows the terms page; it exists only while the terms screen is in mode 4 and
     * is released when that mode is left or on dispose.
     */
    private NewsPanel termsArea;
    /**
     * Current step of the startup state machine; it is static, so it persists across instances
     * until load resets it to 0. Phases 0, 2, 3, 4, 6, 9 and 11 do work in update, 1, 7, 8, 12 and
     * 13 only show a screen, and 10 is the idle end state.
     */
    private static int phase;
    /**
     * Version returned by the agreement lookup and sent back unchanged when the user accepts.
     */
    private int agreementVersion = 0;
    /**
     * Sub-step of the terms flow in updateTerms: 0 loads texts and positions, 1 applies mode
     * changes, and 2 registers acceptance and leaves for phase 4.
     */
    private int agreementStep = 0;

    /**
     * Sent as platform_code in every request and embedded in the two registration URLs.
     */
    private static String platformCode = "android";
    /**
     * Account id and token read from shared preferences (keys AID and IID) in load; they go into
     * request queries and are copied into registerUrl and registerFreeUrl when those are built, so
     * later changes to them do not reach those two URLs.
     */
    private static String galneniaId;
    private static String galneniaToken;
    /**
     * Endpoint URLs built from FileSizeTable.baseUrl2 in load; the request methods append '&' and
     * the built query, so load must run before the first update.
     */
    private static String maintenanceUrl;
    private static String agreementUrl;
    private static String registerAgreementUrl;
    private static String openBrowserUrl;
    private static String registerUrl;
    private static String displayTitleUrl;
    private static String registerFreeUrl;
    private static String termsUrl;
    private static String baseUrl;

    /**
     * One position per termsFirstTexts line, filled from parts text_str1, text_str2 and so on in
     * updateTerms step 0.
     */
    private int[][] textPositions;
    /**
     * Position of text_str0 with its x moved to the horizontal centre; for example, left 100 and
     * right 500 give x 300.
     */
    private int[] termsTitlePos;
    private static String[] termsFirstTexts;
    private static String[] termsChoiceNoTexts;
    /**
     * Terms mode currently shown and the mode requested by a touch; updateTerms applies the change
     * on the next update, so touch handling never switches frames itself. Modes: 2 is the main
     * text, 3 the decline notice, 4 the web view of the terms, and 0 the state after acceptance.
     */
    private int screenMode = 0;
    private int pendingMode = 0;
    /**
     * Phase that was active when showErrorFrame ran; the phase 8 screen shows it as the error
     * code.
     */
    private static int errorReturnPhase;
    /**
     * Countdown for phase 11, reduced on each update by the frame delta; only checkTitleDisplay
     * sets it, to 10000.
     */
    private static int waitMillis;
    /**
     * Guards buttonArea between the touch path and the load, update and dispose paths.
     */
    private final Object lock = new Object();

    public static String debugFirstCheckPrefKey = "DEBUG_FIRST_CHECK_PREF_KEY";

    /**
     * Asks the server whether registration must continue in a browser. On true, the crash report
     * file is removed, phase becomes 10, and a view intent opens registerUrl with extra scheme and
     * intent parameters; the intent parameter carries this app's package name. On false, the flow
     * moves on to the title check in phase 6. An IO error, a JSON error or a null response ends in
     * showErrorFrame with error code 4.
     */
    private void checkOpenBrowser() {
        HttpHelper client = new HttpHelper();
        client.resetQuery();
        client.addQueryParam("platform_code", platformCode);
        client.addQueryParam("galnenia_id", galneniaId);
        client.addQueryParam("galnenia_token", galneniaToken);
        // Distribution codes 1, 2 and 5 each send their own label, and any other code sends the
        // default label; every request builder here repeats the same mapping.
        if (ReportConfig.getDistributionCode() == 1) {
            client.addQueryParam("distribution_code", "googleplay");
        } else if (ReportConfig.getDistributionCode() == 2) {
            client.addQueryParam("distribution_code", "amazon");
        } else if (ReportConfig.getDistributionCode() == 5) {
            client.addQueryParam("distribution_code", "qme");
        } else {
            client.addQueryParam("distribution_code", "galnenia");
        }
        String response = null;
        try {
            // post returns the response directly, so this step waits for the request to finish
            // before update returns.
            response = client.post(openBrowserUrl + "&" + client.buildQuery());
        } catch (IOException e) {
            showErrorFrame();
            return;
        }
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // getBoolean throws JSONException when the key is missing or not boolean-like, and
                // the catch turns that into the error frame.
                boolean isOpenBrowser = json.getBoolean("is_open_browser");
                if (isOpenBrowser) {
                    File crashFile = new File(ReportConfig.reportPath);
                    if (crashFile.exists()) crashFile.delete();
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.d("DEBUG", "+++++ Schedule LocalPush ");
                    }
                    // The two events are logged only when the test mode is 0; the debug log
                    // appears only in release mode 1.
                    if (ReportConfig.getTestMode() == 0) {
                        Analytics.logEvent("強敵◆岩竜フェルゼン！パーティーで挑もう！", 86400000L, "push1");
                        Analytics.logEvent("【期間限定】新冒険者応援セールをチェック！", 172800000L, "push2");
                    }
                    // Phase is set before the browser launch, so the scene stays idle even when no
                    // activity can handle the intent, a case the empty catch ignores.
                    phase = 10;
                    Log.i("Tag", "first login");
                    String encodedScheme = "&scheme=asobimocall%3a%2f%2fandroid.game.example%2f" + "en" + "_" + "gc";
                    String encodedIntent = "&intent=" + URLEncoder.encode("intent://android.game.example/en_gc#Intent;scheme=asobimocall;package=" + ISFramework.getActivity().getPackageName() + ";end");
                    String registerParams = encodedScheme + encodedIntent;
                    // The account id is appended only when it is non-empty, so an empty id never
                    // produces a bare eqssid parameter.
                    if (ISFramework.accountId.length() > 0) {
                        registerParams += "&eqssid=" + ISFramework.accountId;
                    }
                    Uri registerUri = Uri.parse(registerUrl + registerParams);
                    Intent registerIntent = new Intent("android.intent.action.VIEW", registerUri);
                    try {
                        ISFramework.getActivity().startActivity(registerIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    // optBoolean returns false when "register" is absent, so the events are logged
                    // only when the server sends true; in both cases the flow continues to phase
                    // 6.
                    if (json.optBoolean("register")) {
                        if (ReportConfig.getReleaseMode() == 1) {
                            Log.d("DEBUG", "+++++ Schedule LocalPush ");
                        }
                        if (ReportConfig.getTestMode() == 0) {
                            Analytics.logEvent("強敵◆岩竜フェルゼン！パーティーで挑もう！", 86400000L, "push1");
                            Analytics.logEvent("【期間限定】新冒険者応援セールをチェック！", 172800000L, "push2");
                        }
                    }
                    phase = 6;
                }
            } catch (JSONException e) {
                showErrorFrame();
            }
            return;
        }
        showErrorFrame();
    }

    /**
     * First network step of the flow. When FileSizeTable finds a cheat tool installed, the scene
     * goes straight to error phase 13 on frame 3 of the version check layout.
     */
    private void checkMaintenance() {
        HttpHelper client = new HttpHelper();
        client.resetQuery();
        client.addQueryParam("platform_code", platformCode);
        // The cheat check runs before any request is built, so no request is sent once a cheat
        // tool is found.
        if (FileSizeTable.hasCheatTool()) {
            NativeUImanager.gotoFrame(uiPaths[1], 3);
            phase = 13;
            return;
        }
        String response = null;
        try {
            response = client.post(maintenanceUrl + "&" + client.buildQuery());
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("CheckMentenance Exception " + e);
            }
            showErrorFrame();
            return;
        }
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Maintenance leaves the scene on frame 2 of layout 1 in phase 1; update has no
                // case for phase 1, so only a button that changes scene leads out of it.
                if (json.getBoolean("is_game_maintenance")) {
                    NativeUImanager.gotoFrame(uiPaths[1], 2);
                    phase = 1;
                } else {
                    // Distribution code 2 skips the agreement lookup and the terms screen and goes
                    // straight to the browser check.
                    if (ReportConfig.getDistributionCode() == 2) {
                        phase = 4;
                    } else {
                        phase = 2;
                    }
                }
            } catch (JSONException e) {
                showErrorFrame();
            }
            return;
        }
        showErrorFrame();
    }

    /**
     * Asks the server whether the title can be shown. On true, enterGame runs at once and phase
     * becomes 10 if billing is ready and receipts are finished; otherwise phase 11 waits on a
     * countdown of 10000. On false, frame 2 of the title layout is shown with registerFreeUrl in
     * the web panel, and phase 7 waits for a touch. Failures go to the error frame with code 6.
     */
    private void checkTitleDisplay() {
        HttpHelper client = new HttpHelper();
        client.resetQuery();
        client.addQueryParam("platform_code", platformCode);
        client.addQueryParam("galnenia_id", galneniaId);
        client.addQueryParam("galnenia_token", galneniaToken);
        if (ReportConfig.getDistributionCode() == 1) {
            client.addQueryParam("distribution_code", "googleplay");
        } else if (ReportConfig.getDistributionCode() == 2) {
            client.addQueryParam("distribution_code", "amazon");
        } else if (ReportConfig.getDistributionCode() == 5) {
            client.addQueryParam("distribution_code", "qme");
        } else {
            client.addQueryParam("distribution_code", "galnenia");
        }
        String response = null;
        try {
            response = client.post(displayTitleUrl + "&" + client.buildQuery());
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("CheckTitleDisplay Error " + e);
            }
            showErrorFrame();
            return;
        }
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                boolean isDisplayTitle = json.getBoolean("is_display_title");
                if (isDisplayTitle) {
                    BillingManager billing = BillingManager.getInstance();
                    if (billing.isReady() && BillingManager.getInstance().isFinishedReceipt()) {
                        enterGame();
                        phase = 10;
                    } else {
                        waitMillis = 10000;
                        phase = 11;
                    }
                } else {
                    NativeUImanager.gotoFrame(uiPaths[0], 2);
                    synchronized (lock) {
                        buttonArea.showUrl(registerFreeUrl);
                    }
                    phase = 7;
                }
            } catch (JSONException e) {
                showErrorFrame();
            }
            return;
        }
        showErrorFrame();
    }

    /**
     * Phase 7 has nothing to do per frame; it ends only when onTouch2 sees button_hit1 on the
     * title layout while the web panel is visible.
     */
    private void waitTitle() {
        // no-op
    }

    /**
     * Draws layout 2 directly, because draw skips redrawScreen in phase 3, then overlays the text
     * for the current screenMode. Mode 0 and any other unlisted value draw only the layout.
     */
    private void drawTermsScreen() {
        NativeUImanager.drawSsaOne(uiPaths[2]);
        int mode = screenMode;
        switch (mode) {
            case 2: {
                GlTextRenderer.drawTextCentered(ISFramework.getString("terms_of_service_title"), termsTitlePos[0], termsTitlePos[1]);
                // At most ten lines are drawn, and i also stays below the array length, so shorter
                // arrays work; textPositions has one entry per string from step 0.
                for (int i = 0; i < termsFirstTexts.length && i < 10; i++) {
                    int[] pos = textPositions[i];
                    GlTextRenderer.drawText(termsFirstTexts[i], pos[0], pos[1]);
                }
                GlTextRenderer.setTextColor(Color.WHITE);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("terms_of_service_button_web"), uiPaths[2], "button_center0");
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("terms_of_service_button_no"), uiPaths[2], "button_center1");
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("terms_of_service_button_yes"), uiPaths[2], "button_center2");
                GlTextRenderer.setTextColor(Color.WHITE);
                break;
            }
            case 3: {
                for (int i = 0; i < termsChoiceNoTexts.length && i < 10; i++) {
                    // The decline texts reuse parts text_str1 onward, the same parts the main text
                    // lines use.
                    GlTextRenderer.drawTextAtPart(termsChoiceNoTexts[i], uiPaths[2], "text_str" + (i + 1));
                }
                GlTextRenderer.setTextColor(Color.WHITE);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("terms_of_service_button_return"), uiPaths[2], "button_center0");
                GlTextRenderer.setTextColor(Color.WHITE);
                break;
            }
            case 4: {
                GlTextRenderer.setTextColor(Color.WHITE);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("terms_of_service_button_return"), uiPaths[2], "button_center0");
                // reset runs on every frame while mode 4 is shown; termsArea exists here because
                // updateTerms creates it before setting screenMode to 4.
                termsArea.reset();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Error screen on layout 1 for phases 8, 12 and 13. Phase 8 shows the saved error code plus a
     * retry hint; for example, a failed maintenance request at phase 0 shows code 0. Phase 12
     * shows a device authentication message, and the remaining case, 13, shows the cheat message.
     */
    private void drawErrorScreen() {
        NativeUImanager.drawSsaOne(uiPaths[1]);
        if (phase == 8) {
            int[] texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[0]);
            // The font size scales with the screen; a height of 720 gives 24.
            int fontSize = GlTextRenderer.getScreenHeight() / 30;
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.setTextColor(Color.BLACK);
            // Each message is drawn twice, black first and then red offset by 2 on both axes, so
            // the black copy shows as a shadow.
            GlTextRenderer.drawText(String.format(ISFramework.getString("miss_authenticat_error_code"), errorReturnPhase), texts[0], texts[1]);
            GlTextRenderer.setTextColor(Color.RED);
            GlTextRenderer.drawText(String.format(ISFramework.getString("miss_authenticat_error_code"), errorReturnPhase), texts[0] + 2, texts[1] + 2);
            texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[1]);
            fontSize = GlTextRenderer.getScreenHeight() / 30;
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.setTextColor(Color.BLACK);
            GlTextRenderer.drawText(ISFramework.getString("good_radio_waves_onece"), texts[0], texts[1]);
            GlTextRenderer.setTextColor(Color.RED);
            GlTextRenderer.drawText(ISFramework.getString("good_radio_waves_onece"), texts[0] + 2, texts[1] + 2);
        } else if (phase == 12) {
            int[] texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[0]);
            int fontSize = GlTextRenderer.getScreenHeight() / 30;
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.setTextColor(Color.BLACK);
            GlTextRenderer.drawText(ISFramework.getString("auth_device_error"), texts[0], texts[1]);
            GlTextRenderer.setTextColor(Color.RED);
            GlTextRenderer.drawText(ISFramework.getString("auth_device_error"), texts[0] + 2, texts[1] + 2);
        } else {
            int[] texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[0]);
            int fontSize = GlTextRenderer.getScreenHeight() / 30;
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.setTextColor(Color.BLACK);
            GlTextRenderer.drawText(ISFramework.getString("cheat_error"), texts[0], texts[1]);
            GlTextRenderer.setTextColor(Color.RED);
            GlTextRenderer.drawText(ISFramework.getString("cheat_error"), texts[0] + 2, texts[1] + 2);
        }
        GlTextRenderer.setTextColor(Color.WHITE);
        int[] bounds = NativeUImanager.getPartsPosition(uiPaths[1], partNames[2]);
        // In phase 13, the left button is labelled for the FAQ page only when that URL is
        // non-empty, which matches the URL that onTouch2 opens.
        if (phase == 13 && GameConfig.faqUrlNo74.length() > 0) {
            GlTextRenderer.drawTextCentered(ISFramework.getString("open_faqpage"), bounds[0], bounds[1]);
        } else {
            GlTextRenderer.drawTextCentered(ISFramework.getString("open_webpage"), bounds[0], bounds[1]);
        }
        GlTextRenderer.setTextColor(Color.WHITE);
        bounds = NativeUImanager.getPartsPosition(uiPaths[1], partNames[3]);
        // Centres the label inside the part as left + (right - left - textWidth) / 2; for example,
        // 100 + (300 - 100 - 80) / 2 = 160.
        bounds[0] = (int) (bounds[0] + (bounds[2] - bounds[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("end_aply"))) / 2.0f);
        GlTextRenderer.drawText(ISFramework.getString("end_aply"), bounds[0], bounds[1]);
    }

    /**
     * Draws only text; draw has already redrawn the title layout through redrawScreen before this
     * runs.
     */
    private void drawConnectScreen() {
        int[] bounds = NativeUImanager.getPartsPosition(uiPaths[0], "button_str1");
        bounds[0] += (int) ((bounds[2] - bounds[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("close"))) / 2.0f);
        GlTextRenderer.drawText(ISFramework.getString("close"), bounds[0], bounds[1]);
        bounds = NativeUImanager.getPartsPosition(uiPaths[0], "text_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("connect"), bounds[0], bounds[1]);
    }

    private void drawMaintenanceScreen() {
        NativeUImanager.drawSsaOne(uiPaths[1]);
        int[] texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[0]);
        // The font size equals the height of the message part, unlike the error screen, which uses
        // a fraction of the screen height.
        int fontSize = texts[3] - texts[1];
        GlTextRenderer.setFontSize(fontSize);
        GlTextRenderer.setTextColor(Color.BLACK);
        GlTextRenderer.drawText(ISFramework.getString("now_time_is_maintenance"), texts[0], texts[1]);
        GlTextRenderer.setTextColor(Color.RED);
        GlTextRenderer.drawText(ISFramework.getString("now_time_is_maintenance"), texts[0] + 2, texts[1] + 2);
        GlTextRenderer.setTextColor(Color.WHITE);
        // The end label here sits on partNames[4] (button_center2), not on the button_center1 part
        // the error screen uses.
        texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[4]);
        texts[0] = (int) (texts[0] + (texts[2] - texts[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("end_aply"))) / 2.0f);
        GlTextRenderer.drawText(ISFramework.getString("end_aply"), texts[0], texts[1]);
    }

    private void drawAuthorizingScreen() {
        NativeUImanager.drawSsaOne(uiPaths[1]);
        int[] texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[0]);
        int fontSize = texts[3] - texts[1];
        GlTextRenderer.setFontSize(fontSize);
        GlTextRenderer.setTextColor(Color.WHITE);
        // The current phase is appended to the message, so phase 4 shows "(2-4)"; every phase
        // without its own screen, including the idle phase 10, lands here.
        GlTextRenderer.drawText(ISFramework.getString("authroizing") + "(2-" + phase + ")", texts[0], texts[1]);
        texts = NativeUImanager.getPartsPosition(uiPaths[1], partNames[1]);
        GlTextRenderer.setTextColor(Color.WHITE);
        GlTextRenderer.drawText(ISFramework.getString("please_wait"), texts[0], texts[1]);
    }

    /**
     * Reports acceptance of the fetched agreement version, with region and distribution code. The
     * response is ignored, and a failure only shows a toast in release mode 1, so updateTerms
     * moves on to phase 4 in every case.
     */
    private void registerAgreement() {
        HttpHelper client = new HttpHelper();
        client.resetQuery();
        client.addQueryParam("platform_code", platformCode);
        client.addQueryParam("galnenia_id", galneniaId);
        client.addQueryParam("galnenia_token", galneniaToken);
        if (ReportConfig.getDistributionCode() == 1) {
            client.addQueryParam("distribution_code", "googleplay");
        } else if (ReportConfig.getDistributionCode() == 2) {
            client.addQueryParam("distribution_code", "amazon");
        } else if (ReportConfig.getDistributionCode() == 5) {
            client.addQueryParam("distribution_code", "qme");
        } else {
            client.addQueryParam("distribution_code", "galnenia");
        }
        client.addQueryParam("region_code", ReportConfig.getLanguage());
        client.addQueryParam("version", Integer.toString(agreementVersion));
        try {
            client.post(registerAgreementUrl + "&" + client.buildQuery());
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("RegisterAgreement Exception " + e);
            }
        }
    }

    /**
     * Reads touches on layout 2 as name/action pairs: the count covers two entries per touch, so i
     * steps by 2, and only DOWN actions count. Button 0 switches from the main text to the web
     * view, or returns to the main text from modes 3 and 4. Button 1 shows the decline notice and
     * button 2 accepts, but both act only in mode 2.
     */
    private void handleTermsTouch(MotionEvent me) {
        TouchInput.handleTouch(me);
        int count = NativeUImanager.updateTouchParts(uiPaths[2]);
        int i = 0;
        while (i < count) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                if (name.equals(buttonHitNames[0])) {
                    ISFramework.moveToPart(i);
                    switch (screenMode) {
                        case 2:
                            pendingMode = 4;
                            break;
                        case 3:
                            pendingMode = 2;
                            break;
                        case 4:
                            pendingMode = 2;
                            break;
                        default:
                            break;
                    }
                } else if (name.equals(buttonHitNames[1])) {
                    ISFramework.moveToPart(i);
                    if (screenMode == 2) {
                        pendingMode = 3;
                    }
                } else if (name.equals(buttonHitNames[2])) {
                    ISFramework.moveToPart(i);
                    if (screenMode == 2) {
                        // Acceptance is stored as F_CHECK = 1, and commit writes it synchronously
                        // before the flow continues.
                        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("F_CHECK", 1);
                        editor.commit();
                        // Step 2 makes the next updateTerms register the agreement and leave the
                        // terms flow.
                        agreementStep = 2;
                        pendingMode = 0;
                    }
                }
            }
            i += 2;
        }
    }

    /**
     * Runs the terms flow one step per update. Step 0 loads the strings and part positions, shows
     * frame 2 and requests mode 2. Step 1 applies a pending mode change once. Step 2 sends the
     * acceptance and moves to phase 4, resetting the step for a later visit.
     */
    private void updateTerms() {
        switch (agreementStep) {
            case 0: {
                termsFirstTexts = ISFramework.getStringArray("terms_of_service_first");
                termsChoiceNoTexts = ISFramework.getStringArray("terms_of_service_chice_no");
                textPositions = new int[termsFirstTexts.length][2];
                // Starting at screenMode 0 with pendingMode 2 makes step 1 perform the first
                // switch to mode 2 on the next update.
                screenMode = 0;
                pendingMode = 2;
                NativeUImanager.gotoFrame(uiPaths[2], 2);
                // The positions are read after gotoFrame(2), so they come from the frame the main
                // text is drawn on.
                termsTitlePos = NativeUImanager.getPartsPosition(uiPaths[2], "text_str0");
                termsTitlePos[0] += (termsTitlePos[2] - termsTitlePos[0]) / 2;
                for (int i = 0; i < termsFirstTexts.length; i++) {
                    textPositions[i] = NativeUImanager.getPartsPosition(uiPaths[2], "text_str" + (i + 1));
                }
                agreementStep = 1;
                break;
            }
            case 1: {
                // Nothing to do while no touch has requested a different mode.
                if (screenMode == pendingMode) {
                    return;
                }
                int previousMode = screenMode;
                switch (previousMode) {
                    // Leaving mode 4 releases the terms web panel the same way dispose does, so a
                    // new panel is built on each entry to mode 4.
                    case 4:
                        if (termsArea != null) {
                            termsArea.onStart();
                            termsArea = null;
                        }
                        break;
                    default:
                        break;
                }
                switch (pendingMode) {
                    case 2:
                        // The frame number equals the mode number; mode 3, for example, shows
                        // frame 3 of layout 2.
                        NativeUImanager.gotoFrame(uiPaths[2], pendingMode);
                        break;
                    case 3:
                        NativeUImanager.gotoFrame(uiPaths[2], pendingMode);
                        break;
                    case 4: {
                        NativeUImanager.gotoFrame(uiPaths[2], pendingMode);
                        int[] bounds = NativeUImanager.getPartsPosition(uiPaths[2], "terms_of_service");
                        // The panel covers the terms_of_service part; its width is right minus
                        // left and its height is bottom minus top.
                        termsArea = new NewsPanel(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
                        termsArea.showUrlWithColor(termsUrl, Color.WHITE);
                        termsArea.gotoFrame(2);
                        break;
                    }
                    case 0:
                        NativeUImanager.gotoFrame(uiPaths[2], pendingMode);
                        break;
                    default:
                        break;
                }
                // screenMode is updated only after the frame and panel are set up, so
                // drawTermsScreen never sees mode 4 before termsArea exists.
                screenMode = pendingMode;
                break;
            }
            case 2: {
                registerAgreement();
                phase = 4;
                agreementStep = 0;
                break;
            }
        }
    }

    /**
     * Looks up whether this account has an agreement to show. A true status stores the version and
     * enters the terms flow at phase 3. A false status, a null response, bad JSON or an IO error
     * all skip the terms and go to phase 4, so this step never shows the error frame.
     */
    private void updateGetAgreement() {
        HttpHelper client = new HttpHelper();
        client.resetQuery();
        client.addQueryParam("platform_code", platformCode);
        client.addQueryParam("galnenia_id", galneniaId);
        if (ReportConfig.getDistributionCode() == 1) {
            client.addQueryParam("distribution_code", "googleplay");
        } else if (ReportConfig.getDistributionCode() == 2) {
            client.addQueryParam("distribution_code", "amazon");
        } else if (ReportConfig.getDistributionCode() == 5) {
            client.addQueryParam("distribution_code", "qme");
        } else {
            client.addQueryParam("distribution_code", "galnenia");
        }
        client.addQueryParam("region_code", ReportConfig.getLanguage());
        String response = null;
        try {
            response = client.post(agreementUrl + "&" + client.buildQuery());
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("UpdateGetAgreement Exception " + e);
            }
            phase = 4;
            return;
        }
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                boolean status = json.getBoolean("status");
                if (status) {
                    agreementVersion = json.getInt("version");
                    agreementStep = 0;
                    phase = 3;
                } else {
                    phase = 4;
                }
            } catch (JSONException e) {
                phase = 4;
            }
        } else {
            phase = 4;
        }
    }

    /**
     * Shows the error frame of layout 1 and saves the current phase before overwriting it; in the
     * reverse order the error code would always be 8.
     */
    private void showErrorFrame() {
        NativeUImanager.gotoFrame(uiPaths[1], 3);
        errorReturnPhase = phase;
        phase = 8;
    }

    /**
     * Leaves this scene. When the cheat check has finished with a non-empty message, the flag is
     * cleared and a ShopScene built with 9 and that message replaces this scene. Otherwise the
     * next scene is TitleScene, and push notifications start with the stored account id, with any
     * exception swallowed.
     */
    private void enterGame() {
        if (FileSizeTable.cheatCheckDone && FileSizeTable.lastErrorMessage.length() > 0) {
            FileSizeTable.cheatCheckDone = false;
            SceneManager.getInstance().setScene(new ShopScene(9, FileSizeTable.lastErrorMessage));
        } else {
            SceneManager.getInstance().setScene(new TitleScene(false));
            try {
                SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                PushNotifier.init(ISFramework.getActivity(), prefs.getString("AID", ""));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes the three layouts, then releases both web panels; buttonArea is released under lock
     * because the touch path may use it.
     */
    @Override
    public void dispose() {
        deleteUiFiles();
        synchronized (lock) {
            if (buttonArea != null) {
                buttonArea.onStart();
                buttonArea = null;
            }
        }
        if (termsArea != null) {
            termsArea.onStart();
            termsArea = null;
        }
    }

    @Override
    public void draw() {
        // The background is drawn on every frame; redrawScreen redraws the layouts except in phase
        // 3, where drawTermsScreen draws layout 2 itself.
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupOrtho2D();
        TitleBackdrop.getInstance().draw();
        if (phase != 3) {
            NativeUImanager.redrawScreen();
        }
        switch (phase) {
            case 1:
                drawMaintenanceScreen();
                break;
            case 3:
                drawTermsScreen();
                break;
            case 7:
                drawConnectScreen();
                break;
            case 8:
            case 12:
            case 13:
                drawErrorScreen();
                break;
            // Any phase without its own screen, such as 0, 2, 4, 6, 10 or 11, shows the
            // authorizing message.
            default:
                drawAuthorizingScreen();
                break;
        }
    }

    /**
     * Prepares the scene and must run before update. Errors while loading settings are swallowed
     * so loading continues, and each layout is loaded only when both its data and the shared parts
     * image are non-empty.
     */
    @Override
    public void load() {
        FileSizeTable.loadResourceUrls();
        CrashReporter.sendReport();
        try {
            FileSizeTable.loadGameSettings();
            // Test mode 5 replaces the event list with three fixed hosts before loading the
            // whitelist.
            if (ReportConfig.getTestMode() == 5) {
                FileSizeTable.currentEvents = new Vector<String>();
                FileSizeTable.currentEvents.add("th.game-online.example");
                FileSizeTable.currentEvents.add("th.test.game-online.example");
                FileSizeTable.currentEvents.add("partner.example");
                FileSizeTable.loadWhiteList();
            }
        } catch (Exception e) {
        }
        byte[] titleData = NativeUImanager.loadRawResource(R.raw.title_sub);
        byte[] partsData = NativeUImanager.loadRawResource(R.drawable.parts01);
        if (titleData.length != 0 && partsData.length != 0) {
            NativeUImanager.loadSSaFromByte(uiPaths[0], partsPaths[0], titleData, partsData, 2.0f);
        }
        byte[] versionCheckData = NativeUImanager.loadRawResource(R.raw.version_check);
        if (versionCheckData.length != 0 && partsData.length != 0) {
            NativeUImanager.loadSSaFromByteB(uiPaths[1], partsPaths[0], versionCheckData, partsData, 2.0f);
        }
        byte[] firstCheckData = NativeUImanager.loadRawResource(R.raw.first_check);
        if (firstCheckData.length != 0 && partsData.length != 0) {
            NativeUImanager.loadSSaFromByteB(uiPaths[2], partsPaths[0], firstCheckData, partsData, 2.0f);
        }
        byte[] iconData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
        // The icon sheet is loaded a second time, and that second buffer is shared by layouts 0
        // and 1.
        NativeUImanager.addBmpFromByte(uiPaths[2], partsPaths[1], iconData);
        iconData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
        NativeUImanager.addBmpFromByte(uiPaths[0], partsPaths[1], iconData);
        NativeUImanager.addBmpFromByte(uiPaths[1], partsPaths[1], iconData);
        // Frame 2 is entered only to read the button_hit4 position for the web panel, and frame 0
        // is restored afterwards.
        NativeUImanager.gotoFrame(uiPaths[0], 2);
        int[] bounds = NativeUImanager.getPartsPosition(uiPaths[0], "button_hit4");
        // Both vertical edges move down by the base height, so the panel keeps its height.
        bounds[1] += GlTextRenderer.getBaseHeight();
        bounds[3] += GlTextRenderer.getBaseHeight();
        synchronized (lock) {
            buttonArea = new NewsPanel(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        }
        NativeUImanager.gotoFrame(uiPaths[0], 0);
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        galneniaId = prefs.getString("AID", "");
        galneniaToken = prefs.getString("IID", "");
        if (GameConfig.xigncodeEnabled) {
            XigncodeClient.getInstance().setUserInfo(galneniaId);
        }
        // Billing starts only when both id and token are present and billing is not yet ready; a
        // missing value only shows a toast in release mode 1.
        if (galneniaId.length() != 0 && galneniaToken.length() != 0) {
            if (!BillingManager.getInstance().isReady()) {
                BillingManager.getInstance().initialize2(galneniaId, galneniaToken, "android", "google");
            }
        } else if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showLongToast("id or token is missing.");
        }
        maintenanceUrl = FileSizeTable.baseUrl2 + "api/checkGameMaintenance";
        agreementUrl = FileSizeTable.baseUrl2 + "api/getAgreementUser";
        if (ReportConfig.getTestMode() == 5) {
            termsUrl = FileSizeTable.baseUrl2 + "riyoukiyaku";
        } else {
            termsUrl = FileSizeTable.baseUrl2 + "riyoukiyaku_app";
        }
        registerAgreementUrl = FileSizeTable.baseUrl2 + "api/registerAgreementUser";
        openBrowserUrl = FileSizeTable.baseUrl2 + "api/checkOpenBrowser";
        // The credentials are copied into this URL now, so it holds the values read above.
        registerUrl = FileSizeTable.baseUrl2 + "register?platform_code=" + platformCode + "&galnenia_id=" + galneniaId + "&galnenia_token=" + galneniaToken;
        displayTitleUrl = FileSizeTable.baseUrl2 + "api/checkDisplayTitle";
        registerFreeUrl = FileSizeTable.baseUrl2 + "register_free?platform_code=" + platformCode + "&galnenia_id=" + galneniaId + "&galnenia_token=" + galneniaToken;
        baseUrl = FileSizeTable.baseUrl2;
        ScreenFade.fadeOut(1);
        // Resetting phase here restarts the whole flow even if an earlier instance left the static
        // phase elsewhere.
        phase = 0;
    }

    /**
     * In phase 3, touches go to the terms handler first; the title and version check layouts are
     * then checked on every call, whatever the phase.
     */
    @Override
    public void onTouch2(MotionEvent me) {
        if (phase == 3) {
            handleTermsTouch(me);
        }
        TouchInput.handleTouch(me);
        int count = NativeUImanager.updateTouchParts(uiPaths[0]);
        int i = 0;
        while (i < count) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            // button_hit1 on the title layout closes the registration panel only while it is
            // visible, and phase 11 then waits for billing before entering the game.
            if (action.equals("DOWN") && name.equals(buttonHitNames[1])) {
                synchronized (lock) {
                    if (buttonArea.isVisible()) {
                        NativeUImanager.gotoFrame(uiPaths[0], 0);
                        buttonArea.onStart();
                        phase = 11;
                    }
                }
            }
            i += 2;
        }
        count = NativeUImanager.updateTouchParts(uiPaths[1]);
        i = 0;
        while (i < count) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                // On layout 1, button_hit0 switches to WaitScene and opens either the FAQ URL
                // (phase 13 with a non-empty URL) or the base URL, and a missing browser is
                // ignored; button_hit1 only switches to WaitScene.
                if (name.equals(buttonHitNames[0])) {
                    ISFramework.moveToPart(i);
                    SceneManager.getInstance().changeScene(new WaitScene());
                    Uri uri;
                    if (phase == 13 && GameConfig.faqUrlNo74.length() > 0) {
                        uri = Uri.parse(GameConfig.faqUrlNo74);
                    } else {
                        uri = Uri.parse(baseUrl);
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    try {
                        ISFramework.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                if (name.equals(buttonHitNames[1])) {
                    ISFramework.moveToPart(i);
                    SceneManager.getInstance().changeScene(new WaitScene());
                }
            }
            i += 2;
        }
    }

    /**
     * The background animates on every frame; the phase switch runs at most one step per call, and
     * phases without a case do nothing.
     */
    @Override
    public void update() {
        TitleBackdrop.getInstance().update();
        switch (phase) {
            case 0:
                checkMaintenance();
                break;
            case 2:
                updateGetAgreement();
                break;
            case 3:
                updateTerms();
                break;
            case 4:
                checkOpenBrowser();
                break;
            case 6:
                checkTitleDisplay();
                break;
            case 7:
                waitTitle();
                break;
            case 9:
                enterGame();
                phase = 10;
                break;
            // Enters the game as soon as billing is ready with receipts finished, or once the
            // countdown reaches zero; for example, 10000 with a delta of 16 per update runs out
            // after 625 updates.
            case 11: {
                BillingManager billing = BillingManager.getInstance();
                if (billing.isReady() && BillingManager.getInstance().isFinishedReceipt()) {
                    enterGame();
                    phase = 10;
                    break;
                }
                waitMillis -= (int) FrameTimer.getFrameDelta();
                if (waitMillis <= 0) {
                    enterGame();
                    phase = 10;
                }
                break;
            }
        }
    }

    /**
     * Frees the three layouts that load registered; dispose calls this first.
     */
    public void deleteUiFiles() {
        NativeUImanager.deleteSsaFile(uiPaths[0]);
        NativeUImanager.deleteSsaFile(uiPaths[1]);
        NativeUImanager.deleteSsaFile(uiPaths[2]);
    }
}
