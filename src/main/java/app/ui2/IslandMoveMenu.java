/*
 * Runs a touch-driven island travel menu as a state machine over one layout file, whose frames
 * show the main menu, the login-mode page, the island list page and the store search page.
 * menuState picks which frame is shown, what update() does with touches and what updateLogic()
 * polls. Selections lead to an island login request, an island list in islandSettings, the island
 * settings page in islandInfo, or a vendor MapScreen. loadResources() or enter() must run first,
 * because they create the dialog, the IslandScreen and the part positions that update(),
 * updateLogic() and draw() use without null checks.
 */
package app.ui2;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.island.ConnectTask;
import app.island.stall.StallManager;
import app.island2.IslandScreen;
import app.island2.IslandSettingScreen;
import app.player.PlayerActor;
import app.ui.BackgroundLayer;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

public class IslandMoveMenu extends Screen {
    /**
     * Index 0 is loaded as the layout's base data and indexes 1 and 2 are added as bitmaps to it
     * in loadResources().
     */
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * Indexed by the island error code in showLoginError(): column 0 is the first dialog line and
     * column 1 the second, which is empty in every row but index 9. An error code outside 0 to 12
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[][] loginErrorMessages = {{ISFramework.getString("islandmovemenu_success"), ""}, {ISFramework.getString("islandmovemenu_other_error"), ""}, {ISFramework.getString("islandmovemenu_in_member"), ""}, {ISFramework.getString("islandmovemenu_not_party"), ""}, {ISFramework.getString("islandmovemenu_not_friend"), ""}, {ISFramework.getString("islandmovemenu_not_guild"), ""}, {ISFramework.getString("islandmovemenu_people_max"), ""}, {ISFramework.getString("islandmovemenu_already_login"), ""}, {ISFramework.getString("islandmovemenu_non_island"), ""}, {ISFramework.getString("islandmovemenu_only_one"), ISFramework.getString("islandmovemenu_cant_invit")}, {ISFramework.getString("islandmovemenu_pass_diff"), ""}, {ISFramework.getString("islandmovemenu_creating"), ""}, {ISFramework.getString("islandmovemenu_creating"), ""}};
    /**
     * Row menuState - 1 holds the labels for menu states 1, 2 and 3. The store and vendor search
     * labels become "???" when their GameConfig flag is not 1, and both flags are read only once,
     * at class initialization.
     */
    private static final String[][] menuLabels = {new String[]{ISFramework.getString("islandmovemenu_myisland"), ISFramework.getString("islandmovemenu_othersisland"), GameConfig.storeSearchEnabled == 1 ? ISFramework.getString("islandmovemenu_search_store") : "???", GameConfig.vendorSearchEnabled == 1 ? ISFramework.getString("islandmovemenu_vendor_search") : "???", ISFramework.getString("back")}, new String[]{ISFramework.getString("islandmovemenu_invit_mode"), ISFramework.getString("islandmovemenu_creat_mode"), ISFramework.getString("island_menu_set"), ISFramework.getString("back")}, new String[]{ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_guild_only"), "???", ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_friend_only"), "???", ISFramework.getString("back")}};
    /**
     * Row 0 is shown on the login-mode page when the island mode is 1; otherwise the row is chosen
     * by subSelection. Row 1 column 1 is a format string that gets the invite limit in infoText.
     */
    private static final String[][] confirmLabels = {new String[]{ISFramework.getString("now_creat_mode"), ISFramework.getString("change_invit_mode_to_open_island")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_limi_is_num")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_party")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_friend")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_guild")}};
    /**
     * Titles for the island list page, indexed by subSelection in menu state 3.
     */
    private static final String[] listLabels = {ISFramework.getString("get_list_updateisland"), ISFramework.getString("get_list_guildisland"), ISFramework.getString("get_list_favoriteisland"), ISFramework.getString("get_list_partyisland"), ISFramework.getString("get_list_friendisland"), ISFramework.getString("get_event_info_default_close")};
    /**
     * States 1 to 4 are the four menu pages, and 5 means finished. 20 and 21 wait for a login
     * reply, and 22 shows the island settings page. 30 to 33, 40 and 41 show an island list, 50
     * the vendor search, 100 a finished list animation, and 200 hides the menu. In state 0 nothing
     * on this menu reacts.
     */
    private int menuState;
    /**
     * Has two roles: on the login-mode page it picks the confirmLabels row, and on the list page
     * it picks the listLabels title.
     */
    private int subSelection;
    /**
     * All four tables hold one int[4] per layout part, read once in loadResources(). Elements 0
     * and 1 are the text anchor, and elements 3 minus 1 give the font size.
     */
    private int[][] buttonPositions;
    private int[][] listPositions;
    private int[][] returnPositions;
    private int[][] textPositions;
    /**
     * The highlighted button. A second touch on the same button activates it.
     */
    private int selectedIndex;
    /**
     * Null for menu type 3 until enter() loads it. Its invite limit and restriction index drive
     * subSelection.
     */
    private IslandSettingScreen islandInfo;
    /**
     * confirmLabels[1][1] formatted with the invite limit, drawn only when subSelection is 1.
     */
    private String infoText;
    /**
     * Created in loadResources(). It holds the island list that is opened, rendered and animated
     * in states 30 and above.
     */
    private IslandScreen islandSettings;
    /**
     * Modal message dialog. While it is open, update() sends touches only to it.
     */
    private DialogWidget dialog;
    /**
     * Recomputed in each draw() call for states 30 and above; it decides whether the island list
     * is rendered.
     */
    private boolean active;
    /**
     * Set only by openFromIsland(), so the list hides while the screen fade is at its maximum.
     */
    private boolean pendingClose;
    /**
     * Created only when the vendor search opens (state 50), so states other than 50 must not touch
     * it without the null check that onStart() makes.
     */
    private MapScreen subMenu = null;
    /**
     * Type 1 allows every move; type 2 opens on the list page; type 3 opens on the store search
     * page, and finishing there sets state 5 instead of going back to the main menu.
     */
    private int menuType;

    /**
     * Only stores the type. Layout and data are loaded later by loadResources() or enter().
     */
    public IslandMoveMenu(int type) {
        this.menuType = type;
    }

    /**
     * Runs from update() for list and hidden states. A nonzero close result from the island list
     * goes back to the list or store search page. For type 3, the close button also finishes the
     * menu.
     */
    private void checkCloseButton() {
        if (this.islandSettings.getCloseResult() != 0) {
            resetMenuState();
        }
        if (this.menuType == 3) {
            int count = NativeUImanager.updateTouchParts("/ui/island/island_move_menu.dat");
            // touchNames holds pairs of part name and event, and count is the number of entries,
            // so the loop steps by 2 to read each pair.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String event = NativeUImanager.touchNames[i + 1];
                if (event.equals("DOWN") && partName.equals("button_hit6")) {
                    ISFramework.moveToPart(i);
                    returnToMenu();
                }
            }
        }
    }

    /**
     * Draws the labels of the current page over its layout frame. Each page draws every label in
     * the base color, then draws the selected one again in color -1 so it appears highlighted.
     * States other than 1 to 4 draw nothing here.
     */
    private void drawMenu() {
        String label;
        int[] pos;
        GlTextRenderer.setTextColor(-8947849);
        int[] firstPos = this.buttonPositions[0];
        // The font size comes from the height of the first button part, element 3 minus element 1;
        // for example, 140 - 100 gives 40.
        GlTextRenderer.setFontSize(firstPos[3] - firstPos[1]);
        if (this.menuState == 1) {
            for (int i = 0; i < 5; i++) {
                String label2 = menuLabels[this.menuState - 1][i];
                int[] pos2 = this.returnPositions[i];
                GlTextRenderer.drawTextCentered(label2, pos2[0], pos2[1]);
            }
            GlTextRenderer.setTextColor(-1);
            String label3 = menuLabels[this.menuState - 1][this.selectedIndex];
            int[] pos3 = this.returnPositions[this.selectedIndex];
            GlTextRenderer.drawTextCentered(label3, pos3[0], pos3[1]);
            // The back label, index 4, is drawn again in the highlight color when the island mode
            // is 0 or IslandScreen is not in normal mode.
            if (NativeConnection.getIslandMode() == 0 || !IslandScreen.isNormalMode()) {
                String lastLabel = menuLabels[this.menuState - 1][4];
                int[] lastPos = this.returnPositions[4];
                GlTextRenderer.drawTextCentered(lastLabel, lastPos[0], lastPos[1]);
            }
            GlTextRenderer.setTextColor(-8947849);
        } else if (this.menuState == 2) {
            for (int i2 = 0; i2 < 4; i2++) {
                String label4 = menuLabels[this.menuState - 1][i2];
                int[] pos4 = this.buttonPositions[i2];
                GlTextRenderer.drawTextCentered(label4, pos4[0], pos4[1]);
            }
            GlTextRenderer.setTextColor(-1);
            String label5 = menuLabels[this.menuState - 1][this.selectedIndex];
            int[] pos5 = this.buttonPositions[this.selectedIndex];
            GlTextRenderer.drawTextCentered(label5, pos5[0], pos5[1]);
            if (NativeConnection.getIslandMode() == 0 || !IslandScreen.isNormalMode()) {
                String lastLabel2 = menuLabels[this.menuState - 1][3];
                int[] lastPos2 = this.buttonPositions[3];
                GlTextRenderer.drawTextCentered(lastLabel2, lastPos2[0], lastPos2[1]);
            }
            // When the island mode is 1, row 0 is drawn whatever subSelection holds, and the early
            // return skips the color reset; the next drawMenu() call sets the base color again at
            // its start.
            if (NativeConnection.getIslandMode() == 1) {
                String label6 = confirmLabels[0][0];
                int[] pos6 = this.textPositions[0];
                GlTextRenderer.drawText(label6, pos6[0], pos6[1]);
                label = confirmLabels[0][1];
                pos = this.textPositions[1];
                GlTextRenderer.drawText(label, pos[0], pos[1]);
                return;
            } else {
                String label7 = confirmLabels[this.subSelection][0];
                int[] pos7 = this.textPositions[0];
                GlTextRenderer.drawText(label7, pos7[0], pos7[1]);
                // Row 1 shows infoText, which has the invite limit filled in, in place of the raw
                // format string.
                if (this.subSelection == 1) {
                    label = this.infoText;
                    pos = this.textPositions[1];
                    GlTextRenderer.drawText(label, pos[0], pos[1]);
                } else {
                    label = confirmLabels[this.subSelection][1];
                    pos = this.textPositions[1];
                    GlTextRenderer.drawText(label, pos[0], pos[1]);
                }
            }
            GlTextRenderer.setTextColor(-8947849);
        } else if (this.menuState == 3) {
            // Only list labels 0 to 5 are drawn at listPositions here; the back label, index 6,
            // goes at buttonPositions[3] below.
            for (int i3 = 0; i3 < 6; i3++) {
                String label8 = menuLabels[this.menuState - 1][i3];
                int[] pos8 = this.listPositions[i3];
                GlTextRenderer.drawTextCentered(label8, pos8[0], pos8[1]);
            }
            GlTextRenderer.setTextColor(-1);
            if (NativeConnection.getIslandMode() == 0 || !IslandScreen.isNormalMode()) {
                String lastLabel3 = menuLabels[this.menuState - 1][6];
                int[] lastPos3 = this.buttonPositions[3];
                GlTextRenderer.drawTextCentered(lastLabel3, lastPos3[0], lastPos3[1]);
            }
            String label9 = menuLabels[this.menuState - 1][this.selectedIndex];
            int[] pos9 = this.listPositions[this.selectedIndex];
            GlTextRenderer.drawTextCentered(label9, pos9[0], pos9[1]);
            // The title uses its own part height for the font size, so it can differ from the
            // button labels.
            int[] titlePos = this.textPositions[2];
            GlTextRenderer.setFontSize(titlePos[3] - titlePos[1]);
            String title = listLabels[this.subSelection];
            int[] titlePos2 = this.textPositions[2];
            GlTextRenderer.drawText(title, titlePos2[0], titlePos2[1]);
        } else if (this.menuState == 4) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_move_menu.dat", "button_str6");
            if (this.menuType == 3) {
                GlTextRenderer.drawTextAtPart(ISFramework.getString("island_close_button"), "/ui/island/island_move_menu.dat", "button_str6");
            } else {
                GlTextRenderer.drawTextAtPart(ISFramework.getString("back"), "/ui/island/island_move_menu.dat", "button_str6");
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("island_setting_update_order"), "/ui/island/island_move_menu.dat", "button_center0");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("friends_store"), "/ui/island/island_move_menu.dat", "button_center1");
        }
    }

    /**
     * Creates and loads the island settings data, then sets subSelection and infoText from it. The
     * restriction index is used as a confirmLabels row, so it has to be 0 to 4.
     */
    private void loadIslandInfo() {
        this.islandInfo = new IslandSettingScreen(0);
        this.islandInfo.load();
        if (this.islandInfo.getInviteLimit() == 1) {
            this.subSelection = 0;
        } else {
            this.subSelection = 1;
        }
        // An invite limit of 1 with restriction 1 uses row 0. In that case infoText keeps its
        // earlier value.
        if (this.islandInfo.getInviteLimit() == 1 && this.islandInfo.getRestrictionIndex() == 1) {
            this.subSelection = 0;
            return;
        }
        this.subSelection = this.islandInfo.getRestrictionIndex();
        // For example, an invite limit of 5 with restriction 1 gives subSelection 1, and infoText
        // is confirmLabels[1][1] with 5 filled in, which drawMenu() shows in place of the raw
        // text.
        this.infoText = String.format(confirmLabels[1][1], Integer.valueOf(this.islandInfo.getInviteLimit()));
    }

    /**
     * Polled by updateLogic() in states 20 and 21 until the island state leaves a waiting value.
     * State 0 means success and state 2 means failure; any other value keeps the menu waiting.
     */
    private void handleIslandState() {
        if (NativeConnection.getislandState() == 0) {
            if (this.menuState == 21) {
                // Login mode 2, sent from state 21, becomes scene login 3, and login mode 1, from
                // state 20, becomes scene login 1. Both then hand over to the scene, and the menu
                // goes to state 0.
                SceneManager.getInstance().processLogin(3, PlayerActor.getInstance2().getJobId(), 0, "");
            }
            if (this.menuState == 20) {
                SceneManager.getInstance().processLogin(1, PlayerActor.getInstance2().getJobId(), 0, "");
            }
            this.menuState = 0;
            return;
        }
        // The island state is reset after the error is shown, so the next poll does not show the
        // same error again.
        if (NativeConnection.getislandState() == 2) {
            showLoginError(NativeConnection.getislandError());
            this.menuState = 2;
            NativeConnection.resetislandState();
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
        }
    }

    /**
     * Handles touches for states below 10. Most buttons take two touches: the first one only moves
     * the highlight, and a touch on the button that is already highlighted activates it. For
     * example, with selectedIndex 0, touching button_hit1 sets it to 1, and a second touch opens
     * the list page. button_hit6 acts on the first touch.
     */
    private void handleButtonInput() {
        int count = NativeUImanager.updateTouchParts("/ui/island/island_move_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String event = NativeUImanager.touchNames[i + 1];
            if (event.equals("DOWN")) {
                if (this.menuState == 1) {
                    if (partName.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 0) {
                            this.selectedIndex = 0;
                        } else {
                            this.menuState = 2;
                            this.selectedIndex = 0;
                            if (this.islandInfo.getInviteLimit() == 1 && this.islandInfo.getRestrictionIndex() == 1) {
                                this.subSelection = 0;
                            } else {
                                this.subSelection = this.islandInfo.getRestrictionIndex();
                                this.infoText = String.format(confirmLabels[1][1], Integer.valueOf(this.islandInfo.getInviteLimit()));
                            }
                            // Menu type 2 in normal mode goes straight to the island list page.
                            // Other cases jump to frame 2.
                            if (this.menuType == 2 && IslandScreen.isNormalMode()) {
                                this.subSelection = 0;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
                                this.menuState = 3;
                            } else {
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
                            }
                        }
                    }
                    if (partName.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 1) {
                            this.selectedIndex = 1;
                        } else {
                            this.menuState = 3;
                            this.selectedIndex = 0;
                            this.subSelection = 0;
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
                        }
                    }
                    // The search buttons react only when their GameConfig flag is 1, which matches
                    // the "???" labels in menuLabels.
                    if (partName.equals("button_hit2") && GameConfig.storeSearchEnabled == 1) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 2) {
                            this.selectedIndex = 2;
                        } else {
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
                            this.menuState = 4;
                        }
                    }
                    if (partName.equals("button_hit3") && GameConfig.vendorSearchEnabled == 1) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 3) {
                            this.selectedIndex = 3;
                        } else {
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
                            // The MapScreen is created fresh each time the vendor search opens,
                            // and state 50 sends update, draw and the back key to it.
                            this.menuState = 50;
                            this.subMenu = new MapScreen();
                            this.subMenu.load();
                        }
                    }
                    if (partName.equals("button_hit6")) {
                        ISFramework.moveToPart(i);
                        leaveIsland();
                    }
                } else if (this.menuState == 2) {
                    if (partName.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 0) {
                            this.selectedIndex = 0;
                        } else {
                            // The stall index is reset before the login request.
                            // handleIslandState() later completes the login from state 21 or 20.
                            this.menuState = 21;
                            StallManager.getInstance().setStallIndex(0);
                            NativeConnection.islandLogin(PlayerActor.getInstance2().getJobId(), 2, "");
                        }
                    }
                    if (partName.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 1) {
                            this.selectedIndex = 1;
                        } else {
                            this.menuState = 20;
                            NativeConnection.islandLogin(PlayerActor.getInstance2().getJobId(), 1, "");
                        }
                    }
                    if (partName.equals("button_hit2")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 2) {
                            this.selectedIndex = 2;
                        } else {
                            // Reloads the settings before state 22 shows them, so the settings
                            // page starts from the stored values.
                            this.menuState = 22;
                            this.islandInfo.load();
                        }
                    }
                    if (partName.equals("button_hit6")) {
                        ISFramework.moveToPart(i);
                        showMoveMenu();
                    }
                } else if (this.menuState == 3) {
                    // On the list page, the first touch also sets subSelection, so the title
                    // changes while the button is only highlighted.
                    if (partName.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 0) {
                            this.selectedIndex = 0;
                            this.subSelection = 0;
                        } else {
                            // States 30 to 33 map to list request codes 1, 3, 2 and 4; each moves
                            // to frame 0 and lets islandSettings render the list.
                            this.menuState = 30;
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                            IslandScreen islandScreen = this.islandSettings;
                            islandScreen.openIsland(this.menuType);
                            islandScreen.requestIslandList(1, 1);
                        }
                    }
                    if (partName.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 1) {
                            this.selectedIndex = 1;
                            this.subSelection = 1;
                        } else {
                            this.menuState = 32;
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                            IslandScreen islandScreen2 = this.islandSettings;
                            islandScreen2.openIsland(this.menuType);
                            islandScreen2.requestIslandList(3, 1);
                        }
                    }
                    if (partName.equals("button_hit3")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 3) {
                            this.selectedIndex = 3;
                            this.subSelection = 3;
                        } else {
                            this.menuState = 31;
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                            IslandScreen islandScreen3 = this.islandSettings;
                            islandScreen3.openIsland(this.menuType);
                            islandScreen3.requestIslandList(2, 1);
                        }
                    }
                    if (partName.equals("button_hit4")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != 4) {
                            this.selectedIndex = 4;
                            this.subSelection = 4;
                        } else {
                            this.menuState = 33;
                            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                            IslandScreen islandScreen4 = this.islandSettings;
                            islandScreen4.openIsland(this.menuType);
                            islandScreen4.requestIslandList(4, 1);
                        }
                    }
                    if (partName.equals("button_hit6")) {
                        ISFramework.moveToPart(i);
                        requestIslandMove();
                    }
                } else if (this.menuState == 4) {
                    // On the store search page, a single touch acts. Request codes 11 and 14 go
                    // with states 40 and 41, which openFromIsland() sets again from the island
                    // type.
                    if (partName.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        this.menuState = 40;
                        IslandScreen islandScreen5 = this.islandSettings;
                        islandScreen5.openIsland(this.menuType);
                        islandScreen5.requestIslandList(11, 1);
                    } else if (partName.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        this.menuState = 41;
                        IslandScreen islandScreen6 = this.islandSettings;
                        islandScreen6.openIsland(this.menuType);
                        islandScreen6.requestIslandList(14, 1);
                    } else if (partName.equals("button_hit6")) {
                        ISFramework.moveToPart(i);
                        cancelMenu();
                    }
                }
            }
        }
    }

    /**
     * Any nonzero result from the settings page returns to the login-mode page. A result of 2 also
     * re-reads the restriction into subSelection.
     */
    private void handleIslandSelect() {
        int result = this.islandInfo.handleInput();
        if (result != 0) {
            showIslandLogin(result);
        }
    }

    /**
     * Goes back to the main menu when the vendor search reports a return touch.
     */
    private void checkTouchReturn() {
        if (this.subMenu.getTouchState() == MapScreen.TouchState.TOUCH_RETURN) {
            returnToMoveMenu();
        }
    }

    /**
     * Only the store search states, 40 and above, can finish. It returns whether the state was set
     * to 5 so that handleBackKey() can fall back to resetMenuState().
     */
    private boolean returnToMenu() {
        if (this.menuState >= 40) {
            this.menuState = 5;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
            return true;
        }
        return false;
    }

    /**
     * Returns from a list: states 40 and above go back to the store search page, and other states
     * go back to the island list page. Both clear the highlight and the title choice.
     */
    private void resetMenuState() {
        if (this.menuState >= 40) {
            ChatLogView.getInstance().setFrame(4);
            this.menuState = 4;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
        } else {
            this.menuState = 3;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
        }
        this.selectedIndex = 0;
        this.subSelection = 0;
    }

    /**
     * Each page's back action matches its button_hit6 action. Waiting, list and hidden states go
     * to the default branch.
     */
    private void handleBackKey() {
        switch (this.menuState) {
            case 1:
                leaveIsland();
                return;
            case 2:
                showMoveMenu();
                return;
            case 3:
                requestIslandMove();
                return;
            case 4:
                cancelMenu();
                return;
            case 22:
                showIslandLogin(1);
                return;
            case 50:
                returnToMoveMenu();
                return;
            default:
                // For type 3, backing out of a store search list finishes the menu instead of
                // showing the store page again.
                if (this.menuType == 3 && returnToMenu()) {
                    return;
                }
                resetMenuState();
                return;
        }
    }

    /**
     * Backs out of the list page. While connected, type 1 goes back to the main menu after
     * releasing the island list, type 2 goes to state 0, and type 3 stays where it is. While
     * disconnected, the main menu shows only outside normal mode; otherwise the menu hides in
     * state 200.
     */
    private void requestIslandMove() {
        if (NativeConnection.isServerConnected()) {
            if (this.menuType == 1) {
                this.menuState = 1;
                this.selectedIndex = 0;
                this.islandSettings.release();
                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
                return;
            } else if (this.menuType == 2) {
                this.menuState = 0;
                this.selectedIndex = 0;
                return;
            } else {
                return;
            }
        }
        if (!IslandScreen.isNormalMode()) {
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
            this.menuState = 1;
            return;
        }
        ChatLogView.getInstance().setFrame(4);
        this.menuState = 200;
    }

    /**
     * Also clears the highlight, unlike returnToMoveMenu().
     */
    private void showMoveMenu() {
        this.menuState = 1;
        this.selectedIndex = 0;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    /**
     * In normal mode, the connection is closed before the scene changes to a new ConnectTask.
     * Outside normal mode the menu only hides in state 200.
     */
    private void leaveIsland() {
        if (IslandScreen.isNormalMode()) {
            this.menuState = 0;
            this.selectedIndex = 0;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
            NativeConnection.closeConnectServer();
            SceneManager.getInstance().changeScene(new ConnectTask(0));
            return;
        }
        this.menuState = 200;
    }

    /**
     * The state argument is the settings page result; only 2 refreshes subSelection and infoText
     * from islandInfo.
     */
    private void showIslandLogin(int state) {
        this.menuState = 2;
        this.selectedIndex = 0;
        if (state == 2) {
            if (this.islandInfo.getInviteLimit() == 1 && this.islandInfo.getRestrictionIndex() == 1) {
                this.subSelection = 0;
            } else {
                this.subSelection = this.islandInfo.getRestrictionIndex();
                this.infoText = String.format(confirmLabels[1][1], Integer.valueOf(this.islandInfo.getInviteLimit()));
            }
        }
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
    }

    /**
     * Type 3 has no main menu to return to, so it finishes with state 5, which isFinished()
     * reports.
     */
    private void cancelMenu() {
        if (this.menuType == 3) {
            this.menuState = 5;
            return;
        }
        this.menuState = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    private void returnToMoveMenu() {
        this.menuState = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    /**
     * Touch handling for each frame. States 20 and 21 ignore touches while a login request is
     * pending.
     */
    public void update() {
        if (this.dialog.isOpen()) {
            this.dialog.processTouch();
        } else if (this.menuState < 10) {
            handleButtonInput();
        } else if (this.menuState != 20 && this.menuState != 21) {
            if (this.menuState == 22) {
                handleIslandSelect();
            } else if (this.menuState == 50) {
                checkTouchReturn();
            } else {
                checkCloseButton();
            }
        }
    }

    /**
     * Advances only the island list's logic, without the menu's own state checks.
     */
    public void hideIslandMenu() {
        this.islandSettings.updateLogic();
    }

    /**
     * Sets up the return from an island: island type 11 or 14 goes back to the store search list
     * state that opened it, and any other type leaves menuState unchanged. The menu becomes type
     * 1, the settings are reloaded, and the island list dialog resumes at step 3.
     */
    public void openFromIsland() {
        if (this.islandSettings.getIslandType() == 11) {
            this.menuState = 40;
        } else if (this.islandSettings.getIslandType() == 14) {
            this.menuState = 41;
        }
        this.menuType = 1;
        loadIslandInfo();
        this.islandSettings.resumeDialog();
        this.islandSettings.setDialogStep(3);
        this.pendingClose = true;
    }

    /**
     * Tears down the island list, the settings file, any vendor search screen and the menu layout.
     */
    @Override // app.ui2.Screen
    public void onStart() {
        this.islandSettings.destroy();
        if (this.islandInfo != null) {
            this.islandInfo.deleteSettingFile();
        }
        if (this.subMenu != null) {
            this.subMenu.onStop();
        }
        NativeUImanager.deleteSsaFile("/ui/island/island_move_menu.dat");
    }

    /**
     * Releases the island list instead of destroying it, and leaves the vendor search screen
     * alone.
     */
    @Override // app.ui2.Screen
    public void onStop() {
        this.islandSettings.release();
        // islandInfo is null-checked here as in onStart. It may be null for menu type 3.
        if (this.islandInfo != null) {
            this.islandInfo.deleteSettingFile();
        }
        NativeUImanager.deleteSsaFile("/ui/island/island_move_menu.dat");
    }

    /**
     * Draws the active page. drawMenu() and the dialog are drawn last in every state, so labels
     * and messages appear on top.
     */
    public void draw() {
        if (ISFramework.immersiveMode) {
            BackgroundLayer.getInstance().drawFrame(1);
        }
        // States 1 to 9 draw the menu layout frame; state 200 draws nothing of its own.
        if (this.menuState < 10 && this.menuState > 0) {
            NativeUImanager.drawSsaOne("/ui/island/island_move_menu.dat");
        } else if (this.menuState == 22) {
            this.islandInfo.draw();
        } else if (this.menuState == 50) {
            this.subMenu.draw();
        } else if (this.menuState == 200) {
        } else {
            if (this.menuState >= 30) {
                // After openFromIsland, the list is hidden while the fade is at its maximum, and
                // shows again (with a refused login's message) once the fade uncovers the island.
                this.active = !(this.pendingClose && ScreenFade.isMaxReached());
                if (this.active) {
                    this.islandSettings.render();
                    // Type 3 gets a close label drawn over the list's button part.
                    if (this.menuType == 3) {
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_move_menu.dat", "button_str6");
                        GlTextRenderer.drawTextAtPart("CLOSE", "/ui/island/island_move_menu.dat", "button_str6");
                    }
                }
            }
        }
        drawMenu();
        this.dialog.draw();
    }

    /**
     * Loads the menu layout and its two extra bitmaps, and reads each page's part positions by
     * moving to that page's frame first. Then it sets the start state for the menu type and
     * creates the island list and the dialog.
     */
    public void loadResources() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_move_menu.dat", partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_move_menu.dat", partsFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_move_menu.dat", partsFiles[2]);
        this.buttonPositions = new int[4][4];
        this.listPositions = new int[7][4];
        this.returnPositions = new int[5][4];
        this.textPositions = new int[4][4];
        // Frame 1 gives the login-mode button positions that drawMenu() uses in state 2.
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 1);
        for (int i = 0; i < 4; i++) {
            this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i);
        }
        // Slot 3 is replaced by the position of button_center6, which is the back button's part.
        this.buttonPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center6");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
        this.textPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str1");
        this.textPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str0");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 3);
        for (int i2 = 0; i2 < 7; i2++) {
            this.listPositions[i2] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i2);
        }
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
        this.textPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str1");
        this.textPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str0");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
        for (int i3 = 0; i3 < 5; i3++) {
            this.returnPositions[i3] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i3);
        }
        // The main menu's back label, index 4, is likewise placed at button_center6.
        this.returnPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center6");
        // State 1 is the default start. The type checks below replace it for types 3 and 2.
        this.menuState = 1;
        this.selectedIndex = 0;
        // islandInfo is not loaded here for type 3, so code that reads islandInfo must not run in
        // type 3 states.
        this.islandInfo = null;
        if (this.menuType != 3) {
            loadIslandInfo();
        }
        // A new IslandScreen is made for each load; it is opened with the menu type before any
        // list request.
        this.islandSettings = new IslandScreen();
        this.islandSettings.openIsland(this.menuType);
        if (this.menuType == 3) {
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
            this.menuState = 4;
        }
        if (this.menuType == 2) {
            this.subSelection = 0;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
            this.menuState = 3;
        }
        // The dialog is created last, but update() and draw() call it in every state, so it must
        // exist before they run.
        this.dialog = new DialogWidget();
        this.dialog.reset();
        this.dialog.loadResources();
        this.active = true;
        this.pendingClose = false;
    }

    /**
     * Records the error with a new exception and the error type, then shows the two message lines
     * from the table with an OK button.
     */
    public void showLoginError(int errorType) {
        CrashReporter.reportWithMessage(new Exception(), " login My Island error type  " + errorType);
        DialogWidget dialogWidget = this.dialog;
        String str = loginErrorMessages[errorType][0];
        dialogWidget.setupMessage(new String[]{str, loginErrorMessages[errorType][1], ""}, "OK");
    }

    /**
     * Per-frame logic. The dialog updates first, then the current state's polling, then the back
     * key. State 4 polls nothing, and state 200 skips the list animation check.
     */
    public void updateLogic() {
        this.dialog.update();
        if (this.menuState == 22) {
            this.islandInfo.update();
        } else if (this.menuState == 21 || this.menuState == 20) {
            handleIslandState();
        } else if (this.menuState == 4) {
        } else {
            if (this.menuState == 50) {
                this.subMenu.update();
            } else if (this.menuState != 200 && this.islandSettings.updateAnimation()) {
                this.menuState = 100;
            }
        }
        // The tap is cleared before handling, so one tap causes only one back action.
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            handleBackKey();
        }
    }

    /**
     * State 5 is set by cancelMenu() for type 3 and by returnToMenu().
     */
    public boolean isFinished() {
        return this.menuState == 5;
    }

    public boolean isWaiting() {
        return this.menuState == 100;
    }

    public int getState() {
        return this.menuState;
    }

    /**
     * Unlike a plain loadResources() call, this also loads islandInfo for type 3. It then always
     * starts on the main menu, whatever start state the type chose.
     */
    public void enter() {
        loadResources();
        if (this.islandInfo == null) {
            loadIslandInfo();
        }
        this.menuState = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
        // Resets IslandScreen's shared load state and screen mode, so a previous island list does
        // not carry over.
        IslandScreen.loadState = 0;
        IslandScreen.setScreenMode(0);
    }
}
