package app.ui2;

import app.config.GameConfig;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.GuildProfile;
import app.skill.PlayerProfile;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.Vector;

// Guild menu screen: a sliding submenu plus the profile and list sections it opens.
public class GuildMenu extends BaseView {
    public static final String[] GUILD_UI_FILES = {
        "/ui/guild_introduction.dat",
        "/ui/guild_list.dat",
        "/ui/guild_submenu_list.dat",
        "/ui/guild_submenu.dat",
        "/ui/guild_searchappend_scroll.dat"};

    public static final String[] PARTS_UI_FILES = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"};

    /**
     * Submenu toggle state, flipped by the arrow button: 0 slides the submenu towards frame 9,
     * 1 slides it back to frame 1 where its items can be selected.
     */
    private int mode = 0;

    /**
     * Current frame of the submenu slide animation (1..9).
     */
    private int stage = 1;

    /**
     * Guild member limit.
     */
    private int maxItems = 100;

    private int scrollOffset;

    /** Whether the player belonged to a guild at the last update */
    private boolean dirty;

    /** Enabled flags per submenu item and page */
    private boolean[][] selectedFlags;

    private TextLayout[] labels;

    /** Submenu item labels */
    private TextLayout[] buttons;

    /** Page of the submenu: 0 = guild member with authority, 1 = other guild member, 2 = no guild */
    private int pageIndex;

    /** Pending dialog action, 0 when none */
    private int selectedIndex;

    private boolean visible;
    private MenuPanel menuPanel;
    /** Index of the section currently shown */
    private int count;
    private GuildProfileMenu applyPanel;
    private ProfileEditSection applyPanel2;
    private ScoutListSection recruitButtons;
    private ScoutApplySection confirmMenu;
    private GuildSearchSection searchPanel;
    private ApplyListScreen applyListScreen;
    private ApplyGuildSection applyGuildMenu;
    private CancelSection cancelPanel;
    private ApplyListSection applyListPanel;
    private int panelState;
    private ScrollPanel scrollBar;
    private PopupDialog popup;
    private ColorPolygon polygon;

    public abstract class BaseSection {}

