package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.GuildProfile;
import app.skill.MessageQueue;
import app.skill.UiHitTest;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import app.ui.UiSprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GuildMenu extends Screen
{
    public static final String[] GUILD_UI_FILES = {
            "/ui/guild_introduction.dat",
            "/ui/guild_list.dat",
            "/ui/guild_submenu_list.dat",
            "/ui/guild_submenu.dat",
            "/ui/guild_searchappend_scroll.dat"
    };

    private int menuState;
    private boolean initialized;
    private MenuPanel currentPanel;
    private int cursor = 0;
    private int step = 1;
    private int maxCount = 100;
    private int waitFrames;
    private int frame;
    private GuildInfoSection guildInfoSection;
    private GuildListSection guildListSection;
    private GuildSearchSection guildSearchSection;
    private MemberSection memberSection;
    private ApplicantSection applicantSection;
    private ApplicationSection applicationSection;
    private ScoutListSection scoutListSection;
    private ProfileSection profileSection;
    private SubmenuSection submenuSection;
    private boolean[][] enabledFlags;
    private int selectedIndex;
    private TextLayout[] titleLabels;
    private ScrollPanel listScroll;
    private TextLayout[] menuLabels;
    private DialogBox dialog;
    private UiSprite icon;

    public abstract class BaseSection
    {
    }

    /**
     * List of guilds that sent the player a scout invitation, with accept and reject buttons per row.
     */
    public class ScoutListSection extends BaseSection
    {
        // 0: idle, 1: waiting for the list, 3: waiting for accept, 5: waiting for reject
        private int state;
        // 0: none, 2: confirm accept, 4: confirm reject, 6 and 7: warning shown
        private int dialogMode;
        private int visibleCount;
        private int currentPage;
        private int pageCount;
        ScrollPanel scrollPanel = new ScrollPanel();
        private Vector guildList = new Vector<>();
        private TextLayout[] buttonLabels;
        private TextLayout pageLabel;
        private TextLayout[] rowLabels;
        private DialogBox dialog;
        private GuildProfile targetGuild;

        public ScoutListSection()
        {
            String[] files = GuildMenu.GUILD_UI_FILES;
            // Part positions are read from the current frame, so each gotoFrame must come before
            // the getPartsPosition calls that depend on it.
            NativeUImanager.gotoFrame(files[0], 5);
            int[][] backPosition = { NativeUImanager.getPartsPosition(files[0], "back_button_center") };
            buttonLabels = TextLayout.create(
                    new String[] { ISFramework.getString("guild_introduction_back") },
                    backPosition,
                    new int[] { 2 }
            );
            pageLabel = new TextLayout(ISFramework.getString("page_count"),
                    NativeUImanager.getPartsPosition(files[0], "nowpage_str"));

            NativeUImanager.gotoFrame(files[1], 6);
            rowLabels = new TextLayout[9];
            rowLabels[0] = new TextLayout(ISFramework.getString("profile_guild_name"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str0"));
            rowLabels[1] = new TextLayout(ISFramework.getString("play_time_item"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str2"));
            rowLabels[2] = new TextLayout(ISFramework.getString("play_policy_item"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str2"));
            rowLabels[3] = new TextLayout(ISFramework.getString("profile_guild_level"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str0"));
            rowLabels[4] = new TextLayout(ISFramework.getString("profile_member_num"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str1"));
            // Index 8 holds the guild ID label, which is drawn only when GameConfig.showGuildId is
            // 1.
            rowLabels[8] = new TextLayout(ISFramework.getString("profile_guild_id"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str1"));
            int[][] commentPositions = {
                    NativeUImanager.getPartsPosition(files[1], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str2")
            };
            // The comment label has three positions, one for each comment line.
            rowLabels[5] = new TextLayout();
            rowLabels[5].setPositions(commentPositions);
            rowLabels[6] = new TextLayout(ISFramework.getString("reply_accept"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center0"));
            rowLabels[6].setMode(2);
            rowLabels[7] = new TextLayout(ISFramework.getString("reply_reject"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center1"));
            rowLabels[7].setMode(2);

            // The scroll parts live in frame 5 of files[0], so that frame is selected again after
            // reading the row template.
            NativeUImanager.gotoFrame(files[0], 5);
            scrollPanel.setParts(
                    files[0],
                    "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_hit",
                    "serch_scroll_bar", "serch_scroll_bar_holder", "serch_scroll_bar_holder_hit"
            );
            scrollPanel.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            dialog = new DialogBox();
            dialog.setFixed(true);
            targetGuild = null;
        }

        void draw()
        {
            GlTextRenderer.setTextColor(-1);
            for (TextLayout label : buttonLabels)
            {
                label.draw();
            }
            // The list is paged by 20 entries
            int pageStart = (currentPage - 1) * 20;
            int[] viewBounds = scrollPanel.getViewBounds();
            int rowHeight = scrollPanel.getRowHeight();
            int scrollOffset = scrollPanel.getScrollOffset();
            int row = scrollPanel.getFirstVisibleRow();
            // Only up to two rows, starting from the first visible one, are drawn, and never past
            // the entries on this page.
            int lastRow = Math.min(row + 2, visibleCount);
            GlTextRenderer.setupViewportRect(viewBounds);

            if (guildList.size() == 0)
            {
                // With no invitations, the message appears only when GameConfig.showNoScoutMessage
                // is 1.
                if (GameConfig.showNoScoutMessage == 1)
                {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.setFontSize(GuildMenu.getFontSize(GuildMenu.this));
                    GlTextRenderer.drawString(ISFramework.getString("no_guild_invitation"), 0, 0);
                }
            }
            else
            {
                float rowStep = rowHeight * GlTextRenderer.getScreenInfo().getScaleY();
                float offsetY = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
                for (; row < lastRow; row++)
                {
                    GuildProfile profile = (GuildProfile) guildList.get(row + pageStart);
                    String[] files = GuildMenu.GUILD_UI_FILES;
                    NativeUImanager.setPosition(files[1],
                            (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()),
                            (int) (row * rowStep - offsetY));
                    NativeUImanager.drawSsaOne(files[1]);
                    int rowY = rowHeight * row - scrollOffset;

                    if (GameConfig.guildNameColorEnabled == 1)
                    {
                        // Names are tinted only when guild name colors are enabled. Otherwise the
                        // label keeps its current color.
                        rowLabels[0].setColor(profile.getNameColor() - 16777216);
                    }
                    TextLayout nameLabel = rowLabels[0];
                    nameLabel.drawTextOffset(String.format(nameLabel.getText(), profile.getName()), 0, rowY);
                    TextLayout memberLabel = rowLabels[4];
                    memberLabel.drawTextOffset(String.format(memberLabel.getText(), profile.getMemberCount(),
                            GuildMenu.getMemberLimit(GuildMenu.this)), 0, rowY);
                    TextLayout playTimeLabel = rowLabels[1];
                    playTimeLabel.drawTextOffset(String.format(playTimeLabel.getText(), profile.getPlayTime()), 0, rowY);
                    TextLayout policyLabel = rowLabels[2];
                    policyLabel.drawTextOffset(String.format(policyLabel.getText(), profile.getPlayPolicy()), 0, rowY);
                    TextLayout levelLabel = rowLabels[3];
                    levelLabel.drawTextOffset(String.format(levelLabel.getText(), profile.getLevel()), 0, rowY);
                    if (GameConfig.showGuildId == 1)
                    {
                        TextLayout idLabel = rowLabels[8];
                        idLabel.drawTextOffset(String.format(idLabel.getText(), profile.getGuildId()), 0, rowY);
                    }

                    // An empty first comment line shows the default comment text instead.
                    if (profile.getCommentLines()[0].equals(""))
                    {
                        rowLabels[5].drawTextOffset(ISFramework.getString("profile_default_comment"), 0, rowY);
                    }
                    else
                    {
                        rowLabels[5].drawLinesOffset(profile.getCommentLines(), 0, rowY);
                    }
                    rowLabels[6].drawOffset(0, rowY);
                    rowLabels[7].drawOffset(0, rowY);
                }
                // The row template is shared, so its position is reset after being moved for each
                // row.
                NativeUImanager.setPosition(GuildMenu.GUILD_UI_FILES[1], 0, 0);
            }
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            pageLabel.drawText(String.format(pageLabel.getText(), currentPage, pageCount));
            if (dialog.isShowing())
            {
                dialog.draw();
            }
        }

        /**
         * Applies the name colors to the matching profiles in guildList. Returns false when no
         * buffer is available or parsing throws.
         */
        public boolean loadGuildNameColors()
        {
            byte[] buffer = NativeConnection.getGuildRenameDataList();
            if (buffer == null)
            {
                return false;
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
            DataInputStream dataInput = new DataInputStream(inputStream);
            try
            {
                int count = NativeConnection.readInt(dataInput);
                for (int i = 0; i < count; i++)
                {
                    int guildId = NativeConnection.readInt(dataInput);
                    // Three strings per record are read and discarded so the stream stays
                    // positioned at the following fields.
                    NativeConnection.readString(dataInput);
                    NativeConnection.readString(dataInput);
                    NativeConnection.readString(dataInput);
                    for (GuildProfile profile : (Vector<GuildProfile>) guildList)
                    {
                        if (profile.getGuildId() != guildId)
                        {
                            continue;
                        }
                        profile.setNameColor(NativeConnection.readInt(dataInput));
                    }
                }
            }
            catch (Exception e)
            {
                // Release mode 1 shows the exception as a toast, and the failure is still reported
                // as false.
                if (ReportConfig.getReleaseMode() == 1)
                {
                    ISFramework.showToast("GetGuildNameColorListFromNative " + e);
                }
                return false;
            }
            finally
            {
                try {
                    dataInput.close();
                } catch (IOException e) {
                }

                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            return true;
        }

        /**
         * Resets paging, selection and dialogs, and sends the request. The section then stays in
         * state 1 until update sees the reply.
         */
        void requestData()
        {
            String[] files = GuildMenu.GUILD_UI_FILES;
            NativeUImanager.gotoFrame(files[1], 6);
            NativeUImanager.gotoFrame(files[0], 5);
            guildList.clear();
            scrollPanel.reset();
            NativeConnection.sendRequestScoutGuildList();
            state = 1;
            dialogMode = 0;
            targetGuild = null;
            dialog.reset();
            currentPage = 1;
            pageCount = 1;
            visibleCount = 0;
        }

        /**
         * Returns 0 when the back button is pressed and -1 otherwise.
         */
        int handleInput(int skipCheck)
        {
            int result = -1;
            // Input is ignored while a server request is pending (state other than 0) or when the
            // caller passes 1.
            if (state == 0 && skipCheck != 1)
            {
                if (dialogMode != 0)
                {
                    if (dialog.isActive())
                    {
                        dialog.handleTouch();
                        return -1;
                    }
                }
                else
                {
                    int buttonCount = NativeUImanager.updateTouchParts(GuildMenu.GUILD_UI_FILES[0]);
                    for (int i = 0; i < buttonCount; i += 2)
                    {
                        String[] touchNames = NativeUImanager.touchNames;
                        String partName = touchNames[i];
                        if (touchNames[i + 1].equals("DOWN"))
                        {
                            if (partName.equals("back_button_hit"))
                            {
                                ISFramework.moveToPart(i);
                                result = 0;
                            }
                            else if (partName.equals("enter_button_hit"))
                            {
                                ISFramework.moveToPart(i);
                                NativeConnection.sendRequestScoutGuildList();
                                state = 1;
                            }
                            else if (partName.equals("page_advance_hit"))
                            {
                                ISFramework.moveToPart(i);
                                if (currentPage == pageCount)
                                {
                                    // Wrap around to the first page
                                    if (currentPage != 1)
                                    {
                                        scrollPanel.reset();
                                    }
                                    currentPage = 1;
                                    visibleCount = Math.min(20, guildList.size());
                                }
                                else
                                {
                                    scrollPanel.reset();
                                    // Computed before the increment, so this is the entry count of
                                    // the page being entered: with 45 entries, going from page 2
                                    // to 3 gives 45 - 40 = 5.
                                    visibleCount = Math.min(20, guildList.size() - currentPage * 20);
                                    currentPage++;
                                }
                            }
                            else if (partName.equals("page_goback_hit"))
                            {
                                ISFramework.moveToPart(i);
                                if (currentPage == 1)
                                {
                                    // Wrap around to the last page
                                    currentPage = pageCount;
                                    if (currentPage != 1)
                                    {
                                        scrollPanel.reset();
                                    }
                                    // The last page holds the remainder: with 45 entries and 3
                                    // pages, 45 - 40 = 5 rows.
                                    visibleCount = guildList.size() - (currentPage - 1) * 20;
                                }
                                else
                                {
                                    scrollPanel.reset();
                                    currentPage--;
                                    // Every page before the last is full, so stepping back always
                                    // shows 20 rows.
                                    visibleCount = 20;
                                }
                            }
                        }
                    }

                    scrollPanel.handleTouchFull(guildList.size());

                    if (scrollPanel.isChanged())
                    {
                        int row = scrollPanel.getSelectedIndex();
                        int[] touch = scrollPanel.getTouchPosition();
                        int[] viewBounds = scrollPanel.getViewBounds();
                        int scrollOffset = scrollPanel.getScrollOffset();
                        // The view bounds are measured from the bottom of the screen, so this
                        // converts their top edge into top-down screen coordinates.
                        int viewTop = GlTextRenderer.getScreenHeight() - viewBounds[1] - viewBounds[3];
                        // Convert the touch point into coordinates local to the touched row
                        touch[0] -= viewBounds[0];
                        // Subtracting the touched row's top, adjusted by the scroll offset, gives
                        // a point in the row template's own coordinates, so one hit test serves
                        // every row.
                        touch[1] = touch[1] - viewTop + (scrollOffset - scrollPanel.getRowHeight() * row);
                        // Row buttons are ignored while any message is queued.
                        if (MessageQueue.getInstance().size() <= 0)
                        {
                            String[] files = GuildMenu.GUILD_UI_FILES;
                            if (UiHitTest.isHit(files[1], "profile_list_button_hit0", touch[0], touch[1]))
                            {
                                targetGuild = (GuildProfile) guildList.get(row + (currentPage - 1) * 20);
                                dialog.showYesNo(ISFramework.splitStrings(String.format(
                                        ISFramework.getString("dialog_accept_to_guild"), targetGuild.getName())));
                                dialogMode = 2;
                                // Returns at once so the same touch cannot also open the reject
                                // dialog.
                                return result;
                            }
                            if (UiHitTest.isHit(files[1], "profile_list_button_hit1", touch[0], touch[1]))
                            {
                                targetGuild = (GuildProfile) guildList.get(row + (currentPage - 1) * 20);
                                dialog.showYesNo(ISFramework.splitStrings(String.format(
                                        ISFramework.getString("dialog_reject_to_guild"), targetGuild.getName())));
                                dialogMode = 4;
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Returns 99 when the name color list request failed and -1 otherwise. The value also
         * stays 99 when a list, accept or reject request fails.
         */
        int update(boolean buttonState)
        {
            int result = 99;
            int colorResult;
            if (GameConfig.guildNameColorEnabled == 1)
            {
                int colorState = NativeConnection.getStateGuildRenameDataList();
                // State 2 means the color data arrived. It is cleared to 0 before parsing so it is
                // handled only once.
                if (colorState == 2)
                {
                    NativeConnection.setStateGuildRenameDataList(0);
                    loadGuildNameColors();
                    state = 0;
                    colorResult = -1;
                }
                else if (colorState == -1)
                {
                    state = 0;
                    colorResult = 99;
                }
                else
                {
                    colorResult = -1;
                }
            }
            else
            {
                colorResult = -1;
            }

            if (state == 1)
            {
                int listState = NativeConnection.getStateScoutGuildList();
                if (listState == 2)
                {
                    guildList.clear();
                    guildList = GuildMenu.getScoutGuildList();
                    if (GameConfig.guildNameColorEnabled == 1)
                    {
                        // Colors are requested only after the new list is in place, because
                        // loadGuildNameColors writes into the profiles already held in guildList.
                        NativeConnection.sendScoutGuildNameColorList();
                    }
                    NativeConnection.setStateScoutGuildList(0);
                    state = 0;
                    currentPage = 1;
                    if (guildList.size() == 0)
                    {
                        pageCount = 1;
                        visibleCount = 0;
                    }
                    else
                    {
                        // Rounds up to whole pages: 45 entries give (44 / 20) + 1 = 3 pages, and
                        // 20 entries give 1.
                        pageCount = (guildList.size() - 1) / 20 + 1;
                        visibleCount = Math.min(20, guildList.size());
                    }
                    result = colorResult;
                }
                else
                {
                    // Any state other than 2 or -1 means the reply is still pending, so the rest
                    // of this frame's update is skipped.
                    if (listState != -1)
                    {
                        return colorResult;
                    }
                    state = 0;
                }
            }
            else if (state == 3)
            {
                int acceptState = NativeConnection.getStateUserAcceptScout();
                if (acceptState == 2)
                {
                    int acceptResult = NativeConnection.getUserAcceptScout();
                    // Result 6 shows the already-in-a-guild warning and 8 shows the guild-full
                    // warning. In every case the list is requested again below.
                    if (acceptResult == 6)
                    {
                        dialog.showMessage(ISFramework.splitStrings(ISFramework.getString("warning_already_guild")));
                        dialogMode = 7;
                    }
                    else if (acceptResult == 8)
                    {
                        dialog.showMessage(ISFramework.splitStrings(ISFramework.getString("warning_guild_over")));
                        dialogMode = 6;
                    }
                    else if (acceptResult == 0 && targetGuild != null)
                    {
                        targetGuild = null;
                    }
                    NativeConnection.setStateUserAcceptScout(0);
                    // The list is fetched again after any accept reply so the shown invitations
                    // match the server.
                    NativeConnection.sendRequestScoutGuildList();
                    state = 1;
                    return colorResult;
                }
                if (acceptState != -1)
                {
                    return colorResult;
                }
                state = 0;
            }
            else if (state != 5)
            {
                result = colorResult;
            }
            else
            {
                int rejectState = NativeConnection.getStateUserRejectScout();
                if (rejectState == 2)
                {
                    // targetGuild was set when the reject dialog opened. The chat log names it
                    // only if it is still set.
                    if (targetGuild != null)
                    {
                        ChatLogView.getInstance().addMessage(7, 0,
                                String.format(ISFramework.getString("reject_scout"), targetGuild.getName()));
                        targetGuild = null;
                    }
                    NativeConnection.setStateUserRejectScout(0);
                    NativeConnection.sendRequestScoutGuildList();
                    state = 1;
                    return colorResult;
                }
                if (rejectState != -1)
                {
                    return colorResult;
                }
                state = 0;
            }

            if (dialogMode == 2)
            {
                dialog.update();
                if (dialog.isClosed())
                {
                    // Button 0 is the confirming choice. Any other choice just closes the dialog
                    // without a request.
                    if (dialog.getSelectedButton() == 0)
                    {
                        if (targetGuild != null)
                        {
                            NativeConnection.sendRecruitUserAcceptScout(targetGuild.getGuildId());
                            // state 3 waits for the accept reply, and the chat log entry is added
                            // when the request is sent.
                            state = 3;
                            ChatLogView.getInstance().addMessage(7, 0,
                                    String.format(ISFramework.getString("accept_scout"), targetGuild.getName()));
                        }
                    }
                    dialogMode = 0;
                    dialog.close();
                }
            }
            else if (dialogMode == 4)
            {
                dialog.update();
                if (dialog.isClosed())
                {
                    if (dialog.getSelectedButton() == 0)
                    {
                        if (targetGuild != null)
                        {
                            NativeConnection.sendRecruitUserRejectScout(targetGuild.getGuildId());
                            state = 5;
                        }
                    }
                    dialogMode = 0;
                    dialog.close();
                }
            }
            else if (dialogMode == 7)
            {
                dialog.update();
                if (dialog.isClosed())
                {
                    dialogMode = 0;
                    dialog.close();
                }
            }
            else if (dialogMode == 6)
            {
                dialog.update();
                if (dialog.isClosed())
                {
                    dialogMode = 0;
                    dialog.close();
                }
            }
            // Limits scrolling to the rows of the current page every frame, after paging or list
            // changes.
            scrollPanel.setItemCount(visibleCount);
            return result;
        }

        /**
         * True only when no list, accept or reject request is outstanding.
         */
        boolean isIdle()
        {
            return state == 0;
        }

        /**
         * This section has no completion condition of its own.
         */
        boolean isComplete()
        {
            return true;
        }
    }
}
