package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.GameConfig;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.IslandMenu;
import app.skill.PlayerProfile;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import java.util.Vector;

/**
 * Guild screen. GUILD_UI_FILES lists the layout files the sections draw from, indexed by position:
 * 0 holds the frame with the back, page and scroll parts, and 1 holds the per-row applicant
 * layout.
 */
public class GuildMenu extends Screen {
    public static final String[] GUILD_UI_FILES = new String[]{
            "/ui/guild_introduction.dat", "/ui/guild_list.dat",
            "/ui/guild_submenu_list.dat", "/ui/guild_submenu.dat",
            "/ui/guild_searchappend_scroll.dat"
    };
    private TextLayout[] buttons;
    private boolean visible;
    private int mode;
    private PopupDialog dialog;
    private int stage = 1;
    private TextLayout[] labels;
    private ApplicantList applyListScreen;
    private ScoutListView applyGuildMenu;
    private int pageIndex = 0;
    private ColorPolygon background;
    private ButtonBar popup;
    private GuildProfile applyPanel;
    private ProfileTab applyPanel2;
    private GuildListPanel recruitButtons;
    private GuildProfilePanel confirmMenu;
    private GuildMemberPanel searchPanel;
    private ScoutListPanel cancelPanel;
    private ApplyListPanel applyListPanel;
    private int scrollOffset;
    private int count;
    private boolean[][] selectedFlags;
    private int lastIndex;
    private ScrollPanel scrollBar;

    /**
     * Section listing players who applied to join the guild. Applications are shown 20 per page.
     * pendingState tracks the outstanding server request (0 idle, 1 list, 3 accept, 5 reject).
     * stateCode tracks the open confirm or warning dialog (0 none). mode 8 means a profile
     * ButtonBar popup owns input.
     */
    public class ApplicantList extends BaseSection {
        private Vector applications = new Vector<>();
        private int pageNo;
        private TextLayout[] backButton;
        private TextLayout[] rowLabels;
        private TextLayout pageCountText;
        private PlayerProfile selectedApplicant;
        private int pendingState;
        private PopupDialog dialogView;
        private int stateCode;
        private int mode;
        private int visibleCount;
        private int pageTotal;
        private boolean hasMaxMembers;
        ScrollPanel scrollView = new ScrollPanel();