    public void update() {
        // Compares current guild membership against the state seen last update; a join or leave
        // shows the change dialog once, resets the submenu slide and records the new state.
        if ((GuildInfo.getInstance().getGuildId() > 0) != this.dirty) {
            this.popup.showTexts(ISFramework.getStringArray("dialog_text_guild_change"));
            this.mode = 0;
            // Action 10 marks the pending dialog as the guild-change notice; its confirm branch
            // switches chat mode and banner instead of sending a profile.
            this.selectedIndex = 10;
            this.dirty = GuildInfo.getInstance().getGuildId() > 0;
        }

        // Advances the slide by one frame per update, so a full slide between frames 1 and 9 takes
        // eight updates.
        if (this.mode == 0) {
            if (this.stage < 9) {
                this.stage++;
                NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
                // Hit rectangles move with the animated frame and must be refreshed after every
                // frame change, or touches land on stale positions.
                this.scrollBar.updatePartRect();
            }
        } else if (this.stage > 1) {
            this.stage--;
            NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
            this.scrollBar.updatePartRect();
        }

        this.popup.update();
        // A confirmed dialog is consumed here: the pending action runs only when button 0 was
        // chosen, and selectedIndex is cleared either way so the action never repeats.
        if (this.popup.isConfirmed()) {
            int button = this.popup.getSelection();
            switch (this.selectedIndex) {
                case 1:
                    if (button == 0) {
                        // Recruitment state lives on the guild profile; the flag is set before
                        // sendProfile so the sent profile carries the new value.
                        GuildInfo.getInstance().getGuildEmblem().setSendFlag((byte) 1);
                        GuildInfo.getInstance().getGuildEmblem().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_recruitment"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 2:
                    if (button == 0) {
                        GuildInfo.getInstance().getGuildEmblem().setSendFlag((byte) 0);
                        GuildInfo.getInstance().getGuildEmblem().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_recruitment"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 3:
                    if (button == 0) {
                        // Scout state lives on the player's own profile rather than the guild's.
                        PlayerActor.getInstance2().getEquipmentSet().setExtraFlag((byte) 1);
                        PlayerActor.getInstance2().getEquipmentSet().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_scout"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 4:
                    if (button == 0) {
                        PlayerActor.getInstance2().getEquipmentSet().setExtraFlag((byte) 0);
                        PlayerActor.getInstance2().getEquipmentSet().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_scout"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 10:
                    if (button == 0) {
                        ChatSender.setMode(4);
                        IslandMainScreen.setBannerMode(7);
                    }
                    this.selectedIndex = 0;
                    break;
                case 11:
                    if (button == 0) {
                        ChatSender.setMode(4);
                        IslandMainScreen.setBannerMode(7);
                    }
                    this.selectedIndex = 0;
                    break;
            }
            // Resetting after handling keeps the same confirmation from being processed again next
            // update.
            this.popup.reset();
        } else if (!this.popup.isShowing()) {
            byte pageNew;
            if (!this.dirty) {
                pageNew = 2;
            } else {
                // The player's member entry is looked up by job id; a missing entry is treated
                // like a member without authority.
                GuildMember member = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                // Only authority levels above 2 get page 0; levels 0 to 2 fall to page 1.
                if (member == null || 2 >= member.getAuthorityLevel()) {
                    pageNew = 1;
                } else {
                    pageNew = 0;
                }
            }
            // Slot colours are recomputed only when the page actually changes, not every update.
            if (this.pageIndex != pageNew) {
                this.pageIndex = pageNew;
                this.updateSlotColors();
            }
            // Colour -1 marks an enabled label and -6515564 a greyed one. In a guild, items 2 and
            // 3 toggle recruitment; outside one, items 6 and 7 toggle scouting.
            if (this.dirty) {
                if (this.pageIndex == 1) {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-6515564);
                } else if (GuildInfo.getInstance().getMemberList().getMembers().size() == this.maxItems) {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-6515564);
                } else if (GuildInfo.getInstance().getGuildEmblem().getSendFlag() == 1) {
                    this.buttons[3].setColour(-1);
                    this.buttons[2].setColour(-6515564);
                } else {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-1);
                }
            } else if (PlayerActor.getInstance2().getEquipmentSet().getExtraFlag() == 1) {
                this.buttons[7].setColour(-1);
                this.buttons[6].setColour(-6515564);
            } else {
                this.buttons[7].setColour(-6515564);
                this.buttons[6].setColour(-1);
            }

            this.applySubMenuChange();
            // The scroll bar is told the label count every update so its range follows the button
            // list.
            this.scrollBar.onItemCountChanged(this.buttons.length);

            // The visible flag is passed to the current section for exactly one update and then
            // cleared, so a section sees it as a one-shot "just shown" signal.
            switch (this.count) {
                case 0:
                    // Each section's update returns a section request that requestSubMenu acts on.
                    this.requestSubMenu(this.applyPanel.updateState(this.visible));
                    this.visible = false;
                    break;
                case 1:
                    this.requestSubMenu(this.applyPanel2.updateState(this.visible));
                    this.visible = false;
                    break;
                case 2:
                    this.requestSubMenu(this.recruitButtons.updateState(this.visible));
                    this.visible = false;
                    break;
                case 3:
                    this.requestSubMenu(this.confirmMenu.updateState(this.visible));
                    this.visible = false;
                    break;
                case 4:
                    this.requestSubMenu(this.searchPanel.update(this.visible));
                    this.visible = false;
                    break;
                case 5:
                    this.requestSubMenu(this.applyGuildMenu.update(this.visible));
                    this.visible = false;
                    break;
                case 6:
                    this.requestSubMenu(this.applyListScreen.updateState(this.visible));
                    this.visible = false;
                    break;
                case 7:
                    this.requestSubMenu(this.applyListPanel.updateState(this.visible));
                    this.visible = false;
                    break;
                case 8:
                    this.requestSubMenu(this.cancelPanel.update(this.visible));
                    this.visible = false;
                    break;
            }
        }
    }

    public boolean isTabEnabled() {
        // Tabs are locked while any dialog action is pending, and otherwise only when the current
        // section reports it is idle; an unknown section index locks them.
        if (this.selectedIndex != 0) {
            return false;
        } else {
            switch (this.count) {
                case 0:
                    return this.applyPanel.isIdle();
                case 1:
                    return this.applyPanel2.isIdle();
                case 2:
                    return this.recruitButtons.isIdle();
                case 3:
                    return this.confirmMenu.isIdle();
                case 4:
                    return this.searchPanel.isIdle();
                case 5:
                    return this.applyGuildMenu.isIdle();
                case 6:
                    return this.applyListScreen.isIdle();
                case 7:
                    return this.applyListPanel.currentSet();
                case 8:
                    return this.cancelPanel.isIdle();
                default:
                    return false;
            }
        }
    }

    public void handleInput() {
        // An interactive dialog takes all input; nothing below runs while it is up.
        if (this.popup.isInteractive()) {
            this.popup.handleTouch();
        } else {
            boolean allowMenuAction;
            // The current section receives input only while mode is 0; in mode 1 the submenu owns
            // input and menu actions are always allowed.
            if (this.mode == 0) {
                switch (this.count) {
                    case 0:
                        this.requestSubMenu(this.applyPanel.handleInput(this.mode));
                        allowMenuAction = this.applyPanel.isReady();
                        break;
                    case 1:
                        this.requestSubMenu(this.applyPanel2.handleInput(this.mode));
                        allowMenuAction = this.applyPanel2.canLeave();
                        break;
                    case 2:
                        this.requestSubMenu(this.recruitButtons.handleInput(this.mode));
                        allowMenuAction = this.recruitButtons.allDropdownsClosed();
                        break;
                    case 3:
                        this.requestSubMenu(this.confirmMenu.handleInput(this.mode));
                        allowMenuAction = this.confirmMenu.dropdownsClosed();
                        break;
                    case 4:
                        this.requestSubMenu(this.searchPanel.handleInput(this.mode));
                        allowMenuAction = this.searchPanel.allSlotsIdle();
                        break;
                    case 5:
                        this.requestSubMenu(this.applyGuildMenu.handleInput(this.mode));
                        allowMenuAction = this.applyGuildMenu.isComplete();
                        break;
                    case 6:
                        this.requestSubMenu(this.applyListScreen.handleTouch(this.mode));
                        allowMenuAction = this.applyListScreen.isActive();
                        break;
                    case 7:
                        this.requestSubMenu(this.applyListPanel.processInput(this.mode));
                        allowMenuAction = this.applyListPanel.getExtras();
                        break;
                    case 8:
                        this.requestSubMenu(this.cancelPanel.handleInput(this.mode));
                        allowMenuAction = this.cancelPanel.isReady();
                        break;
                    default:
                        allowMenuAction = true;
                }
            } else {
                allowMenuAction = true;
            }

            // Touch handling runs every call, but a selection is acted on only when the submenu is
            // fully out (mode 1, frame 1) and the section allows leaving.
            this.scrollBar.handleTouchFull(this.buttons.length);
            if (this.mode == 1 && this.stage == 1 && this.scrollBar.isChanged() && allowMenuAction) {
                int index = this.scrollBar.getSelectedIndex();
                // Only the nine submenu items 0..8 map to actions; any other index is ignored.
                if (index >= 0 && index < 9) {
                    byte recruitFlag;
                    // recruitFlag means guild recruitment when in a guild and player scouting
                    // otherwise, so items 2/3 and 6/7 read the same variable for different flags.
                    if (this.dirty) {
                        recruitFlag = GuildInfo.getInstance().getGuildEmblem().getSendFlag();
                    } else {
                        recruitFlag = PlayerActor.getInstance2().getEquipmentSet().getExtraFlag();
                    }

                    // Items disabled on the current page are ignored, even if the player selects
                    // them.
                    if (this.selectedFlags[index][this.pageIndex]) {
                        switch (index) {
                            case 0:
                                this.requestSubMenu(0);
                                this.mode = 0;
                                break;
                            case 1:
                                this.requestSubMenu(1);
                                this.mode = 0;
                                break;
                            case 2:
                                // Turning recruitment on needs it off and room under the member
                                // limit; otherwise the item does nothing and the submenu stays
                                // open.
                                if (recruitFlag == 0 && GuildInfo.getInstance().getMemberList().getMembers().size() < this.maxItems) {
                                    this.popup.showInputs(ISFramework.getStringArray("dialog_text_recruitment_on"));
                                    this.mode = 0;
                                    this.selectedIndex = 1;
                                }
                                break;
                            case 3:
                                // Turning recruitment off also requires the guild not to be full,
                                // matching the greyed state set in update.
                                if (recruitFlag == 1 && GuildInfo.getInstance().getMemberList().getMembers().size() < this.maxItems) {
                                    this.popup.showInputs(ISFramework.getStringArray("dialog_text_recruitment_off"));
                                    this.mode = 0;
                                    this.selectedIndex = 2;
                                }
                                break;
                            case 4:
                                // Reselecting the section already shown restarts its search
                                // instead of reopening it.
                                if (this.count == 2) {
                                    this.recruitButtons.resetSearch();
                                } else {
                                    this.requestSubMenu(2);
                                }
                                // Any accepted action sets mode 0, which slides the submenu back
                                // out of the way.
                                this.mode = 0;
                                break;
                            case 5:
                                this.requestSubMenu(3);
                                this.mode = 0;
                                break;
                            case 6:
                                if (recruitFlag == 0) {
                                    this.popup.showInputs(ISFramework.getStringArray("dialog_text_scout_on"));
                                    this.mode = 0;
                                    this.selectedIndex = 3;
                                }
                                break;
                            case 7:
                                if (recruitFlag == 1) {
                                    this.popup.showInputs(ISFramework.getStringArray("dialog_text_scout_off"));
                                    this.mode = 0;
                                    this.selectedIndex = 4;
                                }
                                break;
                            case 8:
                                // Same rule as item 4: a repeat selection of section 4 resets it
                                // in place.
                                if (this.count == 4) {
                                    this.searchPanel.reset();
                                } else {
                                    this.requestSubMenu(4);
                                }
                                this.mode = 0;
                                break;
                        }
                    }
                }
            }

            // The arrow is checked only when the section allows menu actions, so it cannot toggle
            // the submenu mid-edit.
            if (allowMenuAction) {
                int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[3]);

                // touchNames holds pairs of part name and touch type
                for (int i = 0; i < touchCount; i += 2) {
                    String partName = NativeUImanager.touchNames[i];
                    String touchType = NativeUImanager.touchNames[i + 1];
                    // Only the DOWN event on the arrow toggles, so one press flips the mode once
                    // rather than on every move or release.
                    if (touchType.equals("DOWN") && partName.equals("arrow_hit")) {
                        ISFramework.moveToPart(i);
                        this.mode ^= 1;
                    }
                }
            }
        }
    }

