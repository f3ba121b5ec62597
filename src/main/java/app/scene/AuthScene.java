/*
 * Shows the sign-in screen over the title backdrop: a wait message while sign-in runs, then for
 * AuthListener failure statuses 4 to 7 the matching error text with retry, news-link and end
 * buttons. load builds the native UI layout and caches text and button coordinates from frames 1,
 * 2 and 6. update polls AuthListener each tick and switches the layout frame once per finished
 * login attempt. draw renders the status text at the cached coordinates, and onTouch2 turns button
 * presses into scene changes. Two layouts exist: the centered one is used when
 * GameConfig.layoutType is 1 and the distribution code is not 2.
 */
package app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.skill.PermissionHelper;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.TitleBackdrop;

import com.galnenia.iruna_alpha.Authenticate.AuthListener;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import java.lang.reflect.Array;

public class AuthScene extends BaseScene {
    /**
     * Key of the single native UI file; every NativeUImanager call in this scene passes
     * ssaFiles[0], and dispose deletes it.
     */
    private static final String[] ssaFiles = {"/ui/version_check.dat"};
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Touch part names checked in onTouch2: index 0 restarts this scene, index 1 opens an external
     * page, index 2 moves to WaitScene.
     */
    private static final String[] buttonHitNames = {"button_hit0", "button_hit1", "button_hit2"};
    private static final String[] partNames = {"text_str0", "text_str1", "button_center0", "button_center1", "button_center2"};
    private static final String[] centerPartNames = {"text_str_center0", "text_str_center1", "text_str_center2", "text_str_center3", "button_center0", "button_center1"};
    /**
     * One x/y row per partNames entry, read in frame 1, except row 4, which load overwrites with
     * its frame 2 position.
     */
    private int[][] positions;
    /**
     * One x/y row per centerPartNames entry, read in frame 6; it stays null unless the centered
     * layout is active, and draw reads it only under that same condition.
     */
    private int[][] centerPositions;
    /**
     * Overwritten on every draw with the height of text_str0 (index 3 minus index 1 of its
     * position array), which is also used as the font size.
     */
    private int rowHeight;

    @Override
    public void dispose() {
        deleteUi();
    }

