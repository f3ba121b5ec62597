package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.account.*;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.IslandMenu;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Guild profile screen.
 * <p>
 * Shows the player's guild profile, or the player's own scout profile when
 * the player is not in a guild, with the recruit/scout toggles and the
 * application and scout counts.
 * <p>
 * <b>Native UI data files:</b> {@code /ui/guild_introduction.dat},
 * {@code /ui/guild_list.dat}, {@code /ui/guild_submenu_list.dat},
 * {@code /ui/guild_submenu.dat}, {@code /ui/guild_searchappend_scroll.dat},
 * plus {@code /ui/parts01.dat}, {@code /ui/parts_icon01.dat},
 * {@code /ui/parts02.dat}.
 */
public class GuildMenu extends Screen {

    /**
     * Index 0 is used for native touch parts (back button). Index 1 holds the profile button hit
     * areas.
     */
    public static final String[] GUILD_UI_FILES = {"/ui/guild_introduction.dat", "/ui/guild_list.dat", "/ui/guild_submenu_list.dat", "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat"};
    public static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private boolean visible;
    private boolean dirty;

    private ActionController popup;
    private int pageIndex;
    private int scrollOffset;
    private int lastIndex;
    private int stage = 1;
    
    private GuildProfileMenu applyPanel;

    private SkillData scrollBar;
    private ProfileTab applyPanel2;
    private GuildListPanel recruitButtons;
    private GuildProfilePanel confirmMenu;
    private MessageDialog dialog;
    private GuildMemberPanel searchPanel;
    private ApplicantList applyListScreen;
    private ScoutListView applyGuildMenu;
    private ScoutListPanel cancelPanel;
    private ApplyListPanel applyListPanel;

    private TextLayout[] buttons;
    private TextLayout[] labels;

    public class GuildProfileMenu extends BaseSection {
        private double elapsed;
        private int profileType;
        private MessageDialog panel;
        private final int frameIndex;
        private TextLayout[] backButtons;
        private TextLayout[] guildButtons;
        private TextLayout[] guildComments;
        private TextLayout[] applyTextList;
        private TextLayout[] recruitButtonList;
        private boolean[][] enabledFlags;
        SkillData layout;

        public GuildProfileMenu() {
            super();
            // The frame index depends on GameConfig.rowStyle: 1 when it is 1, otherwise 8.
            frameIndex = (GameConfig.rowStyle == 1) ? 1 : 8;
            layout = new SkillData();
        }

        boolean isReady() { return true; }
        boolean isIdle() { return this.profileType == 0; }