        void refreshList() {
            GlTextRenderer.setTextColor(-1);
            for (TextLayout button : this.backButton) {
                button.draw();
            }
            // The first list index of the current page. Page 3 starts at index 40.
            int pageStartIndex = (this.pageNo - 1) * 20;
            int[] viewBounds = this.scrollView.getViewBounds();
            int itemSize = this.scrollView.getItemSize();
            int scrollOffset = this.scrollView.getScrollOffset();
            int row = this.scrollView.getScrollIndex();
            // Only two rows, starting at the scroll index, are drawn per frame, capped by how many
            // rows the current page holds.
            int min = Math.min(row + 2, this.visibleCount);
            GlTextRenderer.setupViewportRect(viewBounds);
            // With no applications, the message is drawn only when emptyMessageMode is 1.
            // Otherwise the area stays blank.
            if (this.applications.size() == 0) {
                if (GameConfig.emptyMessageMode == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.setFontSize(GuildMenu.getBackButtonHeight(GuildMenu.this));
                    GlTextRenderer.drawText(ISFramework.getString("no_guild_application"), 0, 0);
                }
            } else {
                float rowHeight = ((float) itemSize) * GlTextRenderer.getScreenInfo().getScaleY();
                float scrollY = ((float) scrollOffset) * GlTextRenderer.getScreenInfo().getScaleY();
                while (row < min) {
                    // Rows are page-relative, so the page start is added to reach the full list.
                    // For example, row 1 on page 2 reads element 21.
                    PlayerProfile applicantIndex = (PlayerProfile) this.applications.get(row + pageStartIndex);
                    // Each row moves the shared list layout to its scrolled position before
                    // drawing it. The position is reset to the origin after the loop so later
                    // draws of that file are not offset.
                    NativeUImanager.setPosition(GuildMenu.GUILD_UI_FILES[1], (int) ((float) (0.0f * GlTextRenderer.getScreenInfo().getScaleX())), (int) (((float) row) * rowHeight - scrollY));
                    NativeUImanager.drawSsaOne(GuildMenu.GUILD_UI_FILES[1]);
                    int rowY = (itemSize * row) - scrollOffset;
                    TextLayout nameLabel = this.rowLabels[0];
                    nameLabel.drawTextAt(String.format(nameLabel.getText(), applicantIndex.getDisplayName()), 0, rowY);
                    TextLayout genderLabel = this.rowLabels[1];
                    genderLabel.drawTextAt(String.format(genderLabel.getText(), applicantIndex.getGenderName()), 0, rowY);
                    TextLayout levelLabel = this.rowLabels[2];
                    levelLabel.drawTextAt(String.format(levelLabel.getText(), Short.valueOf(applicantIndex.getIconId())), 0, rowY);
                    this.rowLabels[3].drawTextAt(PlayerActor.getInstance2().getStateName(applicantIndex.getFrameId()), 0, rowY);
                    TextLayout playTimeLabel = this.rowLabels[4];
                    playTimeLabel.drawTextAt(String.format(playTimeLabel.getText(), applicantIndex.getPlayTimeName()), 0, rowY);
                    TextLayout policyLabel = this.rowLabels[5];
                    policyLabel.drawTextAt(String.format(policyLabel.getText(), applicantIndex.getPlayPolicyName()), 0, rowY);
                    // An empty first comment line is treated as no comment, and the default text
                    // is shown instead.
                    if (applicantIndex.getComments()[0].equals("")) {
                        this.rowLabels[6].drawTextAt(ISFramework.getString("profile_default_comment"), 0, rowY);
                    } else {
                        this.rowLabels[6].drawLines(applicantIndex.getComments(), 0, rowY);
                    }
                    this.rowLabels[7].drawOffset(0, rowY);
                    this.rowLabels[8].drawOffset(0, rowY);
                    // The profile button label is drawn only in the mode where reloadApplications
                    // selects frame 4, which matches the constructor.
                    if (GameConfig.profileButtonMode == 1) {
                        this.rowLabels[9].drawOffset(0, rowY);
                    }
                    row++;
                }
                NativeUImanager.setPosition(GuildMenu.GUILD_UI_FILES[1], 0, 0);
            }
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            TextLayout pageLabel = this.pageCountText;
            pageLabel.setText(String.format(pageLabel.getText(), this.pageNo, this.pageTotal));
            if (this.dialogView.isShowing()) {
                this.dialogView.drawWithInput();
            }
        }

        public void onBackPressed() {
            int currentMode = this.mode;
            // Back is forwarded only while the profile popup is open. In other modes this method
            // does nothing.
            if (currentMode == 8 && GuildMenu.getPopup(GuildMenu.this) != null) {
                GuildMenu.getPopup(GuildMenu.this).onBackPressed();
            }
        }

