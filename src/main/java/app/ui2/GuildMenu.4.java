package app.ui2;

import app.config.GameConfig;
import app.input.TextInput;
import app.skill.GuildInfo;
import app.skill.GuildProfile;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.Vector;

public class GuildMenu extends Screen {

    public abstract class BaseSection {
    }

    public class ProfileTab extends BaseSection {
        private TextLayout[] buttons;
        private PopupDialog confirmDialog;
        // 0 idle, 1 waiting for the profile, 2 editing the comment, 3 update confirmation,
        // 4 waiting for the lock, 5 lock notice, 6 ng word warning
        private int state;
        private TextLayout[] labels;
        private PulldownMenu guildPulldown;
        private PulldownMenu policyPulldown;

        public ProfileTab() {
            String[] files = GuildMenu.GUILD_UI_FILES;

            // Parts positions are read from frame 2 of the introduction layout, so the frame must
            // be set before any getPartsPosition call.
            NativeUImanager.gotoFrame(files[0], 2);

            int[][] buttonPositions = {
                    NativeUImanager.getPartsPosition(files[0], "back_button_center"),
                    NativeUImanager.getPartsPosition(files[0], "enter_button_center")
            };
            buttons = TextLayout.fromArrays(new String[] {
                                    ISFramework.getString("guild_introduction_back"),ISFramework.getString("profile_update")},
                    buttonPositions,
                    new int[] { 2, 2 });

            NativeUImanager.gotoFrame(files[0], 2);

            // Slots 0, 1 and 5 start out empty and are filled by refreshProfile. Slot 5 spans the
            // three comment boxes.
            labels = new TextLayout[6];

            labels[0] = new TextLayout("", NativeUImanager.getPartsPosition(files[0], "select_title_center0"));
            labels[0].setMode(2);
            labels[3] = new TextLayout(
                        ISFramework.getString("play_time"),
                        NativeUImanager.getPartsPosition(files[0], "select_title_center2"));
            labels[3].setMode(2);
            labels[4] = new TextLayout(
                        ISFramework.getString("play_policy"),
                        NativeUImanager.getPartsPosition(files[0], "select_title_center3"));
            labels[4].setMode(2);

            labels[1] = new TextLayout("", NativeUImanager.getPartsPosition(files[0], "select_value_center0"));
            labels[1].setMode(2);
            labels[2] = new TextLayout(
                        ISFramework.getString("profile_member_num"),
                        NativeUImanager.getPartsPosition(files[0], "select_value_center1"));
            labels[2].setMode(2);

            int[][] commentPositions = {
                    NativeUImanager.getPartsPosition(files[0], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str2")
            };

            labels[5] = new TextLayout();
            labels[5].setBoxes(commentPositions);

            // The option list is cloned so the pulldown never shares the static GuildProfile
            // array.
            guildPulldown = new PulldownMenu((String[]) GuildProfile.PLAY_TIMES.clone());

            int[] pulldownRect = NativeUImanager.getPartsPosition(files[0], "pulldown2");
            guildPulldown.setPosition(pulldownRect[0], pulldownRect[1]);
            // Each pulldown is made 10 pixels larger than its layout part in both width and
            // height. The search pulldowns in layoutWidgets use the exact part size.
            guildPulldown.setSize(pulldownRect[2] - pulldownRect[0] + 10, pulldownRect[3] - pulldownRect[1] + 10);
            guildPulldown.setScrollSpeed(2f);

            policyPulldown = new PulldownMenu( (String[]) GuildProfile.PLAY_POLICIES.clone());
            pulldownRect = NativeUImanager.getPartsPosition(files[0], "pulldown3");
            policyPulldown.setPosition(pulldownRect[0], pulldownRect[1]);
            policyPulldown.setSize(pulldownRect[2] - pulldownRect[0] + 10, pulldownRect[3] - pulldownRect[1] + 10);
            policyPulldown.setScrollSpeed(2f);

            pulldownRect = NativeUImanager.getPartsPosition(files[0], "select_value_str0");
            // Both pulldowns take their font height from the value text part, so the item text
            // matches the label rows.
            policyPulldown.setFontHeight(pulldownRect[3] - pulldownRect[1]);
            guildPulldown.setFontHeight(pulldownRect[3] - pulldownRect[1]);
            confirmDialog = new PopupDialog();

            confirmDialog.setAnimated(true);
        }

        void updateWidgets() {
            GlTextRenderer.setTextColor(-1);

            for (TextLayout label : labels) {
                label.draw();
            }

            // Buttons are drawn in the muted colour while either pulldown is open, to show they
            // are inactive.
            if (!guildPulldown.isOpen() && !policyPulldown.isOpen()) {
                GlTextRenderer.setTextColor(-1);

            } else {
                GlTextRenderer.setTextColor(-6515564);
            }

            for (TextLayout button : buttons) {
                button.drawAll();
            }

            // The open list is drawn last so its expanded items sit on top of the other pulldown.
            if (guildPulldown.isOpen()) {
                policyPulldown.draw();
                guildPulldown.draw();
            } else {
                guildPulldown.draw();
                policyPulldown.draw();
            }

            if (confirmDialog.isShowing()) {
                confirmDialog.drawWithInput();
            }
        }

        /**
         * Starts an edit session. It asks for the profile lock and waits in state 4; the profile
         * itself is only requested after the lock is granted.
         */
        void requestProfileLock() {
            NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[0], 2);
            NativeConnection.sendGuildProfileLock(1);
            state = 4;
            confirmDialog.loadResources();
        }

