package app.ui2;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.IslandMenu;
import app.skill.PlayerProfile;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.MenuWindow;
import app.ui.TextLayout;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.Vector;

// This part of GuildMenu holds the scout list panel of the guild menu and the menu's shared fields.
// Members of GuildMenu used here but declared elsewhere in the class:
//   static ActionController getPopup(GuildMenu guildMenu)
//   static int getBackButtonHeight(GuildMenu guildMenu)
//   static void setPopup(GuildMenu guildMenu, ActionController popup)
//   public static Vector loadWaitScoutList()
//   the section classes IntroductionSection, SearchSection, CreateSection, MemberSection,
//   ApplicantSection, InfoSection, SettingSection and InviteSection
public class GuildMenu extends Screen {

    public static final String[] GUILD_UI_FILES = {"/ui/guild_introduction.dat", "/ui/guild_list.dat", "/ui/guild_submenu_list.dat",
            "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat"};

    private int pageIndex;
    private boolean visible;
    private ActionController popup;
    private int listTop = 0;
    private int listPage = 1;
    private int currentSection;
    private int nextSection;
    private IntroductionSection introductionSection;
    private SearchSection searchSection;
    private CreateSection createSection;
    private MemberSection memberSection;
    private ApplicantSection applicantSection;
    private InfoSection infoSection;
    private SettingSection settingSection;

    private ScoutListPanel scoutPanel;

    private InviteSection inviteSection;
    private boolean[][] sectionFlags;
    private int selectedIndex;
    private TextLayout[] tabLabels;
    private ScrollPanel listScroll;
    private TextLayout[] menuLabels;
    private PopupDialog confirmDialog;
    private MenuWindow menuWindow;

    public abstract class BaseSection {}

    /**
     * Scout list panel: shows the guild's waiting scouts 20 per page, with cancel and profile
     * buttons on each row. state is 0 idle, 1 waiting for the list, 2 confirm dialog open, 3
     * waiting for a cancel reply, 4 profile popup open.
     */
    public class ScoutListPanel extends BaseSection {
        ScrollPanel scroll;
        private TextLayout[] buttons;
        private TextLayout pageLabel;
        private TextLayout[] labels;
        private PopupDialog dialog;
        private int state;
        private PlayerProfile selectedScout;
        private Vector scouts;
        private int pageItemCount;
        private int pageIndex;
        private int pageCount;
        private boolean canCancel;

        public ScoutListPanel() {
            scroll = new ScrollPanel();
            scouts = new Vector();

            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);

            int[][] buttonPositions = new int[][]{
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "back_button_center"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "enter_button_center")};

            this.buttons = TextLayout.fromArrays(new String[]{ISFramework.getString("guild_introduction_back"), ISFramework.getString("profile_update")}, buttonPositions, new int[]{2, 2});

            this.pageLabel = new TextLayout(ISFramework.getString("page_count"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "nowpage_str"));

