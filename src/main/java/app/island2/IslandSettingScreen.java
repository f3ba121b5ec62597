/*
 * Runs the island settings screen. load asks the native layer for the island's current settings,
 * waits for the reply, parses it into fields, and loads the layout whose named part positions
 * place every label. On each frame, handleInput turns touch-down events into row selection, value
 * arrows and text-input launches, and update finishes text entry and checks the title. draw
 * renders the rows from the same shared fields, and restrictionIndex decides whether all four rows
 * or only the first two are shown and which layout frame is active. load must run before draw or
 * handleInput so the position arrays are filled, and saveSetting sends the edited fields back when
 * the update button is pressed.
 */
package app.island2;

import android.os.SystemClock;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ResourcePaths;
import app.input.TextInput;
import app.ui.CloseButton;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class IslandSettingScreen {
    /**
     * Bitmap files layered onto the layout in load: the first is loaded together with the layout
     * and the other two are added to it.
     */
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    public static final String[] buttonKeys = {ISFramework.getString("island_setting_back"), ISFramework.getString("island_setting_update")};
    public static final String[] settingKeys = {ISFramework.getString("island_setting_title"), ISFramework.getString("island_setting_invit_limit"), ISFramework.getString("island_setting_num"), ISFramework.getString("password")};
    public static final String[] restrictionKeys = {ISFramework.getString("island_setting_num_limit"), ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_friend_only"), ISFramework.getString("island_setting_guild_only")};
    /**
     * Holds one pair of help lines per setting row, indexed by selectedIndex, and draw centres
     * both lines at the two info positions. The restriction row's second line is empty.
     */
    public static final String[][] helpTexts = {new String[]{ISFramework.getString("island_please_set_title"), ISFramework.getString("island_name_max_sixteen")}, new String[]{ISFramework.getString("island_setting_connect"), ""}, new String[]{ISFramework.getString("island_login_able_num_setting"), ISFramework.getString("island_max_login_num_fifty")}, new String[]{ISFramework.getString("island_setting_password"), ISFramework.getString("island_password_max_num_four")}};
    /**
     * Set only from received data and sent back unchanged by saveSetting, so it stays 0 if no data
     * was ever parsed.
     */
    private short accessType;
    /**
     * Each entry is replaced in load by a position array from the layout, and draw uses elements 0
     * and 1 of each as text coordinates.
     */
    private int[][] buttonPositions = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{2, 4}));
    private DialogWidget dialog;
    private String islandName = new String();
    private String islandPassword = new String();
    private short inviteLimit;
    private int[][] infoPositions;
    /**
     * A 1-based index into restrictionKeys that the arrow handlers keep within 1..4. The value 1
     * shows all four rows and selects layout frame 1.
     */
    private short restrictionIndex;
    /**
     * Value anchors for the restriction, invite limit and password rows, taken from
     * setting_center3, setting_center5 and setting_center7.
     */
    private int[][] settingCenters;
    /**
     * Even index 2*r holds the label position of row r, and index 1 holds where the title value is
     * drawn.
     */
    private int[][] settingPositions;
    private short unusedFlagTwo;
    private short unusedFlagOne;
    /**
     * The highlighted row, 0 to 3, which also picks the help text and decides which text input a
     * second tap opens.
     */
    private int selectedIndex;
    /**
     * 0 is idle, 1 means text input is open, 2 means the entered text is being applied, and 3
     * means the rejection dialog is shown.
     */
    private int state;

    /**
     * The parameter is not read. The constructor sets the defaults: first restriction, invite
     * limit 1 and first row selected. The two fixed values -1 and 0 are sent as the last two
     * shorts of every save.
     */
    public IslandSettingScreen(int i) {
        this.settingPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{8, 4});
        this.settingCenters = (int[][]) Array.newInstance(Integer.TYPE, new int[]{3, 4});
        this.infoPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{2, 4});
        this.selectedIndex = 0;
        this.restrictionIndex = (short)1;
        this.inviteLimit = (short)1;
        this.unusedFlagOne = (short) -1;
        this.unusedFlagTwo = (short)0;
        this.dialog = new DialogWidget();
    }

    /**
     * An empty title is replaced with the placeholder only when hintMode is 1; otherwise the empty
     * string is returned as is.
     */
    private String getDisplayName() {
        String str = this.islandName;
        if (GameConfig.hintMode == 1 && str.length() == 0) {
            str = ISFramework.getString("enter_title");
        }
        return str;
    }

    private String getDisplayPassword() {
        String str = this.islandPassword;
        if (GameConfig.hintMode == 1 && this.islandPassword.length() == 0) {
            str = ISFramework.getString("password_none");
        }
        return str;
    }

    /**
     * Releases the layout loaded in load, so draw and handleInput have no layout to use until load
     * runs again.
     */
    public void deleteSettingFile() {
        NativeUImanager.deleteSsaFile("/ui/island/island_setting.dat");
    }

    public void draw() {
        NativeUImanager.drawSsaOne("/ui/island/island_setting.dat");
        CloseButton.getInstance().draw();
        // The font size for all text is element 3 minus element 1 of the first button position;
        // for example, 10 and 42 give a size of 32.
        GlTextRenderer.setFontSize(this.buttonPositions[0][3] - this.buttonPositions[0][1]);
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < 2; i++) {
            GlTextRenderer.drawTextCentered(buttonKeys[i], this.buttonPositions[i][0], this.buttonPositions[i][1]);
        }
        // Every visible row is first drawn in the dimmed colour. The selected row's label and
        // value are then drawn again in colour -1 on top, which highlights them.
        if (this.restrictionIndex == 1) {
            GlTextRenderer.setTextColor(-8947849);
            for (int i = 0; i < 4; i++) {
                GlTextRenderer.drawText(settingKeys[i], this.settingPositions[i * 2][0], this.settingPositions[i * 2][1]);
            }
            GlTextRenderer.drawText(getDisplayName(), this.settingPositions[1][0], this.settingPositions[1][1]);
            GlTextRenderer.drawTextCentered(restrictionKeys[this.restrictionIndex - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
            GlTextRenderer.drawTextCentered(String.valueOf(this.inviteLimit), this.settingCenters[1][0], this.settingCenters[1][1]);
            GlTextRenderer.drawTextCentered(getDisplayPassword(), this.settingCenters[2][0], this.settingCenters[2][1]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(settingKeys[this.selectedIndex], this.settingPositions[this.selectedIndex * 2][0], this.settingPositions[this.selectedIndex * 2][1]);
            if (this.selectedIndex == 0) {
                GlTextRenderer.drawText(this.islandName, this.settingPositions[1][0], this.settingPositions[1][1]);
            } else if (this.selectedIndex == 1) {
                GlTextRenderer.drawTextCentered(restrictionKeys[this.restrictionIndex - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
            } else if (this.selectedIndex == 2) {
                GlTextRenderer.drawTextCentered(String.valueOf(this.inviteLimit), this.settingCenters[1][0], this.settingCenters[1][1]);
            } else if (this.selectedIndex == 3) {
                GlTextRenderer.drawTextCentered(getDisplayPassword(), this.settingCenters[2][0], this.settingCenters[2][1]);
            }
            GlTextRenderer.drawTextCentered(helpTexts[this.selectedIndex][0], this.infoPositions[0][0], this.infoPositions[0][1]);
            GlTextRenderer.drawTextCentered(helpTexts[this.selectedIndex][1], this.infoPositions[1][0], this.infoPositions[1][1]);
        } else if (this.restrictionIndex > 0) {
            GlTextRenderer.setTextColor(-8947849);
            for (int i = 0; i < 2; i++) {
                GlTextRenderer.drawText(settingKeys[i], this.settingPositions[i * 2][0], this.settingPositions[i * 2][1]);
            }
            GlTextRenderer.drawText(getDisplayName(), this.settingPositions[1][0], this.settingPositions[1][1]);
            GlTextRenderer.drawTextCentered(restrictionKeys[this.restrictionIndex - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(settingKeys[this.selectedIndex], this.settingPositions[this.selectedIndex * 2][0], this.settingPositions[this.selectedIndex * 2][1]);
            if (this.selectedIndex == 0) {
                GlTextRenderer.drawText(getDisplayName(), this.settingPositions[1][0], this.settingPositions[1][1]);
            } else if (this.selectedIndex == 1) {
                GlTextRenderer.drawTextCentered(restrictionKeys[this.restrictionIndex - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
            }
            GlTextRenderer.drawTextCentered(helpTexts[this.selectedIndex][0], this.infoPositions[0][0], this.infoPositions[0][1]);
            GlTextRenderer.drawTextCentered(helpTexts[this.selectedIndex][1], this.infoPositions[1][0], this.infoPositions[1][1]);
        }
        this.dialog.draw();
    }

    public void load() {
        this.dialog.reset();
        this.dialog.clear();
        NativeConnection.islandGetSetting();
        // Wait up to 20 seconds for the setting request to finish
        long currentTimeMillis = SystemClock.uptimeMillis();
        double currentTimeMillis2 = (double) currentTimeMillis;
        // Busy-spins on the calling thread, measuring elapsed time from the start value held in
        // currentTimeMillis2. The loop leaves on state 0, on state 2, or after 20000 ms.
        // readSettingData runs in every case, so if no data comes back the fields keep their
        // earlier values.
        while (NativeConnection.getIslandComSettingState() != 0 && NativeConnection.getIslandComSettingState() != 2 && ((double) currentTimeMillis) - currentTimeMillis2 <= 20000.0d) {
            currentTimeMillis = SystemClock.uptimeMillis();
        }
        readSettingData();
        String str = ResourcePaths.basePath;
        NativeUImanager.loadSsaFileB(str, "/ui/island/island_setting.dat", partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(str, "/ui/island/island_setting.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(str, "/ui/island/island_setting.dat", partFiles[2]);
        NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
        for (int i = 0; i < 2; i++) {
            // Replaces the arrays made in the constructor with those returned by the layout, and
            // draw reads them on every frame.
            this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "button_center" + i);
            this.infoPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "info_center" + i);
        }
        for (int i = 0; i < 8; i++) {
            this.settingPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_str" + i);
        }
        this.settingCenters[0] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center3");
        this.settingCenters[1] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center5");
        this.settingCenters[2] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center7");
        this.selectedIndex = 0;
        // Chooses the frame from the restriction value just parsed, using the same rule as the
        // arrow handlers: frame 1 for restriction 1, frame 2 otherwise.
        if (this.restrictionIndex == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
        }
    }

    /**
     * The payload order is title string, then restriction, invite limit and access type as shorts,
     * then the password string. Returns true after a full parse and false for null data or an
     * IOException, which is reported; fields read before the failure keep their new values.
     */
    public boolean readSettingData() {
        boolean z = false;
        byte[] data = NativeConnection.islandGetSettingData();
        if (data == null) {
            return z;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            this.islandName = NativeConnection.readString(dataInputStream);
            this.restrictionIndex = NativeConnection.readShort(dataInputStream);
            this.inviteLimit = NativeConnection.readShort(dataInputStream);
            this.accessType = NativeConnection.readShort(dataInputStream);
            this.islandPassword = NativeConnection.readString(dataInputStream);
            return true;
        } catch (IOException e) {
            CrashReporter.report(e);
            return z;
        }
    }

    public void saveSetting() {
        // Shorts are sent in the order restriction, invite limit, access type, then the
        // constructor constants -1 and 0, with title and password passed separately. No further
        // checks are made here.
        NativeConnection.islandSaveSetting(new short[]{this.restrictionIndex, this.inviteLimit, this.accessType, this.unusedFlagOne, this.unusedFlagTwo}, this.islandName, this.islandPassword);
    }

    /**
     * Returns 1 for the back button, 2 for the update button after saving, and 0 otherwise,
     * including while the dialog or text input is open.
     */
    public int handleInput() {
        if (this.dialog.isShown()) {
            this.dialog.processTouch();
            return 0;
        } else if (this.state == 1) {
            return 0;
        } else {
            int updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_setting.dat");
            // touchNames holds pairs, with the part name at i and its event at i+1, hence the step
            // of 2. Only DOWN events act.
            for (int i = 0; i < updateTouchParts; i += 2) {
                String str = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (str.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        return 1;
                    } else if (str.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        saveSetting();
                        return 2;
                    } else if (str.equals("setting_hit0")) {
                        // The first tap selects the row. A tap on the already selected row opens
                        // text input seeded with the current title and moves to state 1 so update
                        // collects the result.
                        if (this.selectedIndex != 0) {
                            ISFramework.moveToPart(i);
                            this.selectedIndex = 0;
                        } else {
                            TextInput.showInput(this.islandName, 0, 1, 16);
                            this.state = 1;
                        }
                        return 0;
                    } else if (str.equals("setting_hit1")) {
                        if (this.selectedIndex != 1) {
                            ISFramework.moveToPart(i);
                            this.selectedIndex = 1;
                        }
                        return 0;
                    } else if (str.equals("setting_hit2")) {
                        if (this.selectedIndex != 2) {
                            ISFramework.moveToPart(i);
                            this.selectedIndex = 2;
                        }
                        return 0;
                    } else {
                        // The restriction arrows wrap around: from 1 the left arrow gives 0, which
                        // becomes 4, and from 4 the right arrow gives 5, which becomes 1. These
                        // branches do not return, so the loop goes on with the remaining touch
                        // entries.
                        if (str.equals("arrow_hit0")) {
                            ISFramework.moveToPart(i);
                            this.restrictionIndex = (short) (this.restrictionIndex - 1);
                            if (this.restrictionIndex < 1) {
                                this.restrictionIndex = 4;
                            }
                            if (this.restrictionIndex == 1) {
                                NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
                            } else {
                                NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
                            }
                        } else if (str.equals("arrow_hit1")) {
                            ISFramework.moveToPart(i);
                            this.restrictionIndex = (short) (this.restrictionIndex + 1);
                            if (this.restrictionIndex > 4) {
                                this.restrictionIndex = 1;
                            }
                            if (this.restrictionIndex == 1) {
                                NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
                            } else {
                                NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
                            }
                        }
                        // Rows 2 and 3 and the limit arrows respond only while all four rows are
                        // shown. The hit part names differ from the row numbers: setting_hit5
                        // selects row 2 and setting_hit3 selects row 3.
                        if (this.restrictionIndex == 1) {
                            if (str.equals("setting_hit5")) {
                                if (this.selectedIndex != 2) {
                                    ISFramework.moveToPart(i);
                                    this.selectedIndex = 2;
                                } else {
                                    // The current limit is turned into text to seed the input, and
                                    // update parses it back and clamps it.
                                    TextInput.showInput(Integer.toString(this.inviteLimit), 0, 2, 2);
                                    this.state = 1;
                                }
                                return 0;
                            } else if (str.equals("setting_hit3")) {
                                if (this.selectedIndex != 3) {
                                    ISFramework.moveToPart(i);
                                    this.selectedIndex = 3;
                                } else {
                                    TextInput.showInput(this.islandPassword, 0, 1, 4);
                                    this.state = 1;
                                }
                                return 0;
                            } else if (str.equals("arrow_hit2")) {
                                ISFramework.moveToPart(i);
                                // The limit arrows clamp to 1..50; at 50 the up arrow leaves 50,
                                // and at 1 the down arrow leaves 1.
                                if (this.inviteLimit > (short)1) {
                                    this.inviteLimit = (short) (this.inviteLimit - 1);
                                }
                            } else if (str.equals("arrow_hit3")) {
                                ISFramework.moveToPart(i);
                                if (this.inviteLimit < (short)50) {
                                    this.inviteLimit = (short) (this.inviteLimit + 1);
                                }
                            }
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Advances the text-entry state machine. The result is applied to the row held in
     * selectedIndex, which cannot change while the input is open because handleInput ignores
     * touches in state 1.
     */
    public void update() {
        switch (this.state) {
            case 1:
                if (TextInput.isFinished()) {
                    this.state = 2;
                    break;
                }
                break;
            case 2:
                String normalize;
                // For rows other than the title, row 3 takes the text as is, even when empty. Row
                // 2 parses and clamps it, and empty text leaves the limit unchanged. Row 1 just
                // returns to idle.
                if (this.selectedIndex != 0) {
                    if (this.selectedIndex == 3) {
                        this.islandPassword = TextInput.getText();
                        this.state = 0;
                    } else if (this.selectedIndex == 2 && TextInput.getText().length() != 0) {
                        // The parsed value is clamped to 1..50; for example, "75" gives 50, "0"
                        // gives 1 and "12" gives 12.
                        int intValue = Integer.valueOf(TextInput.getText()).intValue();
                        if (intValue < 1) {
                            this.inviteLimit = (short) 1;
                        } else if (intValue > 50) {
                            this.inviteLimit = (short)50;
                        } else {
                            this.inviteLimit = (short) intValue;
                        }
                        this.state = 0;
                    }
                    this.state = 0;
                    break;
                }
                normalize = TextInput.getText();
                // The title is accepted only when normalising leaves it unchanged and it contains
                // none of the four reserved strings. Otherwise the old title is kept and the
                // rejection dialog opens in state 3.
                String normalize2 = TextInput.normalize(normalize, 0);
                // Reject titles that change when normalized or contain reserved words
                if (normalize.equals(normalize2) && normalize2.indexOf(ISFramework.getString("development")) < 0 && normalize2.indexOf(ISFramework.getString("management")) < 0 && normalize2.indexOf(ISFramework.getString("smoll_gm")) < 0 && normalize2.indexOf(ISFramework.getString("big_GM")) < 0) {
                    this.islandName = normalize;
                    this.state = 0;
                    break;
                }
                this.dialog.setupMessage(new String[]{"", ISFramework.getString("island_cant_use_title")}, ISFramework.getString("isnalnd_ok"));
                this.state = 3;
                break;
            case 3:
                this.dialog.update();
                // Stays in state 3 until the dialog finishes with result 0, and draw keeps
                // rendering the dialog meanwhile.
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.state = 0;
                    break;
                }
        }
    }

    /**
     * Returns the stored short widened to int, reflecting received data or the latest edit.
     */
    public int getInviteLimit() {
        return this.inviteLimit;
    }

    /**
     * Returns the 1-based restriction index, normally 1 to 4 after any arrow press.
     */
    public int getRestrictionIndex() {
        return this.restrictionIndex;
    }
}