        /**
         * Copies the current guild profile into the labels. An empty first profile line shows the
         * default comment in the muted colour instead of wrapped text.
         */
        public void refreshProfile() {
            GuildProfile guildProfile = GuildInfo.getInstance().getGuildEmblem();
            int i = GameConfig.guildNameColorMode;
            if (i == 1) {
                // Subtracting 16777216 sets the alpha byte of the 24-bit colour to 0xFF; for
                // example 0x00FF00 becomes 0xFF00FF00 as a signed int.
                labels[0].setColour(NativeConnection.GetGuildNameColor() - 16777216);
            }
            labels[0].setText(String.format(ISFramework.getString("profile_guild_name"),
                    GuildInfo.getInstance().getGuildNameText()));

            labels[1].setText(String.format(ISFramework.getString("profile_guild_level"), guildProfile.getRank()));
            labels[2].setText(String.format(ISFramework.getString("profile_member_num"),
                    GuildInfo.getInstance().getMemberList().getMembers().size(),
                    getGuildMemberMax(GuildMenu.this)));
            if (guildProfile.getProfileLines()[0].equals("")) {
                labels[5].setColour(-6515564);
                labels[5].setTexts(new String[] {ISFramework.getString("profile_edit_default_comment"), "", ""});
                return;
            }

            int[] rect = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "comment_str0");

            String[] wrappedLines = ChatLogView.wrapChars(guildProfile.getProfileLines()[0], "", rect[2] - rect[0]);

            // The comment area has three boxes. Wrapped text of three or more lines keeps only the
            // first three, and anything past that is dropped.
            if (wrappedLines.length >= 3) {
                String[] trimmed = new String[]{"", "", ""};
                int lineIndex = 0;

                for (String str : wrappedLines) {
                    if (lineIndex >= 3) {
                        break;
                    }

                    trimmed[lineIndex] = str;
                    lineIndex++;
                }

                wrappedLines = trimmed;
            }

            labels[5].setTexts(wrappedLines);
            labels[5].setColour(-1);
        }