    public void deleteUi() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
    }

    @Override
    public void draw() {
        String str;
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupOrtho2D();
        TitleBackdrop.getInstance().draw();
        NativeUImanager.redrawScreen();
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        int[] partsPosition = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[0]);
        int[] partsPosition2 = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[1]);
        // The text row height is measured live each frame, so the font follows the current layout
        // frame.
        int i = partsPosition[3] - partsPosition[1];
        this.rowHeight = i;
        GlTextRenderer.setFontSize(i);
        GlTextRenderer.setTextColor(-1);
        AuthListener authListener = AuthListener.getInstance();
        int status = authListener.getStatus();
        // Any status other than 4, 5, 6 or 7 is treated as still in progress and only shows the
        // two waiting lines.
        if (status != 4) {
            if (status != 5) {
                if (status != 6) {
                    if (status != 7) {
                        GlTextRenderer.drawText(ISFramework.getString("authroizing"), partsPosition[0], partsPosition[1]);
                        GlTextRenderer.drawText(ISFramework.getString("please_wait"), partsPosition2[0], partsPosition2[1]);
                    } else if (GameConfig.layoutType != 1 || ReportConfig.getDistributionCode() == 2) {
                        GlTextRenderer.drawText(ISFramework.getString("miss_authenticat"), partsPosition[0], partsPosition[1]);
                        // The end button label takes its x from positions[4] (frame 2) but its y
                        // from positions[2], so it shares a row with the other buttons.
                        GlTextRenderer.drawTextCentered(ISFramework.getString("end_aply"), this.positions[4][0], this.positions[2][1]);
                    } else {
                        String string = ISFramework.getString("miss_authenticat2");
                        int[] iArr = this.centerPositions[0];
                        GlTextRenderer.drawTextCentered(string, iArr[0], iArr[1]);
                        GlTextRenderer.drawTextCentered(ISFramework.getString("please_try_again"), this.centerPositions[1][0], this.centerPositions[1][1]);
                        GlTextRenderer.drawTextCentered(ISFramework.getString("retry"), this.positions[2][0], this.positions[2][1]);
                        str = "maintenance_twitter";
                        GlTextRenderer.drawTextCentered(ISFramework.getString(str), this.positions[3][0], this.positions[2][1]);
                    }
                } else if (GameConfig.layoutType != 1 || ReportConfig.getDistributionCode() == 2) {
                    GlTextRenderer.drawText(ISFramework.getString("miss_authenticat"), partsPosition[0], partsPosition[1]);
                    GlTextRenderer.drawText(ISFramework.getString("good_radio_waves_onece"), partsPosition2[0], partsPosition2[1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("end_aply"), this.positions[4][0], this.positions[2][1]);
                } else {
                    String string2 = ISFramework.getString("miss_authenticat2");
                    int[] iArr2 = this.centerPositions[0];
                    GlTextRenderer.drawTextCentered(string2, iArr2[0], iArr2[1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("if_communication_is_unstable"), this.centerPositions[1][0], this.centerPositions[1][1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("good_location_of_radio_waves"), this.centerPositions[2][0], this.centerPositions[2][1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("please_try_again"), this.centerPositions[3][0], this.centerPositions[3][1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("retry"), this.centerPositions[4][0], this.centerPositions[4][1]);
                    str = "maintenance_twitter";
                    GlTextRenderer.drawTextCentered(ISFramework.getString(str), this.centerPositions[5][0], this.centerPositions[5][1]);
                }
            } else if (GameConfig.layoutType != 1 || ReportConfig.getDistributionCode() == 2) {
                GlTextRenderer.drawText(ISFramework.getString("not_lookat_googleID"), partsPosition[0], partsPosition[1]);
                GlTextRenderer.drawText(ISFramework.getString("synchro_body_and_ID"), partsPosition2[0], partsPosition2[1]);
                GlTextRenderer.drawTextCentered(ISFramework.getString("end_aply"), this.positions[4][0], this.positions[2][1]);
            } else {
                String string3 = ISFramework.getString("not_lookat_googleID2");
                int[] iArr3 = this.centerPositions[0];
                GlTextRenderer.drawTextCentered(string3, iArr3[0], iArr3[1]);
                GlTextRenderer.drawTextCentered(ISFramework.getString("synchro_body_and_ID"), this.centerPositions[1][0], this.centerPositions[1][1]);
                GlTextRenderer.drawTextCentered(ISFramework.getString("retry"), this.positions[2][0], this.positions[2][1]);
                str = "maintenance_twitter";
                GlTextRenderer.drawTextCentered(ISFramework.getString(str), this.positions[3][0], this.positions[2][1]);
            }
        } else if (GameConfig.layoutType != 1 || ReportConfig.getDistributionCode() == 2) {
            GlTextRenderer.drawText(ISFramework.getString("miss_authenticat"), partsPosition[0], partsPosition[1]);
            GlTextRenderer.drawText(ISFramework.getString("amazon_error"), partsPosition2[0], partsPosition2[1]);
            GlTextRenderer.drawTextCentered(ISFramework.getString("end_aply"), this.positions[4][0], this.positions[2][1]);
        } else {
            String string4 = ISFramework.getString("miss_authenticat");
            int[] iArr4 = this.centerPositions[0];
            GlTextRenderer.drawTextCentered(string4, iArr4[0], iArr4[1]);
            GlTextRenderer.drawTextCentered(ISFramework.getString("amazon_error"), this.centerPositions[1][0], this.centerPositions[1][1]);
            GlTextRenderer.drawTextCentered(ISFramework.getString("retry"), this.positions[2][0], this.positions[2][1]);
            str = "maintenance_twitter";
            GlTextRenderer.drawTextCentered(ISFramework.getString(str), this.positions[3][0], this.positions[2][1]);
        }
    }

    @Override
    public void load() {
        // The notification permission request comes first, before any UI data is loaded.
        PermissionHelper.requestNotificationPermission();
        byte[] loadRawResource = NativeUImanager.loadRawResource(R.raw.version_check);
        byte[] loadRawResource2 = NativeUImanager.loadRawResource(R.drawable.parts01);
        // The SSA layout is built only when both raw resources are non-empty; the icon bitmap
        // below is still added either way.
        if (!(loadRawResource.length == 0 || loadRawResource2.length == 0)) {
            NativeUImanager.loadSSaFromByteB(ssaFiles[0], partsFiles[0], loadRawResource, loadRawResource2, 2.0F);
        }
        NativeUImanager.addBmpFromByte(ssaFiles[0], partsFiles[1], NativeUImanager.loadRawResource(R.drawable.parts_icon01));
        NativeUImanager.gotoFrame(ssaFiles[0], 1);
        // Allocates a partNames.length x 2 array, which is five rows of x and y.
        int[][] iArr = (int[][]) Array.newInstance(Integer.TYPE, new int[]{partNames.length, 2});
        this.positions = iArr;
        int[] partsPosition = null;
        int i = 0;
        while (true) {
            String[] strArr = partNames;
            if (i >= strArr.length) {
                break;
            }
            // Each part is read while frame 1 is shown, so the cached coordinates are that frame's
            // placement.
            partsPosition = NativeUImanager.getPartsPosition(ssaFiles[0], strArr[i]);
            int[] iArr2 = this.positions[i];
            iArr2[0] = partsPosition[0];
            iArr2[1] = partsPosition[1];
            i++;
        }
        // button_center2 sits at a different place in frame 2, the frame update shows for the
        // plain-layout errors, so its row is replaced.
        NativeUImanager.gotoFrame(ssaFiles[0], 2);
        int[] partsPosition2 = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[4]);
        int[] iArr3 = this.positions[4];
        iArr3[0] = partsPosition2[0];
        iArr3[1] = partsPosition2[1];
        // Same condition draw and update use for the centered layout; centerPositions exists only
        // when it holds.
        if (GameConfig.layoutType == 1 && ReportConfig.getDistributionCode() != 2) {
            NativeUImanager.gotoFrame(ssaFiles[0], 6);
            int[][] iArr4 = (int[][]) Array.newInstance(Integer.TYPE, new int[]{centerPartNames.length, 2});
            this.centerPositions = iArr4;
            int i2 = 0;
            while (true) {
                String[] strArr2 = centerPartNames;
                if (i2 >= strArr2.length) {
                    break;
                }
                partsPosition2 = NativeUImanager.getPartsPosition(ssaFiles[0], strArr2[i2]);
                int[] iArr5 = this.centerPositions[i2];
                iArr5[0] = partsPosition2[0];
                iArr5[1] = partsPosition2[1];
                i2++;
            }
        }
        // Frame 0 is left showing until update picks an error frame.
        NativeUImanager.gotoFrame(ssaFiles[0], 0);
        // partsPosition2 holds the last part read: centerPartNames[5] in the centered layout,
        // otherwise button_center2 in frame 2. draw recomputes rowHeight anyway.
        this.rowHeight = partsPosition2[3] - partsPosition2[1];
        ScreenFade.fadeOut(15);
        SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        // The screenshot scan runs once per install; commit writes the flag synchronously before
        // the scene continues.
        if (!sharedPreferences.getBoolean("SCNA_SS", false)) {
            GlTextRenderer.scanScreenshots();
            android.content.SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("SCNA_SS", true);
            edit.commit();
        }
        // Resets the listener so a stale status from an earlier attempt does not drive update.
        AuthListener.resetInstance();
    }

    @Override
    public void onTouch2(MotionEvent motionEvent) {
        TouchInput.onTouchEvent(motionEvent);
        int updateTouchParts = NativeUImanager.updateTouchParts(ssaFiles[0]);
        // touchNames holds pairs of part name and action, so the loop steps by two and
        // updateTouchParts returns the filled length, e.g. 4 for two touched parts.
        for (int i = 0; i < updateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            // Only the DOWN action of each pair triggers a button.
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals(buttonHitNames[0])) {
                    ISFramework.moveToPart(i);
                    // Retry builds a fresh AuthScene, so load runs again and resets AuthListener.
                    SceneManager.getInstance().setScene(new AuthScene());
                } else if (str.equals(buttonHitNames[1])) {
                    ISFramework.moveToPart(i);
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/example_news"));
                    // A missing browser is ignored and the screen stays as it is.
                    try {
                        ISFramework.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                    }
                } else if (str.equals(buttonHitNames[2])) {
                    ISFramework.moveToPart(i);
                    // End uses changeScene, not setScene as the retry does.
                    SceneManager.getInstance().changeScene(new WaitScene());
                }
            }
        }
    }

    @Override
    public void update() {
        TitleBackdrop.getInstance().update();
        AuthListener authListener = AuthListener.getInstance();
        int status = authListener.getStatus();
        // Status 3 leaves for the title screen without waiting for a pending login flag.
        if (status == 3) {
            SceneManager.getInstance().setScene(new TitleScreen());
        } else if (authListener.consumeLoginPending()) {
            ISFramework.hideLoading();
            // The plain layout uses frame 2 for every failure status; the centered layout uses
            // frame 1 for statuses 4, 5 and 7 and frame 6 for status 6.
            if (GameConfig.layoutType != 1 || ReportConfig.getDistributionCode() == 2) {
                if (status == 4 || status == 5 || status == 6 || status == 7) {
                    NativeUImanager.gotoFrame(ssaFiles[0], 2);
                }
            } else if (status == 4 || status == 5) {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
            } else if (status == 6) {
                NativeUImanager.gotoFrame(ssaFiles[0], 6);
            } else if (status == 7) {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
            }
        }
    }
}