        // Returns the action picked by the touch, or -1 when nothing was picked
        int handleInput(int touchState) {
            int result = -1;
            int[] touchData;
            int[] viewBounds;
            int scrollBase;
            int touchX;
            int touchY;

            if (profileType == 1 || profileType == 6 || profileType == 7 || profileType == 8 || profileType == 9 || profileType == 10) {
                if (panel.isInteractive()) {
                    panel.handleTouch();
                }
            } else if ((profileType == 2 || profileType == 3 || profileType == 4 || profileType == 5) && panel.isInteractive()) {
                panel.handleTouch();
            } else if (touchState == 0) {
                layout.handleTouchFull(4);
                if (layout.isChanged()) {
                    touchData = layout.getDownPosition();
                    viewBounds = layout.getViewBounds();
                    scrollBase = layout.getScrollOffset();
                    // Converts the touch into layout-local coordinates. The Y origin is flipped
                    // against the target width, then shifted by the scroll offset, so the hit
                    // tests below use content coordinates.
                    int offsetY = GlTextRenderer.getTargetWidth() - viewBounds[1] - viewBounds[3];
                    result = 5;
                    touchData[0] -= viewBounds[0];
                    touchData[1] = touchData[1] - offsetY + scrollBase;
                    touchX = touchData[0];
                    touchY = touchData[1];

                    // The same hit areas map to different actions depending on guild membership.
                    // For example, hit0 gives 6 inside a guild and 5 outside one.
                    if (GuildInfo.getInstance().getGuildId() > 0) {
                        GuildMember guildMemberByChar = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                        result = -1;
                        if (guildMemberByChar != null) {
                            // Members with an authority level of 2 or lower only get hit0 and
                            // hit5. The recruit toggles and the other buttons are ignored for
                            // them.
                            if (2 < guildMemberByChar.getAuthorityLevel()) {
                                result = -1;
                                if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit0", touchX, touchY)) {
                                    result = 6;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit1", touchX, touchY)) {
                                    result = 1;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit2", touchX, touchY)) {
                                    int recruitFlag2 = GuildInfo.getInstance().getGuildEmblem().getRecruitFlag();
                                    result = -1;
                                    // The toggle only opens its confirm dialog when it would
                                    // change the flag and the guild is below its member cap.
                                    // Otherwise the touch is swallowed, with a result of -1.
                                    if (recruitFlag2 == 0 && GuildInfo.getInstance().getMemberList().getEntries().size() < GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                                        profileType = 2;
                                        panel.showInputs(ISFramework.getStringArray("dialog_text_recruitment_on"));
                                    }
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit3", touchX, touchY)) {
                                    int recruitFlag3 = GuildInfo.getInstance().getGuildEmblem().getRecruitFlag();
                                    result = -1;
                                    if (recruitFlag3 == 1 && GuildInfo.getInstance().getMemberList().getEntries().size() < GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                                        profileType = 3;
                                        panel.showInputs(ISFramework.getStringArray("dialog_text_recruitment_off"));
                                    }
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit4", touchX, touchY)) {
                                    result = 4;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit5", touchX, touchY)) {
                                    result = 8;
                                }
                            } else {
                                result = -1;
                                if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit0", touchX, touchY)) {
                                    result = 6;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit5", touchX, touchY)) {
                                    result = 8;
                                }
                            }
                        }
                    } else {
                        String[] names = GUILD_UI_FILES;
                        result = -1;
                        if (IslandMenu.hitTest(names[1], "profile_button_hit0", touchX, touchY)) {
                            result = 5;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit1", touchX, touchY)) {
                            result = 3;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit2", touchX, touchY)) {
                            EquipmentSet equipmentSet = PlayerActor.getInstance2().getEquipmentSet();
                            result = -1;
                            if (equipmentSet.getScoutFlag() == 0) {
                                profileType = 4;
                                panel.showInputs(ISFramework.getStringArray("dialog_text_scout_on"));
                            }
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit3", touchX, touchY)) {
                            EquipmentSet equipmentSet2 = PlayerActor.getInstance2().getEquipmentSet();
                            result = -1;
                            if (equipmentSet2.getScoutFlag() == 1) {
                                profileType = 5;
                                panel.showInputs(ISFramework.getStringArray("dialog_text_scout_off"));
                            }
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit4", touchX, touchY)) {
                            result = 2;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit5", touchX, touchY)) {
                            result = 7;
                        }
                    }
                }
                int nativePartCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
                for (int ti = 0; ti < nativePartCount; ti += 2) {
                    String nativePartName = NativeUImanager.touchNames[ti];
                    String nativePartEvent = NativeUImanager.touchNames[ti + 1];
                    boolean z = false;
                    // The back button acts on DOWN and returns at once. That skips any result
                    // already chosen by the profile hit tests in the same frame.
                    if (nativePartEvent.equals("DOWN") && nativePartName.equals("back_button_hit")) {
                        z = true;
                    }
                    if (z) {
                        ISFramework.moveToPart(ti);
                        ChatCommandSender.sendCommand(4);
                        IslandMainScreen.setBannerMode(7);
                        return -1;
                    }
                }
            }
            return result;
        }

        int updateState(boolean typewriterDone) {
            int result2 = -1;
            byte[] applyList;
            ByteArrayInputStream boughtStream;
            DataInputStream applyStream;
            boolean cantRecruit;
            switch (profileType) {
                case 1: //guild profile
                    // Profile request states, as this switch reads them: 2 means the reply has
                    // arrived, -1 aborts with 99, and any other value keeps polling. The same
                    // pattern repeats for each request below.
                    int stateGuildProfile = NativeConnection.getStateGuildProfile();
                    if (stateGuildProfile == 2) {
                        // The profile data must be applied before fillProfileText, so the text
                        // reflects the new reply. The apply-user-list request is sent now so that
                        // state 7 has something to poll next frame.
                        GuildMenu.updateGuildProfile();
                        NativeConnection.setStateGuildProfile(0);
                        NativeConnection.sendRequestApplyUserList();
                        profileType = 7;
                        fillProfileText();
                        GuildMember member2 = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                        // Only members with an authority level above 2 may toggle recruiting. A
                        // player missing from the member list is treated as having no rights, and
                        // both buttons are greyed.
                        if (member2 == null || 2 >= member2.getAuthorityLevel()) {
                            // -6515564 is the greyed-out colour and -1 is the active colour. The
                            // button that would set the flag to its current value is always the
                            // one greyed.
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else if (GuildInfo.getInstance().getGuildEmblem().getRecruitFlag() == 1) {
                            //guild want is active
                            recruitButtonList[3].setColour(-1);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //guild want is taken down
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-1);
                        }
                        elapsed = 0.0;
                        result2 = -1;
                    } else if (stateGuildProfile == -1) {
                        NativeConnection.setStateGuildProfile(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        elapsed += FrameTimer.getFrameDelta();
                        return -1;
                    } else {
                        // On timeout the state is forced to -2 and 99 is returned. Here that is
                        // the signal to close the profile, unlike the list requests below, which
                        // open a retry dialog.
                        NativeConnection.setStateGuildProfile(-2);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    }
                    break;
                case 2: //recruitment on
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 1);
                            GuildInfo.getInstance().getGuildEmblem().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_recruitment"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 3: //recruitment off
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 0);
                            GuildInfo.getInstance().getGuildEmblem().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_recruitment"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 4: //scout want
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            PlayerActor.getInstance2().getEquipmentSet().setScoutFlag((byte) 1);
                            PlayerActor.getInstance2().getEquipmentSet().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_scout"));
                            fillProfileText();
                            // fillProfileText runs twice here, unlike the other confirm cases.
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 5: //take down scout want
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            PlayerActor.getInstance2().getEquipmentSet().setScoutFlag((byte) 0);
                            PlayerActor.getInstance2().getEquipmentSet().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_scout"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 6:
                    int statePlayerProfile = NativeConnection.getStatePlayerProfile();
                    if (statePlayerProfile == 2) {
                        GuildMenu.updatePlayerProfile();
                        NativeConnection.setStatePlayerProfile(0);
                        fillProfileText();
                        if (PlayerActor.getInstance2().getEquipmentSet().getScoutFlag() == 1) {
                            applyTextList[3].setColour(-1);
                            applyTextList[2].setColour(-6515564);
                        } else {
                            applyTextList[3].setColour(-6515564);
                            applyTextList[2].setColour(-1);
                        }
                        NativeConnection.sendRequestScoutGuildList();
                        profileType = 10;
                        elapsed = 0.0;
                        result2 = -1;
                    } else if (statePlayerProfile == -1) {
                        NativeConnection.setStatePlayerProfile(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        elapsed += FrameTimer.getFrameDelta();
                        return -1;
                    } else {
                        NativeConnection.setStatePlayerProfile(-2);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    }
                    break;
                case 7: //if guild: packet received
                    int appliedStatus = NativeConnection.getStateApplyUserList(); //applied member status
                    // Guild chain: 1 → 7 (applications count) → 8 (scout count) → 0. Each step
                    // sends the next request only once its own reply has been read.
                    if (appliedStatus == 2) {
                        NativeConnection.setStateApplyUserList(0);
                        applyList = NativeConnection.getApplyUserList();
                        // A null list returns without changing profileType, but the state was
                        // already reset to 0. The screen then stays in 7 and keeps polling,
                        // counting no time, until the next timeout decision.
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            // Only the leading count is read from the reply. A read failure leaves
                            // the old text, shows a toast only when release mode is 1, and still
                            // moves on to the next request.
                            guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_APPLY_USER " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        NativeConnection.sendRequestWaitScoutList();
                        profileType = 8;
                        elapsed = 0.0;
                        return -1;
                    } else if (appliedStatus == -1) {
                        NativeConnection.setStateApplyUserList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        // -2 is set by the timeout branch below after the retry dialog is shown.
                        // In that state the dialog owns input, and elapsed is not advanced, so the
                        // timeout cannot fire again while it is open.
                        if (appliedStatus == -2) {
                            //error, couldn't get applied user list
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                // Selection 0 is "reconnect" and resends the same request.
                                // Selection 1 is "skip": it shows a count of 0 and moves on to the
                                // next step of the chain.
                                if (selection != 0) {
                                    if (selection == 1) {
                                        NativeConnection.sendRequestWaitScoutList();
                                        guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), 0));
                                        profileType = 8;
                                    }
                                } else {
                                    NativeConnection.sendRequestApplyUserList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        // When the timeout ends a list request, the dialog is opened and the state
                        // is set to -2. The screen stays in the same profileType instead of
                        // failing the whole profile.
                        NativeConnection.setStateApplyUserList(-2);
                        //error, couldn't get applied user list
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_apply"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                case 8: //if guild: check has been scouted
                    int alreadyScouted = NativeConnection.getStateWaitScoutList(); //already scouted status
                    if (alreadyScouted == 2) {
                        NativeConnection.setStateWaitScoutList(0);
                        applyList = NativeConnection.getWaitScoutList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            guildComments[7].setText(String.format(ISFramework.getString("profile_scouts"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_SCOUT_USER " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        profileType = 0;
                        elapsed = 0.0;
                        return -1;
                    } else if (alreadyScouted == -1) {
                        NativeConnection.setStateWaitScoutList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (alreadyScouted == -2) {
                            //error, couldn't get scout list
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                if (selection != 0) {
                                    // Skipping the scout count ends the guild chain, since 8 is
                                    // the last step.
                                    if (selection == 1) {
                                        profileType = 0;
                                        guildComments[7].setText(String.format(ISFramework.getString("profile_scouts"), 0));
                                    }
                                } else {
                                    NativeConnection.sendRequestWaitScoutList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        NativeConnection.setStateWaitScoutList(-2);
                        //error, couldn't get scout list
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_scout"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                // Scout chain for a player with no guild: 6 → 10 (scout-target guilds) → 9
                // (applications) → 0. This mirrors the guild chain in reverse order.
                case 9: //if scout team: check has been applied
                    int waitApplyList = NativeConnection.getStateWaitApplyList(); //already applied status
                    if (waitApplyList == 2) {
                        NativeConnection.setStateWaitApplyList(0);
                        applyList = NativeConnection.getWaitApplyList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            guildButtons[7].setText(String.format(ISFramework.getString("profile_applications"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_APPLY_GUILD " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        profileType = 0;
                        elapsed = 0.0;
                        return -1;
                    } else if (waitApplyList == -1) {
                        NativeConnection.setStateWaitApplyList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (waitApplyList == -2) {
                            //error
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection2 = panel.getSelection();
                                if (selection2 != 0) {
                                    if (selection2 == 1) {
                                        guildButtons[7].setText(String.format(ISFramework.getString("profile_applications"), 0));
                                        profileType = 0;
                                    }
                                } else {
                                    NativeConnection.sendRequestWaitApplyList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                            return -1;
                        }
                        // Unlike the other list cases, this falls through to the common refresh
                        // below after a dialog update. It returns -1 either way.
                        result2 = -1;
                    } else {
                        NativeConnection.setStateWaitApplyList(-2);
                        //error
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_apply"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                case 10: //if scout team: scout target guilds
                    int targetGuildsList = NativeConnection.getStateScoutGuildList(); //target guild list
                    if (targetGuildsList == 2) {
                        NativeConnection.setStateScoutGuildList(0);
                        applyList = NativeConnection.getScoutGuildList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            guildButtons[8].setText(String.format(ISFramework.getString("profile_scouts"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_SCOUT_GUILD " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException ex) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException ex2) {
                            }
                        }
                        NativeConnection.sendRequestWaitApplyList();
                        profileType = 9;
                        elapsed = 0.0;
                        return -1;
                    } else if (targetGuildsList == -1) {
                        NativeConnection.setStateScoutGuildList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (targetGuildsList == -2) {
                            //error, couldn't get scout target guilds
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                if (selection != 0) {
                                    if (selection == 1) {
                                        NativeConnection.sendRequestWaitApplyList();
                                        guildButtons[8].setText(String.format(ISFramework.getString("profile_scouts"), 0));
                                        profileType = 9;
                                    }
                                } else {
                                    NativeConnection.sendRequestScoutGuildList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        NativeConnection.setStateScoutGuildList(-2);
                        //error, couldn't get scout target guilds
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_scout"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
            }

            // Common tail, reached only by breaks: every path above that returns early skips this
            // refresh of button colours and recruit and scout text.
            layout.onItemCountChanged(4);
            if (GuildInfo.getInstance().getGuildId() > 0) {
                GuildMember member = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());

                if (member == null || 2 >= member.getAuthorityLevel()) {
                    cantRecruit = true;
                } else {
                    cantRecruit = false;
                }
                // A full guild forces the recruit flag off locally without saving it. It also
                // greys both toggles, whatever the member's authority.
                if (GuildInfo.getInstance().getMemberList().getEntries().size() == GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                    //guild is full: recruiting is stopped
                    recruitButtonList[3].setColour(-6515564);
                    recruitButtonList[2].setColour(-6515564);
                    GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 0);
                    guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                } else {
                    if (GuildInfo.getInstance().getGuildEmblem().getRecruitFlag() == 1) {
                        //Guild has a want posted
                        guildComments[2].setText(ISFramework.getString("profile_recruit_wanted"));
                        if (cantRecruit) {
                            //Recruit is active, but you don't have perms to change it
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //Recruit is active
                            recruitButtonList[3].setColour(-1);
                            recruitButtonList[2].setColour(-6515564);
                        }
                    } else {
                        //Guild doesn't have a want posted
                        guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                        if (cantRecruit) {
                            //Recruit isn't active, and you don't have perms to change it
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //Recruit isn't active
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-1);
                        }
                    }
                }
            } else {
                //player is not in a guild
                if (PlayerActor.getInstance2().getEquipmentSet().getScoutFlag() == 1) {
                    //Scout is ON
                    guildButtons[4].setText(ISFramework.getString("profile_scout_wanted"));
                    applyTextList[3].setColour(-1);
                    applyTextList[2].setColour(-6515564);
                } else {
                    //Scout is OFF
                    guildButtons[4].setText(ISFramework.getString("profile_scout_stop"));
                    applyTextList[3].setColour(-6515564);
                    applyTextList[2].setColour(-1);
                }
            }

            return result2;
        }

    }

    public abstract class BaseSection {

    }

}