        /**
         * Routes one frame of input by state and returns 0 when the back button is pressed, else
         * -1. While waiting for the profile (1), nothing is handled; while a dialog is up (3, 5,
         * 6), only the dialog sees touches.
         */
        int handleInput(int screenX) {
            int result = -1;
            switch (state) {
                case 1:
                    return -1;
                case 3:
                case 5:
                case 6:
                    if (confirmDialog.isInteractive()) {
                        confirmDialog.handleTouch();
                    }
                    return -1;
                default:

                    // Pulldowns, the comment field and the whole pulldown block take input only
                    // when screenX is 0. Other values still reach the back and enter buttons.
                    if (screenX == 0) {
                        // An open pulldown takes every touch until it closes, so the lists
                        // underneath cannot be hit through it. Policy is checked first, so it wins
                        // if both are open.
                        if (policyPulldown.isOpen()) {
                            if (policyPulldown.handleTouch(0)) {
                                GuildInfo.getInstance().getGuildEmblem().setPlayPolicy(policyPulldown.getSelectedIndex());
                            }
                            return -1;
                        }

                        if (guildPulldown.isOpen()) {
                            if (guildPulldown.handleTouch(0)) {
                                GuildInfo.getInstance().getGuildEmblem().setPlayTime(guildPulldown.getSelectedIndex());
                            }

                            return -1;
                        }

                        // With both lists closed, a touch that opens or picks from either list is
                        // used up here and never reaches the button parts below.
                        if (policyPulldown.handleTouch(0)) {
                            GuildInfo.getInstance().getGuildEmblem().setPlayPolicy(policyPulldown.getSelectedIndex());
                            return -1;
                        }
                        if (guildPulldown.handleTouch(0)) {
                            GuildInfo.getInstance().getGuildEmblem().setPlayTime(guildPulldown.getSelectedIndex());
                            return -1;
                        }
                    }

                    int touchCount = NativeUImanager.updateTouchParts(GuildMenu.GUILD_UI_FILES[0]);
                    // touchNames holds pairs of part name and touch state, so the count covers
                    // both entries and the loop steps by two.
                    for (int i = 0; i < touchCount; i += 2) {
                        String part = NativeUImanager.touchNames[i];
                        String touchState = NativeUImanager.touchNames[i + 1];
                        if (touchState.equals("DOWN")) {
                            if (part.equals("back_button_hit")) {
                                ISFramework.moveToPart(i);
                                // Leaving the tab releases the profile lock taken by
                                // requestProfileLock.
                                NativeConnection.sendGuildProfileLock(0);
                                result = 0;
                            } else if (part.equals("enter_button_hit")) {
                                ISFramework.moveToPart(i);
                                state = 3;
                                confirmDialog.showInputs(ISFramework.getStringArray("dialog_text_profile_update"));
                            } else if (screenX == 0 && part.equals("comment_hit")) {
                                ISFramework.moveToPart(i);
                                // Opens the text input with the current first profile line as its
                                // starting text. The 0, 131072 and 70 are passed through as given.
                                TextInput.open(GuildInfo.getInstance().getGuildEmblem().getProfileLines()[0], 0,
                                        131072, 70);
                                state = 2;
                            }
                        }
                    }
                    return result;
            }
        }