            if (GameConfig.charaProfileEnabled == 1) {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 6);
            } else {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 2);
            }

            this.labels = new TextLayout[9];
            this.labels[0] = new TextLayout(ISFramework.getString("profile_player_name"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str0"));
            this.labels[1] = new TextLayout(ISFramework.getString("profile_gender"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str0"));
            this.labels[2] = new TextLayout(ISFramework.getString("profile_player_level"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str1"));
            this.labels[3] = new TextLayout(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str1"));
            this.labels[4] = new TextLayout(ISFramework.getString("play_time_item"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str2"));
            this.labels[5] = new TextLayout(ISFramework.getString("play_policy_item"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str2"));
            int[][] commentPositions = new int[][]{
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")};
            this.labels[6] = new TextLayout();
            this.labels[6].setBoxes(commentPositions);
            this.labels[7] = new TextLayout(ISFramework.getString("apply_cancel"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_list_button_center0"));
            this.labels[7].setMode(2);
            this.labels[8] = new TextLayout(ISFramework.getString("chara_profile"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_list_button_center1"), 2);

            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
            this.scroll.setParts(GUILD_UI_FILES[0], "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_bar", "serch_scroll_bar_holder", "serch_scroll_bar_holder_hit");
            this.scroll.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            this.dialog = new PopupDialog();
            this.dialog.setAnimated(true);
            this.selectedScout = null;
        }

        void draw() {
            GlTextRenderer.setTextColor(-1);
            for (TextLayout button : this.buttons) {
                button.draw();
            }

            // Index of the first scout on the current page in the full list, e.g. page 3 starts at
            // (3 - 1) * 20 = 40.
            int pageOffset = (this.pageIndex - 1) * 20;
            int[] viewBounds = this.scroll.getViewBounds();
            int itemSize = this.scroll.getItemSize();
            int scrollOffset = this.scroll.getScrollOffset();
            int row = this.scroll.getScrollIndex();
            // Only draws from the top visible row up to two rows past it, capped at this page's
            // item count, so the list never reads past the page.
            int lastRow = Math.min(row + 2, this.pageItemCount);
            GlTextRenderer.setupViewportRect(viewBounds);

            if (scouts.size() == 0) {
                if (GameConfig.emptyListNotice == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.setFontSize(getBackButtonHeight(GuildMenu.this));
                    GlTextRenderer.drawText(ISFramework.getString("no_scouts"),0,0);
                }
            } else {
                float scaledItemSize = (float) itemSize * GlTextRenderer.getScreenInfo().getScaleY();
                float scaledOffset = (float) scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();

                for (; row < lastRow; ++row) {
                    // The row index is page-relative, so pageOffset turns it into an index in the
                    // full list.
                    PlayerProfile scout = (PlayerProfile) this.scouts.get(row + pageOffset);
                    // The row's background is positioned in screen pixels (scaled), while the text
                    // below uses unscaled layout coordinates via rowY.
                    NativeUImanager.setPosition(GUILD_UI_FILES[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) row * scaledItemSize - scaledOffset));
                    NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
                    int rowY = row * itemSize - scrollOffset;
                    this.labels[0].drawTextAt(String.format(this.labels[0].getText(), scout.getDisplayName()), 0, rowY);
                    this.labels[1].drawTextAt(String.format(this.labels[1].getText(), scout.getGenderName()), 0, rowY);
                    this.labels[2].drawTextAt(String.format(this.labels[2].getText(), scout.getIconId()), 0, rowY);
                    this.labels[3].drawTextAt(PlayerActor.getInstance2().getStateName(scout.getFrameId()), 0, rowY);
                    this.labels[4].drawTextAt(String.format(this.labels[4].getText(), scout.getPlayTimeName()), 0, rowY);
                    this.labels[5].drawTextAt(String.format(this.labels[5].getText(), scout.getPlayPolicyName()), 0, rowY);
                    // An empty first comment line means the profile has no comment, so the default
                    // text is shown instead of blank lines.
                    if (scout.getComments()[0].equals("")) {
                        this.labels[6].drawTextAt(ISFramework.getString("profile_default_comment"), 0, rowY);
                    } else {
                        this.labels[6].drawLines(scout.getComments(), 0, rowY);
                    }

                    this.labels[7].drawOffset(0, rowY);
                    // The profile button only appears when character profiles are enabled,
                    // matching the frame chosen in the constructor and in loadScouts.
                    if (GameConfig.charaProfileEnabled == 1) {
                        this.labels[8].drawOffset(0, rowY);
                    }
                }

                // Resets the shared row position so later drawing of this UI file is not left
                // offset by the last row.
                NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            }

            // Restores the full-screen layout after the list viewport was set, so the page label
            // is not clipped.
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            this.pageLabel.drawText(String.format(this.pageLabel.getText(), this.pageIndex, this.pageCount));
            if (this.dialog.isShowing()) {
                this.dialog.drawWithInput();
            }
        }

        void resumeProfile()
        {
            // Only forwards resume while the profile popup is the active state.
            if ((state == 4) && (GuildMenu.getPopup(GuildMenu.this) != null))
            {
                GuildMenu.getPopup(GuildMenu.this).resume();
            }
        }

        void loadScouts() {
            // Frame 6 holds the layout with the profile button and frame 2 the one without it. It
            // must be chosen before the list rows are hit-tested or drawn.
            if (GameConfig.charaProfileEnabled == 1) {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 6);
            } else {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 2);
            }

            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
            this.scouts.clear();
            this.scroll.reset();
            // Sends the request first, then resets state so that update() polls for the reply
            // while input is ignored.
            NativeConnection.sendRequestWaitScoutList();
            this.state = 1;
            this.selectedScout = null;
            this.dialog.reset();
            this.pageIndex = 1;
            this.pageCount = 1;
            this.pageItemCount = 0;

            // Only members above rank 2 may cancel scouts. Non-members and lower ranks get a
            // greyed cancel button and no cancel hit test.
            if (GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId()) != null) {
                if (2 < GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId()).getRank()) {
                    this.canCancel = true;
                    this.labels[7].setColour(-1);
                } else {
                    this.canCancel = false;
                    this.labels[7].setColour(-6515564);
                }
            } else {
                this.canCancel = false;
                this.labels[7].setColour(-6515564);
            }

        }

        int handleInput(int input) {
            int result = -1;

            // Input is ignored while a server reply is pending (state 1 or 3) and when input is 1.
            if (this.state == 1 || this.state == 3 || input == 1) {
                return result;
            }

            if (this.state == 2) {
                if (this.dialog.isInteractive()) {
                    this.dialog.handleTouch();
                }

                return result;
            }

            if (this.state == 4) {
                if (GuildMenu.getPopup(GuildMenu.this) != null) {
                    GuildMenu.getPopup(GuildMenu.this).handleInput();
                }

                return result;
            }

            int partCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);

            // touchNames holds pairs of part name and touch mode, so the loop steps by two.
            for (int partIndex = 0; partIndex < partCount; partIndex += 2) {
                String name = NativeUImanager.touchNames[partIndex];
                String mode = NativeUImanager.touchNames[partIndex + 1];

                if (mode.equals("DOWN")) {
                    if (name.equals("back_button_hit")) {
                        ISFramework.moveToPart(partIndex);
                        result = 0;
                    }
                    else if (name.equals("enter_button_hit")) {
                        ISFramework.moveToPart(partIndex);
                        NativeConnection.sendRequestApplyUserList();
                        // Switches to the waiting state, which blocks further input. The reply to
                        // the applicant list request is not read in this panel.
                        this.state = 1;
                    } else if (name.equals("page_advance_hit")) {
                        ISFramework.moveToPart(partIndex);
                        // Advancing from the last page wraps round to page 1.
                        if (this.pageIndex == this.pageCount) {
                            this.pageIndex = 1;
                            this.pageItemCount = Math.min(20, this.scouts.size());
                        } else {
                            // Computed before the increment, so pageIndex * 20 is the first index
                            // of the next page. For example, 45 scouts on page 2 gives min(20, 45
                            // - 40) = 5.
                            this.pageItemCount = Math.min(20, this.scouts.size() - this.pageIndex * 20);
                            ++this.pageIndex;
                        }
                    } else if (name.equals("page_goback_hit")) {
                        ISFramework.moveToPart(partIndex);
                        // Going back from page 1 wraps round to the last page, which holds the
                        // remainder. For example, 45 scouts across 3 pages gives 45 - 40 = 5.
                        if (this.pageIndex == 1) {
                            this.pageIndex = this.pageCount;
                            this.pageItemCount = this.scouts.size() - (this.pageIndex - 1) * 20;
                        } else {
                            --this.pageIndex;
                            // Every page before the last is full, so stepping back always gives 20
                            // items.
                            this.pageItemCount = 20;
                        }
                    }
                }
            }

            // The scroll is given the full list size here, while update() limits it to
            // pageItemCount each frame.
            this.scroll.handleTouchFull(this.scouts.size());
            if (this.scroll.isChanged()) {
                int selected = this.scroll.getSelectedIndex();
                int[] touch = this.scroll.getDiscreteScrollPosition();
                int[] bounds = this.scroll.getViewBounds();
                int scrollOffset = this.scroll.getScrollOffset();
                // Convert the touch point into coordinates local to the selected row
                int bottomMargin = GlTextRenderer.getTargetWidth() - bounds[1] - bounds[3];
                touch[0] -= bounds[0];
                touch[1] -= bottomMargin;
                // Adds the scroll offset and subtracts the selected row's top so the touch is
                // relative to that row's buttons.
                touch[1] += scrollOffset - this.scroll.getItemSize() * selected;
                if (this.canCancel) {
                    if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit0", touch[0], touch[1])) {
                        // The chosen scout is remembered so that update() can send the cancel and
                        // name the scout in the chat log.
                        this.selectedScout = (PlayerProfile) this.scouts.get(selected + (this.pageIndex - 1) * 20);
                        this.dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("dialog_scout_cancel"), this.selectedScout.getDisplayName())));
                        this.state = 2;
                    } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touch[0], touch[1])) {
                        // The popup is stored on the outer menu, and the panel stays in state 4
                        // until the popup reports it is closed.
                        setPopup(GuildMenu.this, new ActionController(((PlayerProfile) this.scouts.get(selected + (this.pageIndex - 1) * 20)).getCharaId()));
                        getPopup(GuildMenu.this).open();
                        this.state = 4;
                    }
                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touch[0], touch[1])) {
                    setPopup(GuildMenu.this, new ActionController(((PlayerProfile) this.scouts.get(selected + (this.pageIndex - 1) * 20)).getCharaId()));
                    getPopup(GuildMenu.this).open();
                    this.state = 4;
                }
            }
            return result;
        }

        int update(boolean paused) {
            int result = 99;

            if (this.state == 1) {
                int listState = NativeConnection.getStateWaitScoutList();
                if (listState == 2) {
                    this.scouts.clear();
                    // Replaces the list with the loaded result. The page count rounds up, e.g. 45
                    // scouts gives (44 / 20) + 1 = 3 pages.
                    this.scouts = loadWaitScoutList();
                    this.pageIndex = 1;
                    if (this.scouts.size() == 0) {
                        this.pageCount = 1;
                        this.pageItemCount = 0;
                    } else {
                        this.pageCount = (this.scouts.size() - 1) / 20 + 1;
                        this.pageItemCount = Math.min(20, this.scouts.size());
                    }

                    result = -1;
                    // Clears the connection's reply state so the same result is not processed
                    // again on the next frame.
                    NativeConnection.setStateWaitScoutList(0);
                    this.state = 0;
                    this.scroll.reset();
                } else if (listState == -1) {
                    this.state = 0;
                } else {
                    // No reply yet, so keep polling and skip the dialog and scroll updates below.
                    return -1;
                }
            } else if (this.state == 3) {
                int cancelState = NativeConnection.getStateScoutCancel();
                if (cancelState == 2) {
                    NativeConnection.setStateScoutCancel(0);
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("delete_scout"), this.selectedScout.getDisplayName()));
                    // After a successful cancel the list is reloaded, which goes back to state 1.
                    NativeConnection.sendRequestWaitScoutList();
                    this.state = 1;
                    this.selectedScout = null;
                    return -1;
                } else if (cancelState == -1) {
                    this.state = 0;
                } else {
                    return -1;
                }
            } else if (this.state == 4) {
                if (GuildMenu.getPopup(GuildMenu.this) != null) {
                    GuildMenu.getPopup(GuildMenu.this).update();
                    if (GuildMenu.getPopup(GuildMenu.this).isClosed()) {
                        setPopup(GuildMenu.this, null);
                        this.state = 0;
                    }
                }

                return -1;
            } else {
                result = -1;
            }

            // Runs in the same frame that may have just set state 0 or 2, so a confirm is handled
            // as soon as it happens.
            if (this.state == 2) {
                this.dialog.update();
                if (this.dialog.isConfirmed()) {
                    // Selection 0 is the confirm choice. Any other choice just closes the dialog.
                    if (this.dialog.getSelection() == 0) {
                        if (this.selectedScout != null) {
                            NativeConnection.sendScoutCancel(this.selectedScout.getCharaId());
                            this.state = 3;
                        } else {
                            this.state = 0;
                        }
                    } else {
                        this.state = 0;
                    }

                    this.dialog.close();
                }
            }

            // Keeps the scroll range tied to the current page's item count.
            this.scroll.setItemCount(this.pageItemCount);
            return result;
        }

        boolean isIdle() {
            return this.state == 0;
        }

        boolean isReady() {
            return true;
        }
    }
}