        void reloadApplications() {
            if (GameConfig.profileButtonMode == 1) {
                NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[1], 4);
            } else {
                NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[1], 6);
            }
            NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[0], 5);
            this.applications.clear();
            this.scrollView.reset();
            NativeConnection.sendRequestApplyUserList();
            // Marks the list request as pending so touches are blocked until the reply arrives.
            this.pendingState = 1;
            this.stateCode = 0;
            this.mode = 0;
            this.selectedApplicant = null;
            // All paging and selection state is reset along with the list, so a reload always
            // starts on page 1 with nothing visible.
            this.dialogView.loadResources();
            this.pageNo = 1;
            this.pageTotal = 1;
            this.visibleCount = 0;
            // Accept and reject are only enabled for members ranked above 2
            if (GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getPlayerId()) != null) {
                if (2 < GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getPlayerId()).getRank()) {
                    this.hasMaxMembers = true;
                    this.rowLabels[7].setColour(-1);
                    this.rowLabels[8].setColour(-1);
                    return;
                }
                this.hasMaxMembers = false;
                this.rowLabels[7].setColour(-6515564);
                this.rowLabels[8].setColour(-6515564);
                return;
            }
            this.hasMaxMembers = false;
            this.rowLabels[7].setColour(-6515564);
            this.rowLabels[8].setColour(-6515564);
        }

        int handleTouch(int inputType) {
            int state = this.pendingState;
            // Touches are ignored while any server request is outstanding, and for input type 1.
            // 0xffffffff is -1, which means nothing happened.
            if (state != 0 || inputType == 1) {
                return 0xffffffff;
            }
            // An open dialog takes all input before the list or the page buttons.
            if (this.stateCode != 0) {
                if (!this.dialogView.isInteractive()) {
                    return -1;
                }
                this.dialogView.handleTouch();
                return -1;
            } else if (this.mode == 8) {
                if (GuildMenu.getPopup(GuildMenu.this) == null) {
                    return -1;
                }
                GuildMenu.getPopup(GuildMenu.this).handleTouch();
                return -1;
            } else {
                int result = -1;
                int partCount = NativeUImanager.updateTouchParts(GuildMenu.GUILD_UI_FILES[0]);
                // touchNames holds name and state pairs, so the loop steps by 2 and the part count
                // includes both entries.
                for (int index = 0; index < partCount; index += 2) {
                    String[] touchNames = NativeUImanager.touchNames;
                    String partName = touchNames[index];
                    if (touchNames[index + 1].equals("DOWN")) {
                        if (partName.equals("back_button_hit")) {
                            ISFramework.moveToPart(index);
                            // 0 is returned only for the back button. Every other path returns -1.
                            result = 0;
                        } else if (partName.equals("enter_button_hit")) {
                            ISFramework.moveToPart(index);
                            NativeConnection.sendRequestApplyUserList();
                            // Re-requests the list. Further touches are blocked until updateState
                            // sees the reply.
                            this.pendingState = 1;
                        } else if (partName.equals("page_advance_hit")) {
                            ISFramework.moveToPart(index);
                            // Advancing past the last page wraps to page 1.
                            if (this.pageNo == this.pageTotal) {
                                this.pageNo = 1;
                                this.visibleCount = Math.min(20, this.applications.size());
                            } else {
                                // Computed before pageNo is incremented, so it is the count left
                                // after the current page. With 45 applications on page 2 this
                                // gives min(20, 45-40) = 5 rows for page 3.
                                this.visibleCount = Math.min(20, this.applications.size() - (this.pageNo * 20));
                                this.pageNo++;
                            }
                        } else if (partName.equals("page_goback_hit")) {
                            ISFramework.moveToPart(index);
                            int currentPage = this.pageNo;
                            if (currentPage == 1) {
                                this.pageNo = this.pageTotal;
                                // Going back from page 1 wraps to the last page, which may be
                                // partial. For example, 45 applications leave 45-40 = 5 rows.
                                this.visibleCount = this.applications.size() - ((this.pageNo - 1) * 20);
                            } else {
                                this.pageNo = currentPage - 1;
                                // Any page before the last is always full, so stepping back from a
                                // page other than 1 shows 20 rows.
                                this.visibleCount = 20;
                            }
                        }
                    }
                }
                this.scrollView.handleTouchFull(this.applications.size());
                if (this.scrollView.isChanged()) {
                    int selectedIndex = this.scrollView.getSelectedIndex();
                    int[] downPosition = this.scrollView.getDownPosition();
                    int[] viewBounds = this.scrollView.getViewBounds();
                    int scrollOffset = this.scrollView.getScrollOffset();
                    // Turns the view bounds into a vertical offset measured from the other edge,
                    // using the renderer's target width, so the stored down position can be
                    // compared with the view.
                    int viewOffsetY = (GlTextRenderer.getTargetWidth() - viewBounds[1]) - viewBounds[3];
                    downPosition[0] = downPosition[0] - viewBounds[0];
                    downPosition[1] = downPosition[1] - viewOffsetY;
                    // After this the touch point is relative to the top-left of the touched row.
                    // That lets one row's hit parts be tested for any row.
                    downPosition[1] = downPosition[1] + (scrollOffset - (this.scrollView.getItemSize() * selectedIndex));
                    // Accept and reject hit areas are tested only when hasMaxMembers is set by
                    // reloadApplications. The profile button is tested in both branches.
                    if (this.hasMaxMembers) {
                        String[] uiFiles = GuildMenu.GUILD_UI_FILES;
                        if (IslandMenu.hitTest(uiFiles[1], "profile_list_button_hit0", downPosition[0], downPosition[1])) {
                            // The selected index is page-relative, so the page start is added, as
                            // in refreshList.
                            this.selectedApplicant = (PlayerProfile) this.applications.get(selectedIndex + ((this.pageNo - 1) * 20));
                            this.dialogView.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("dialog_accept_to_user"), this.selectedApplicant.getDisplayName())));
                            this.stateCode = 2;
                        } else if (IslandMenu.hitTest(uiFiles[1], "profile_list_button_hit1", downPosition[0], downPosition[1])) {
                            this.selectedApplicant = (PlayerProfile) this.applications.get(selectedIndex + ((this.pageNo - 1) * 20));
                            this.dialogView.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("dialog_reject_to_user"), this.selectedApplicant.getDisplayName())));
                            this.stateCode = 4;
                        } else if (IslandMenu.hitTest(uiFiles[1], "profile_list_button_hit2", downPosition[0], downPosition[1])) {
                            this.selectedApplicant = (PlayerProfile) this.applications.get(selectedIndex + ((this.pageNo - 1) * 20));
                            GuildMenu.setPopup(GuildMenu.this, new ButtonBar(this.selectedApplicant.getCharaId()));
                            GuildMenu.getPopup(GuildMenu.this).open();
                            this.mode = 8;
                        }
                    } else if (IslandMenu.hitTest(GuildMenu.GUILD_UI_FILES[1], "profile_list_button_hit2", downPosition[0], downPosition[1])) {
                        this.selectedApplicant = (PlayerProfile) this.applications.get(selectedIndex + ((this.pageNo - 1) * 20));
                        GuildMenu.setPopup(GuildMenu.this, new ButtonBar(this.selectedApplicant.getCharaId()));
                        GuildMenu.getPopup(GuildMenu.this).open();
                        this.mode = 8;
                    }
                }
                return result;
            }
        }

        int updateState(boolean enabled) {
            int currentMode = this.mode;
            int result = 0xffffffff;
            // While the profile popup is open it is updated each frame, and everything else waits.
            // When it finishes, the popup is dropped and normal input resumes.
            if (currentMode == 8) {
                if (GuildMenu.getPopup(GuildMenu.this) != null) {
                    GuildMenu.getPopup(GuildMenu.this).update();
                    if (GuildMenu.getPopup(GuildMenu.this).isFinished()) {
                        GuildMenu.setPopup(GuildMenu.this, null);
                        this.mode = 0;
                    }
                }
                return -1;
            }
            int requestState = this.pendingState;
            if (requestState == 1) {
                int stateApplyUserList = NativeConnection.getStateApplyUserList();
                if (stateApplyUserList == 2) {
                    this.applications.clear();
                    // The list is replaced by the newly loaded one rather than filled in place,
                    // and paging restarts at page 1.
                    this.applications = GuildMenu.loadApplyUserList();
                    this.pageNo = 1;
                    if (this.applications.size() == 0) {
                        // An empty list still counts as one page, so the page counter never shows
                        // zero pages.
                        this.pageTotal = 1;
                        this.visibleCount = 0;
                    } else {
                        // Ceiling division by 20. For example, 41 applications give 40/20+1 = 3
                        // pages, and 40 give 39/20+1 = 2.
                        this.pageTotal = ((this.applications.size() - 1) / 20) + 1;
                        this.visibleCount = Math.min(20, this.applications.size());
                    }
                    // The native state is reset to 0 so the same reply is not consumed again on
                    // the next frame.
                    NativeConnection.setStateApplyUserList(0);
                    this.pendingState = 0;
                } else if (stateApplyUserList == -1) {
                    this.pendingState = 0;
                    // 99 is returned to the caller when the request fails. The section then goes
                    // idle with its old data.
                    result = 99;
                } else {
                    return -1;
                }
            } else if (requestState == 3) {
                int stateGuildAcceptApply = NativeConnection.getStateGuildAcceptApply();
                if (stateGuildAcceptApply == 2) {
                    int guildAcceptApply = NativeConnection.getGuildAcceptApply();
                    // Result 6 shows the already-in-a-guild warning and result 8 the guild-full
                    // warning. A chat log line is written only for result 0.
                    if (guildAcceptApply == 6) {
                        this.dialogView.showTexts(ISFramework.splitStrings(ISFramework.getString("warning_already_guild")));
                        this.stateCode = 7;
                    } else if (guildAcceptApply == 8) {
                        this.dialogView.showTexts(ISFramework.splitStrings(ISFramework.getString("warning_guild_over")));
                        this.stateCode = 6;
                    } else if (guildAcceptApply == 0 && this.selectedApplicant != null) {
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("accept_apply"), this.selectedApplicant.getDisplayName()));
                    }
                    // Whatever the accept result, the selection is cleared and the list is fetched
                    // again. The early return skips the dialog and scroll updates for this frame.
                    this.selectedApplicant = null;
                    NativeConnection.setStateGuildAcceptApply(0);
                    NativeConnection.sendRequestApplyUserList();
                    this.pendingState = 1;
                    return -1;
                } else if (stateGuildAcceptApply == -1) {
                    this.pendingState = 0;
                    result = 99;
                } else {
                    return -1;
                }
            } else if (requestState == 5) {
                int stateGuildRejectApply = NativeConnection.getStateGuildRejectApply();
                if (stateGuildRejectApply == 2) {
                    // The reject chat line is written only if an applicant is still selected.
                    if (this.selectedApplicant != null) {
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("reject_apply"), this.selectedApplicant.getDisplayName()));
                        this.selectedApplicant = null;
                    }
                    NativeConnection.setStateGuildRejectApply(0);
                    NativeConnection.sendRequestApplyUserList();
                    this.pendingState = 1;
                    return -1;
                } else if (stateGuildRejectApply == -1) {
                    this.pendingState = 0;
                    result = 99;
                } else {
                    return -1;
                }
            }
            int dialogState = this.stateCode;
            if (dialogState == 2) {
                this.dialogView.update();
                if (this.dialogView.isConfirmed()) {
                    // Selection 0 is the confirming choice. The request is sent only if an
                    // applicant is still selected, and the dialog closes either way.
                    if (this.dialogView.getSelection() == 0 && this.selectedApplicant != null) {
                        NativeConnection.sendRecruitGuildAcceptApply(this.selectedApplicant.getCharaId());
                        this.pendingState = 3;
                    }
                    this.stateCode = 0;
                    this.dialogView.reset();
                }
            } else if (dialogState == 4) {
                this.dialogView.update();
                if (this.dialogView.isConfirmed()) {
                    if (this.dialogView.getSelection() == 0 && this.selectedApplicant != null) {
                        NativeConnection.sendRecruitGuildRejectApply(this.selectedApplicant.getCharaId());
                        this.pendingState = 5;
                    }
                    this.stateCode = 0;
                    this.dialogView.reset();
                }
            } else if (dialogState == 7) {
                this.dialogView.update();
                if (this.dialogView.isConfirmed()) {
                    this.stateCode = 0;
                    this.dialogView.reset();
                }
            } else if (dialogState == 6) {
                this.dialogView.update();
                if (this.dialogView.isConfirmed()) {
                    this.stateCode = 0;
                    this.dialogView.reset();
                }
            }
            // Passes the current page's row count to the scroll view every frame, so its range
            // follows paging and reloads.
            this.scrollView.onItemCountChanged(this.visibleCount);
            return result;
        }

        /**
         * Idle means no list, accept or reject request is outstanding.
         */
        boolean isIdle() {
            return this.pendingState == 0;
        }

        boolean isActive() {
            return true;
        }

        public ApplicantList() {
            super();
            String[] uiFiles = GuildMenu.GUILD_UI_FILES;
            // Part positions are read from the frame currently shown, so each layout file is moved
            // to the frame used for drawing before its parts are queried.
            NativeUImanager.gotoFrame(uiFiles[0], 5);
            int[][] backPositions = {NativeUImanager.getPartsPosition(uiFiles[0], "back_button_center")};
            String[] backTexts = {ISFramework.getString("guild_introduction_back")};
            int[] backModes = {2};
            this.backButton = TextLayout.fromArrays(backTexts, backPositions, backModes);
            this.pageCountText = new TextLayout(ISFramework.getString("page_count"), NativeUImanager.getPartsPosition(uiFiles[0], "nowpage_str"));
            // The frame chosen here must match the one chosen in reloadApplications, or the label
            // positions would not match the drawn row.
            if (GameConfig.profileButtonMode == 1) {
                NativeUImanager.gotoFrame(uiFiles[1], 4);
            } else {
                NativeUImanager.gotoFrame(uiFiles[1], 6);
            }
            this.rowLabels = new TextLayout[10];
            this.rowLabels[0] = new TextLayout(ISFramework.getString("profile_guild_name"), NativeUImanager.getPartsPosition(uiFiles[1], "title_draw_str0"));
            this.rowLabels[1] = new TextLayout(ISFramework.getString("profile_gender"), NativeUImanager.getPartsPosition(uiFiles[1], "select_draw_str0"));
            this.rowLabels[2] = new TextLayout(ISFramework.getString("profile_player_level"), NativeUImanager.getPartsPosition(uiFiles[1], "title_draw_str1"));
            this.rowLabels[3] = new TextLayout(NativeUImanager.getPartsPosition(uiFiles[1], "select_draw_str1"));
            this.rowLabels[4] = new TextLayout(ISFramework.getString("play_time_item"), NativeUImanager.getPartsPosition(uiFiles[1], "title_draw_str2"));
            this.rowLabels[5] = new TextLayout(ISFramework.getString("play_policy_item"), NativeUImanager.getPartsPosition(uiFiles[1], "select_draw_str2"));
            int[][] commentPositions = {NativeUImanager.getPartsPosition(uiFiles[1], "comment_str0"), NativeUImanager.getPartsPosition(uiFiles[1], "comment_str1"), NativeUImanager.getPartsPosition(uiFiles[1], "comment_str2")};
            this.rowLabels[6] = new TextLayout();
            this.rowLabels[6].setBoxes(commentPositions);
            this.rowLabels[7] = new TextLayout(ISFramework.getString("reply_accept"), NativeUImanager.getPartsPosition(uiFiles[1], "profile_list_button_center0"));
            TextLayout acceptLabel = this.rowLabels[7];
            acceptLabel.setMode(2);
            this.rowLabels[8] = new TextLayout(ISFramework.getString("reply_reject"), NativeUImanager.getPartsPosition(uiFiles[1], "profile_list_button_center1"));
            TextLayout rejectLabel = this.rowLabels[8];
            rejectLabel.setMode(2);
            this.rowLabels[9] = new TextLayout(ISFramework.getString("chara_profile"), NativeUImanager.getPartsPosition(uiFiles[1], "profile_list_button_center2"), 2);
            // Returns to frame 5 of the first file before the scroll parts are looked up, since
            // they are read from that frame.
            NativeUImanager.gotoFrame(uiFiles[0], 5);
            this.scrollView.setParts(uiFiles[0], "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_bar", "serch_scroll_bar_holder", "serch_scroll_bar_holder_hit");
            // Vertical scroll list that reports a selection on touch release.
            this.scrollView.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            this.dialogView = new PopupDialog();
            this.dialogView.setAnimated(true);
            this.selectedApplicant = null;
        }
    }

    public abstract class BaseSection {
    }
}