        /**
         * Advances the profile state machine one step and returns -1 to stay, 0 to leave the tab,
         * or 99 when a server request failed; a failure always drops the state back to 0 first.
         */
        int updateState(boolean z) {
            switch (state) {
                case 1: {
                    int state2 = NativeConnection.getStateGuildProfile();
                    // Once the profile has arrived, the pulldowns are set from it and closed
                    // before going idle, so stale or open selections from the last visit do not
                    // carry over.
                    if (state2 == 2) {
                        GuildMenu.updateGuildProfile();
                        NativeConnection.setStateGuildProfile(0);
                        policyPulldown.setSelectedIndex(GuildInfo.getInstance().getGuildEmblem().getPlayPolicy());
                        guildPulldown.setSelectedIndex(GuildInfo.getInstance().getGuildEmblem().getPlayTime());
                        policyPulldown.collapse();
                        guildPulldown.collapse();
                        state = 0;
                        refreshProfile();
                        return -1;
                    } else if (state2 == -1) {
                        state = 0;
                        return 99;
                    }
                    return -1;
                }
                case 4: {
                    int state2 = NativeConnection.getStateGuildProfileLock();
                    // 2 means the lock reply arrived. It is reset to 0 before acting so the same
                    // reply is not handled twice on a later frame.
                    if (state2 == 2) {
                        NativeConnection.setStateGuildProfileLock(0);
                        // A lock value of 0 means the lock was not granted. The notice is shown,
                        // and closing it (state 5) returns 0 to leave the tab.
                        if (NativeConnection.getGuildProfileLock() == 0) {
                            confirmDialog.showTexts(ISFramework.getStringArray("dialog_profile_lock"));
                            state = 5;
                            return -1;
                        }
                        // Once the lock is held, the latest profile is fetched before editing;
                        // state 1 then waits for it.
                        NativeConnection.sendRequestGuildProfile(GuildInfo.getInstance().getGuildId());
                        state = 1;
                        return -1;
                    } else if (state2 == -1) {
                        state = 0;
                        return 99;
                    }
                    return -1;
                }
                case 3:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        // Selection 0 is the confirm choice: the profile is sent and the tab waits
                        // again in state 1 for the refreshed copy. Any other choice goes back to
                        // idle without sending.
                        if (confirmDialog.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().sendProfile();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("update_guild_profile"));
                            state = 1;
                        } else {
                            state = 0;
                        }
                        confirmDialog.reset();
                        return -1;
                    }
                    return -1;
                case 2:
                    if (TextInput.isConfirmed()) {
                        String text = TextInput.getText();
                        // The text is accepted only when filtering its trimmed form gives back the
                        // raw input unchanged. Leading or trailing spaces also fail this check and
                        // bring up the ng word warning, like a filtered word would.
                        if (text.equals(TextInput.filterText(text.trim(), 0))) {
                            GuildInfo.getInstance().getGuildEmblem().setProfileLine(text);
                            state = 0;
                            refreshProfile();
                        } else {
                            String[] dialogContent = ISFramework.getStringArray("warning_ngword");
                            confirmDialog.showTexts(dialogContent);
                            state = 6;
                        }
                        return -1;
                    }
                    return -1;
                case 6:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        state = 0;
                        confirmDialog.reset();
                        return -1;
                    }
                    return -1;
                case 5:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        state = 0;
                        confirmDialog.reset();
                        // Unlike the ng word warning (state 6), closing the lock notice returns 0,
                        // so the caller treats it like pressing back.
                        return 0;
                    }
                    return -1;
                default:
                    return -1;
            }
        }

        boolean isIdle() {
            return state == 0;
        }

        boolean canLeave() {
            return !policyPulldown.isOpen() && !guildPulldown.isOpen();
        }
    }

    public static final String[] GUILD_UI_FILES = {
            "/ui/guild_introduction.dat", "/ui/guild_list.dat", "/ui/guild_submenu_list.dat",
            "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat"
    };
    public static final String[] partsFiles =
    {
        "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };
    private int pageIndex;
    private boolean dirty;
    private int selectedIndex;
    private boolean visible;
    private ButtonBar popup;
    private int mode = 0;
    private int stage = 1;
    private int scrollOffset;
    private int count;
    private GuildProfileMenu applyPanel;
    private ProfileTab applyPanel2;
    private GuildListPanel recruitButtons;
    private GuildProfilePanel confirmMenu;
    private GuildMemberPanel searchPanel;
    private ApplicantList applyListScreen;
    private ScoutListView applyGuildMenu;
    private ScoutListPanel cancelPanel;
    private ApplyListPanel applyListPanel;
    private boolean[][] selectedFlags;
    private int lastIndex;
    private TextLayout[] labels;
    private ScrollPanel scrollBar;
    private TextLayout[] buttons;
    private PopupDialog dialog;
    private ColorPolygon background;

    public class GuildListPanel extends BaseSection {

        public class SearchFilter {
            public byte playTime;
            public byte playPolicy;
            public short minLevel;
            public short maxLevel;
            public String guildName;
            public int guildId;
            public byte searchMode;

            SearchFilter() {
                reset();
            }

            /**
             * -1 in playTime and playPolicy means no filter, matching the leading "all" entry
             * added to the search pulldowns. The level range defaults to 1 through 100.
             */
            public void reset() {
                playTime = -1;
                playPolicy = -1;
                minLevel = 1;
                maxLevel = 100;
                guildName = "";
                guildId = 0;
                searchMode = 0;
            }

            public void setGuildId(int guildId) {
                this.guildId = guildId;
            }

            public void setGuildName(String guildName) {
                this.guildName = guildName;
            }

            public void setSearchMode(byte searchMode) {
                this.searchMode = searchMode;
            }

            // keeps the minimum level at or below the new maximum
            public void setMaxLevel(short maxLevel) {
                this.maxLevel = maxLevel;
                if (maxLevel < minLevel) {
                    minLevel = maxLevel;
                }
            }

            // keeps the maximum level at or above the new minimum
            public void setMinLevel(short minLevel) {
                this.minLevel = minLevel;
                if (maxLevel < minLevel) {
                    maxLevel = minLevel;
                }
            }

            public void setPlayPolicy(byte playPolicy) {
                this.playPolicy = playPolicy;
            }

            public void setPlayTime(byte playTime) {
                this.playTime = playTime;
            }
        }

        private int currentPage;
        private int lastPage;
        private boolean canClaim;
        ScrollPanel scroll;
        private TextLayout[] listLabels;
        private TextLayout[] buttons;
        private TextLayout[] footerButtons;
        private TextLayout headerLabel;
        private TextLayout pageCountLabel;
        private TextLayout countLabel;
        private TextLayout maxLevelValue;
        private TextLayout keywordField;
        private TextLayout infoLabel;
        private ColorPolygon headerBox;
        private ColorPolygon commentBox;
        private ColorPolygon matchBox;
        private ColorPolygon emptyBox;
        private int displayMode;
        private int mode;
        private Vector guildEntries;
        private Vector appendList;
        private PulldownMenu[] dropdowns;
        private int dropdownCount;
        private GuildProfile selectedGuild;
        private int selectedRow;
        private SearchFilter filter;
        private PopupDialog dialog;
        private int visibleCount;
        private boolean loaded = false;
        private int lastSearchTime = 0;
        private final String[] hideLabelKeys = {
                ISFramework.getString("profile_guild_level_hide"),
                ISFramework.getString("profile_guild_id_hide"),
                ISFramework.getString("profile_member_num_hide"),
                ISFramework.getString("play_time_item_hide"),
                ISFramework.getString("play_policy_item_hide"),
                ISFramework.getString("play_policy_comment_hide")};

        /**
         * GameConfig.guildListLayout picks between two layouts. Only a value of 1 uses initLayout.
         */
        public GuildListPanel() {
            if (GameConfig.guildListLayout == 1) {
                initLayout();
            } else {
                layoutWidgets();
            }
        }

        /**
         * Builds the search and list widgets. It moves between frames 4 and 3 of the introduction
         * file and frame 6 of the list file, because each set of parts is read from the frame that
         * holds it.
         */
        private void layoutWidgets() {
            dropdownCount = 2;
            scroll = new ScrollPanel();
            guildEntries = new Vector();
            appendList = new Vector();

            String[] files = GUILD_UI_FILES;

            NativeUImanager.gotoFrame(files[0], 4);

            int[][] searchPositions = {
                    NativeUImanager.getPartsPosition(files[0], "select_title_center0"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center1"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center2"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center3"),
                    NativeUImanager.getPartsPosition(files[0], "serch_button_center")
            };
            footerButtons = TextLayout.fromArrays(new String[] {
                                    ISFramework.getString("play_time"),
                                    ISFramework.getString("play_policy"),
                                    ISFramework.getString("serch_guild_min_lv"),
                                    ISFramework.getString("serch_guild_max_lv"),
                                    ISFramework.getString("guild_introduction_search") },
                    searchPositions,
                    new int[] { 2, 2, 2, 2, 2 });

            countLabel = new TextLayout(NativeUImanager.getPartsPosition(files[0], "select_value_center2"),
                    2);
            maxLevelValue = new TextLayout(NativeUImanager.getPartsPosition(files[0], "select_value_center3"),
                    2);

            NativeUImanager.gotoFrame(files[0], 4);
            int[][] backButtonPositions = {
                    NativeUImanager.getPartsPosition(files[0], "back_button_center")
            };
            buttons = TextLayout.fromArrays(new String[] { ISFramework.getString("guild_introduction_back") },
                    backButtonPositions,
                    new int[] { 2 });

            NativeUImanager.gotoFrame(files[1], 6);

            // Slots are filled out of order. Slot 8 holds the guild id title, and slots 6 and 7
            // are the apply and report buttons.
            listLabels = new TextLayout[9];
            listLabels[0] = new TextLayout(
                    ISFramework.getString("profile_guild_name"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str0"));
            listLabels[1] = new TextLayout(
                    ISFramework.getString("play_time_item"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str2"));
            listLabels[2] = new TextLayout(
                    ISFramework.getString("play_policy_item"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str2"));
            listLabels[3] = new TextLayout(
                    ISFramework.getString("profile_guild_level"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str0"));
            listLabels[4] = new TextLayout(
                    ISFramework.getString("profile_member_num"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str1"));

            listLabels[8] = new TextLayout(
                    ISFramework.getString("profile_guild_id"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str1"));

            int[][] commentPositions = {
                    NativeUImanager.getPartsPosition(files[1], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str2")
            };
            listLabels[5] = new TextLayout();
            listLabels[5].setBoxes(commentPositions);

            listLabels[6] = new TextLayout(
                    ISFramework.getString("introduction_apply"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center0"));
            listLabels[6].setMode(2);

            listLabels[7] = new TextLayout(
                    ISFramework.getString("guild_introduction_report"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center1"));
            listLabels[7].setMode(2);

            NativeUImanager.gotoFrame(files[0], 3);

            scroll.setParts(files[0],
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_bar",
                    "serch_scroll_bar_holder",
                    "serch_scroll_bar_holder_hit");

            scroll.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            headerLabel = new TextLayout(
                    ISFramework.getString("guild_introduction_search"),
                    NativeUImanager.getPartsPosition(files[0], "enter_button_center"),
                    2);

            pageCountLabel = new TextLayout(
                    ISFramework.getString("page_count"),
                    NativeUImanager.getPartsPosition(files[0], "nowpage_str"));
            dialog = new PopupDialog();

            dialog.setAnimated(true);
            selectedGuild = null;
            selectedRow = -1;
            filter = new SearchFilter();
            NativeUImanager.gotoFrame(files[0], 4);
            dropdowns = new PulldownMenu[dropdownCount];
            String[] playTimeOptions = GuildProfile.PLAY_TIMES;
            // The time filter options are the play times with "all" prepended, so pulldown index 0
            // means no filter and index n is play time n-1.
            String[] timeFilterOptions = new String[playTimeOptions.length + 1];
            timeFilterOptions[0] = ISFramework.getString("pulldown_all");
            int index = 1;
            for (String str : playTimeOptions) {
                timeFilterOptions[index] = str;
                index++;
            }
            dropdowns[0] = new PulldownMenu(timeFilterOptions);
            int[] playTimeRect = NativeUImanager.getPartsPosition(files[0], "pulldown0");
            dropdowns[0].setPosition(playTimeRect[0], playTimeRect[1]);
            dropdowns[0].setSize(playTimeRect[2] - playTimeRect[0], playTimeRect[3] - playTimeRect[1]);
            dropdowns[0].setScrollSpeed(2f);
            String[] policyOptions = GuildProfile.PLAY_POLICIES;
            // The policy filter options get the same "all" entry first, so every index is one more
            // than the policy it stands for.
            String[] policyFilterOptions = new String[policyOptions.length + 1];
            policyFilterOptions[0] = ISFramework.getString("pulldown_all");
            index = 1;
            for (String str : policyOptions) {
                policyFilterOptions[index] = str;
                index++;
            }
            dropdowns[1] = new PulldownMenu(policyFilterOptions);
            String[] files2 = GUILD_UI_FILES;
            int[] policyRect = NativeUImanager.getPartsPosition(files2[0], "pulldown1");
            dropdowns[1].setPosition(policyRect[0], policyRect[1]);
            dropdowns[1].setSize(policyRect[2] - policyRect[0], policyRect[3] - policyRect[1]);
            dropdowns[1].setScrollSpeed(2f);
            String[] files3 = files2;
            int[] fontRect = NativeUImanager.getPartsPosition(files3[0], "select_value_center0");
            dropdowns[0].setFontHeight(fontRect[3] - fontRect[1]);
            dropdowns[1].setFontHeight(fontRect[3] - fontRect[1]);
            int[] guildRect = NativeUImanager.getPartsPosition(files3[0], "pulldown2");
            headerBox = new ColorPolygon(
                    guildRect[0],
                    guildRect[1],
                    guildRect[2] - guildRect[0],
                    guildRect[3] - guildRect[1]);

            // -16777216 is opaque black (0xFF000000). Both boxes fill the pulldown2 and pulldown3
            // areas of this frame.
            headerBox.setAllColors(-16777216);
            int[] iconRect = NativeUImanager.getPartsPosition(files3[0], "pulldown3");
            commentBox = new ColorPolygon(
                    iconRect[0],
                    iconRect[1],
                    iconRect[2] - iconRect[0],
                    iconRect[3] - iconRect[1]);

            commentBox.setAllColors(-16777216);
        }
    }
}