    public class GuildProfileMenu extends GuildMenu.BaseSection {
        ScrollPanel layout = new ScrollPanel();
        /**
         * The guild-profile layout frame depends on whether guild ids are shown: frame 1 when
         * enabled, frame 8 otherwise; player-profile parts always come from frame 1.
         */
        private final int frameIndex = GameConfig.guildIdEnabled == 1 ? 1 : 8;
        private int profileType;

        /** Player profile texts; index 9 holds the comment lines */
        private TextLayout[] applyTextList;
        /** Guild profile texts; index 9 holds the comment lines */
        private TextLayout[] guildComments;
        private TextLayout[] backButtons;
        /** Buttons shown on the player's own profile */
        private TextLayout[] guildButtons;
        /** Buttons shown on the guild profile */
        private TextLayout[] recruitButtonList;
        /** Enabled flags of the guild profile buttons per page */
        private boolean[][] enabledFlags;

        /** Popup dialog for confirmation prompts */
        private PopupDialog panel;

        private double elapsed;

        public GuildProfileMenu() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
            // Part positions are read from the frame currently set, so every gotoFrame here must
            // precede the reads that depend on it.
            int[][] backPositions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "back_button_center")};
            String[] backLabels = new String[]{ISFramework.getString("guild_introduction_back")};
            this.backButtons = TextLayout.fromArrays(backLabels, backPositions, new int[]{2});
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
            String[][] guildLabels = new String[][]{ISFramework.getStringArray("guild_check_recruitment_mail_split"),
                ISFramework.getStringArray("guild_change_guild_profile_split"),
                ISFramework.getStringArray("guild_member_recruitment_on_split"),
                ISFramework.getStringArray("guild_member_recruitment_off_split"),
                ISFramework.getStringArray("guild_scout_list_split"),
                ISFramework.getStringArray("guild_scout_apply_list_split")};
            String[] guildParts = new String[]{"profile_button_center0", "profile_button_center1", "profile_button_center2", "profile_button_center3", "profile_button_center4", "profile_button_center5"};
            // Rows follow the six guild buttons; columns are pages 0 and 1, so members without
            // authority may only use buttons 0 and 5.
            this.enabledFlags = new boolean[6][];
            this.enabledFlags[0] = new boolean[]{true, true};
            this.enabledFlags[1] = new boolean[]{true, false};
            this.enabledFlags[2] = new boolean[]{true, false};
            this.enabledFlags[3] = new boolean[]{true, false};
            this.enabledFlags[4] = new boolean[]{true, false};
            this.enabledFlags[5] = new boolean[]{true, true};
            this.recruitButtonList = new TextLayout[6];
            int partIndex = 0;

            for (int i = 0; i < 6; i++) {
                String[] label = guildLabels[i];
                // A label split into two strings uses parts with suffix "0" and "1"; a single
                // string uses the bare part; any other length leaves the slot null.
                if (label.length == 2) {
                    int[][] positions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex] + "0"),
                        NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex] + "1")};
                    this.recruitButtonList[partIndex] = new TextLayout(label, positions);
                } else if (label.length == 1) {
                    int[][] positions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex])};
                    this.recruitButtonList[partIndex] = new TextLayout(label, positions);
                }

                partIndex++;
            }

            TextLayout[] guildButtonList = this.recruitButtonList;

            for (int i = 0; i < guildButtonList.length; i++) {
                TextLayout button = guildButtonList[i];
                // This loop expects every slot filled; a label of neither one nor two strings
                // leaves a null that fails here.
                button.setMode(2);
            }

            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
            // With the search-append option, the fifth player button shows the search label
            // instead of the recruitment list label.
            String recruitListKey = GameConfig.guildSearchAppendEnabled == 1 ? "search_guild_append" : "guild_recruitment_list_split";
            String[][] playerLabels = new String[][]{ISFramework.getStringArray("guild_check_scout_mail_split"),
                ISFramework.getStringArray("guild_change_my_profile_split"),
                ISFramework.getStringArray("guild_scout_on_split"),
                ISFramework.getStringArray("guild_scout_off_split"),
                ISFramework.getStringArray(recruitListKey),
                ISFramework.getStringArray("guild_recruitment_apply_list_split")};
            String[] playerParts = new String[]{"profile_button_center0", "profile_button_center1", "profile_button_center2", "profile_button_center3", "profile_button_center4", "profile_button_center5"};
            Vector texts = new Vector();
            Vector positions = new Vector();
            int playerPartIndex = 0;

            for (int i = 0; i < 6; i++) {
                String[] label = playerLabels[i];
                // Player buttons are flattened into one layout per string, so a two-line label
                // adds two entries and the array can be longer than six.
                if (label.length == 2) {
                    texts.add(label[0]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex] + "0"));
                    texts.add(label[1]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex] + "1"));
                } else if (label.length == 1) {
                    texts.add(label[0]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex]));
                }

                playerPartIndex++;
            }

            this.guildButtons = TextLayout.fromVectors(texts, positions);
            TextLayout[] playerButtonList = this.guildButtons;

            for (int i = 0; i < playerButtonList.length; i++) {
                TextLayout button = playerButtonList[i];
                button.setMode(2);
            }

            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
            int[][] guildCommentBoxes = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")};
            // Ten slots: 0..8 are single profile lines placed in loadProfile, 9 holds the three
            // comment lines.
            this.guildComments = new TextLayout[10];

            for (int i = 0; i < this.guildComments.length; i++) {
                this.guildComments[i] = new TextLayout();
            }

            this.guildComments[9].setBoxes(guildCommentBoxes);
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
            int[][] playerCommentBoxes = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")};
            this.applyTextList = new TextLayout[10];

            for (int i = 0; i < this.applyTextList.length; i++) {
                this.applyTextList[i] = new TextLayout();
            }

            this.applyTextList[9].setBoxes(playerCommentBoxes);
            this.layout.setParts(
                GUILD_UI_FILES[0], "profile_hit", "profile_viewport", "profile_singlesize", "profile_bar", "profile_bar_holder", "profile_bar_hit");
            // Reapplied in loadProfile so the scroll is reset each time the profile opens.
            this.layout.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
            this.profileType = 0;
            this.panel = new PopupDialog();
            this.panel.setAnimated(true);
        }

        void draw() {
            GlTextRenderer.setTextColor(-1);
            TextLayout[] backList = this.backButtons;

            for (int i = 0; i < backList.length; i++) {
                TextLayout button = backList[i];
                button.draw();
            }

            int[] viewBounds = this.layout.getViewBounds();
            this.layout.getItemSize();
            int scrollOffset = this.layout.getScrollOffset();
            GlTextRenderer.setupViewportRect(viewBounds);
            GlTextRenderer.getScreenInfo().getScaleY();
            // The scroll offset is in layout units and is scaled to screen pixels for the native
            // draw; text below is offset in unscaled units.
            int offsetY = (int) -((double) scrollOffset * GlTextRenderer.getScreenInfo().getScaleY());
            NativeUImanager.setPosition(GUILD_UI_FILES[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), offsetY);
            NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
            if (GuildInfo.getInstance().getGuildId() > 0) {
                TextLayout[] list = this.guildComments;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }

                list = this.recruitButtonList;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }
            } else {
                TextLayout[] list = this.applyTextList;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }

                list = this.guildButtons;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }
            }

            // The native part position is restored after drawing so other users of this file are
            // not left scrolled.
            NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            if (this.panel.isShowing()) {
                this.panel.drawWithInput();
            }
        }

        void loadProfile() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
            this.layout.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
            // Guild members get the guild profile; players without a guild get their own profile.
            // Each path sets the matching frame before reading its part boxes.
            if (GuildInfo.getInstance().getGuildId() > 0) {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
                NativeConnection.sendRequestGuildProfile(GuildInfo.getInstance().getGuildId());
                this.profileType = 1;
                this.guildComments[0].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str0"));
                this.guildComments[1].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str1"));
                this.guildComments[2].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str2"));
                this.guildComments[3].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str3"));
                this.guildComments[4].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str4"));
                this.guildComments[5].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str5"));
                this.guildComments[6].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str6"));
                this.guildComments[7].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str7"));
                this.guildComments[8].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str8"));

                for (int i = 0; i < this.recruitButtonList.length; i++) {
                    // Button colours follow the page the outer menu computed, using the same
                    // enabled and greyed colours.
                    this.recruitButtonList[i].setColour(
                        this.enabledFlags[i][GuildMenu.this.pageIndex] ? -1 : -6515564);
                }
            } else {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
                NativeConnection.sendRequestPlayerProfile(PlayerActor.getInstance2().getJobId());
                this.profileType = 6;
                this.applyTextList[0].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str0"));
                this.applyTextList[1].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str1"));
                this.applyTextList[2].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str2"));
                this.applyTextList[3].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str3"));
                this.applyTextList[4].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str4"));
                // Player slot 5 onward map to parts str6..str9, so part str5 is never used for
                // player profiles.
                this.applyTextList[5].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str6"));
                this.applyTextList[6].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str7"));
                this.applyTextList[7].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str8"));
                this.applyTextList[8].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str9"));
            }

            this.panel.loadResources();
            this.elapsed = 0.0;
        }

        public void fillProfileText() {
            int guildId = GuildInfo.getInstance().getGuildId();
            if (guildId > 0) {
                GuildProfile profile = GuildInfo.getInstance().getGuildEmblem();
                if (GameConfig.guildNameColorEnabled == 1) {
                    // The native colour is added to -16777216 (0xFF000000) to force full alpha;
                    // e.g. 0x00FF00 becomes opaque green.
                    this.guildComments[0].setColour(-16777216 + NativeConnection.GetGuildNameColor());
                }

                this.guildComments[0].setText(GuildInfo.getInstance().getGuildNameText());
                this.guildComments[1].setText(String.format(ISFramework.getString("profile_guild_level"), profile.getRank()));
                if (profile.getSendFlag() == 1) {
                    this.guildComments[2].setText(ISFramework.getString("profile_recruit_wanted"));
                } else {
                    this.guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                }

                this.guildComments[4].setText(String.format(ISFramework.getString("play_time_item"), profile.getPlayTimeText()));
                this.guildComments[5].setText(String.format(ISFramework.getString("play_policy_item"), profile.getPlayPolicyText()));
                this.guildComments[3].setText(
                    String.format(
                        ISFramework.getString("profile_member_num"), GuildInfo.getInstance().getMemberList().getMembers().size(), GuildMenu.this.maxItems
                    )
                );
                this.guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), 0));
                if (GameConfig.guildIdEnabled == 1) {
                    this.guildComments[8].setText(String.format(ISFramework.getString("profile_guild_id"), GuildInfo.getInstance().getGuildId()));
                } else {
                    this.guildComments[8].setText("");
                }

                String[] profileLines = profile.getProfileLines();
                // An empty first profile line shows the default comment with two blank lines,
                // keeping three lines for the comment slot.
                if (profileLines[0].equals("")) {
                    this.guildComments[9].setTexts(new String[]{GuildProfile.DEFAULT_COMMENT, "", ""});
                } else {
                    int[] commentBox = NativeUImanager.getPartsPosition(GuildMenu.GUILD_UI_FILES[1], "comment_str0");
                    // The wrap width is the comment box width, right edge minus left edge, taken
                    // from the frame currently set.
                    String[] lines = ChatLogView.wrapChars(profileLines[0], "", commentBox[2] - commentBox[0]);
                    // Keep at most the first three wrapped lines
                    if (lines.length >= 3) {
                        String[] shownLines = new String[]{"", "", ""};
                        int shownCount = 0;
                        int lineCount = lines.length;

                        for (int i = 0; i < lineCount && shownCount < 3; i++) {
                            String line = lines[i];
                            shownLines[shownCount] = line;
                            shownCount++;
                        }

                        lines = shownLines;
                    }

                    this.guildComments[9].setTexts(lines);
                }
            } else {
                PlayerProfile profile = PlayerActor.getInstance2().getEquipmentSet();
                this.applyTextList[0].setText(PlayerActor.getInstance2().getName());
                // State 0 shows the "man" label; any other value shows "woman".
                if (PlayerActor.getInstance2().getCurrentState() == 0) {
                    this.applyTextList[2].setText(String.format(ISFramework.getString("profile_gender"), ISFramework.getString("man")));
                } else {
                    this.applyTextList[2].setText(String.format(ISFramework.getString("profile_gender"), ISFramework.getString("woman")));
                }

                this.applyTextList[1].setText(String.format(ISFramework.getString("profile_player_level"), profile.getIconId()));
                this.applyTextList[3].setText(PlayerActor.getInstance2().getActionName());
                if (profile.getExtraFlag() == 1) {
                    this.applyTextList[4].setText(ISFramework.getString("profile_scout_wanted"));
                } else {
                    this.applyTextList[4].setText(ISFramework.getString("profile_scout_stop"));
                }

                this.applyTextList[5].setText(String.format(ISFramework.getString("play_time_item"), profile.getPlayTimeName()));
                this.applyTextList[6].setText(String.format(ISFramework.getString("play_policy_item"), profile.getPlayPolicyName()));
                String[] comments = profile.getComments();
                if (comments[0].equals("")) {
                    this.applyTextList[9].setTexts(new String[]{PlayerProfile.DEFAULT_COMMENT, "", ""});
                } else {
                    int[] commentBox = NativeUImanager.getPartsPosition(GuildMenu.GUILD_UI_FILES[1], "comment_str0");
                    String[] lines = ChatLogView.wrapChars(comments[0], "", commentBox[2] - commentBox[0]);
                    // Keep at most the first three wrapped lines
                    if (lines.length >= 3) {
                        String[] shownLines = new String[]{"", "", ""};
                        int shownCount = 0;
                        int lineCount = lines.length;

                        for (int i = 0; i < lineCount && shownCount < 3; i++) {
                            String line = lines[i];
                            shownLines[shownCount] = line;
                            shownCount++;
                        }

                        lines = shownLines;
                    }

                    this.applyTextList[9].setTexts(lines);
                }
            }
        }
    }
}
