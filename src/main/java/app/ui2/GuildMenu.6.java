package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.GuildInfo;
import app.skill.GuildProfile;
import app.skill.IslandMenu;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class GuildMenu extends Screen
{

    public static final String[] GUILD_UI_FILES = {
        "/ui/guild_introduction.dat", "/ui/guild_list.dat", "/ui/guild_submenu_list.dat", "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat"
    };
    public static final String[] partsFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };
    private int pageIndex;
    private boolean dirty;
    private int selectedIndex;
    private boolean visible;

    private ButtonBar popup;
    private int mode = 0;
    private int stage = 1;
    private int maxItems = 100;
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
    private app.ui.TextLayout[] labels;
    private ScrollPanel scrollBar;
    private app.ui.TextLayout[] buttons;
    private MessageDialog dialog;
    private app.ui.ColorPolygon background;

    // Guild search list: loads search and rename results, draws the rows, handles paging and touches.
    public class GuildListPanel extends BaseSection
    {
        private int currentPage, lastPage;
        private boolean canClaim;
        private boolean loaded = false;
        private final String[] hideLabelKeys = {
                ISFramework.getString("profile_guild_level_hide"),
                ISFramework.getString("profile_guild_id_hide"),
                ISFramework.getString("profile_member_num_hide"),
                ISFramework.getString("play_time_item_hide"),
                ISFramework.getString("play_policy_item_hide"),
                ISFramework.getString("play_policy_comment_hide")
            };
        ScrollPanel scroll; 
        private app.ui.TextLayout[] listLabels;
        private app.ui.TextLayout[] buttons;
        private app.ui.TextLayout[] footerButtons;
        private app.ui.TextLayout headerLabel;
        private app.ui.TextLayout pageCountLabel;
        private app.ui.TextLayout countLabel;
        private app.ui.TextLayout maxLevelValue;
        private app.ui.TextLayout keywordField;
        private app.ui.TextLayout infoLabel;
        private app.ui.ColorPolygon headerBox;
        private app.ui.ColorPolygon commentBox;
        private app.ui.ColorPolygon matchBox;
        private app.ui.ColorPolygon emptyBox;
        private int displayMode;
        private int mode;
        private Vector guildEntries;
        private Vector appendList;
        private PulldownMenu[] dropdowns;
        private int dropdownCount;
        private GuildProfile selectedGuild;
        private int selectedRow;
        private SearchFilter filter;
        private MessageDialog dialog;
        private int visibleCount;

        int handleInput(int action)
        {
            // Mode 1 and action 1 both block all input and return -1 without touching the dialog
            // or scroll.
            boolean isBusy = mode == 1 || action == 1;
            if(isBusy) return -1;

            // Modes 2, 5 and 9 are dialog-driven states, so touches go only to the dialog while it
            // accepts them.
            boolean isReportMode = mode == 2 || mode == 5 || mode == 9;
            if(isReportMode) {
                boolean interactive = dialog.isInteractive();
                if(interactive) dialog.handleTouch();
                return -1;
            }

            if((displayMode == 0)) {
                if(app.config.GameConfig.extendedSearch == 1) return handleAppendTouch(action, -1);
                return handleSearchTouch(action, -1);
            }

            if(!(displayMode == 1)) return -1;
            // Touch names come in pairs of part name then event type, which is why the loop steps
            // by two.
            int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
            int touchResult = -1;
            for(int i = 0; i < touchCount; i += 2)
            {
                String name = NativeUImanager.touchNames[i];
                String type = NativeUImanager.touchNames[i + 1];
                if(type.equals("DOWN")) {
                    if(name.equals("back_button_hit")) {
                        ISFramework.moveToPart(i);
                        touchResult = 0;
                    } else if(name.equals("enter_button_hit")) {
                        ISFramework.moveToPart(i);
                        guildEntries.clear();
                        appendList.clear();
                        scroll.reset();
                        // A player with no guild (id zero or less) requests the pending apply list
                        // first and waits in mode 6; a guild member goes straight to mode 0.
                        if(GuildInfo.getInstance().getGuildId() <= 0 ) {
                            NativeConnection.sendRequestWaitApplyList();
                            this.mode = 6;
                        } else {
                            this.mode = 0;
                        }
                        selectedGuild = null;
                        selectedRow = -1;
                        dialog.loadResources();
                        displayMode = 0;
                        currentPage = 1;
                        lastPage = 1;
                        visibleCount = 0;
                        if(app.config.GameConfig.extendedSearch == 1) {
                            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 6);
                            buttons[1].setText(ISFramework.getString("guild_introduction_search"));
                        } else {
                            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
                        }
                    } else if(name.equals("page_advance_hit")) {
                        ISFramework.moveToPart(i);
                        if(currentPage == lastPage) {
                            // wrap around to the first page
                            if(currentPage != 1) scroll.reset();
                            currentPage = 1;
                            visibleCount = Math.min(20, guildEntries.size());
                        } else {
                            scroll.reset();
                            // Moving forward from page N shows the entries after index 20*N,
                            // capped at 20; with 45 entries, going from page 2 to 3 gives min(20,
                            // 45-40) = 5 rows.
                            visibleCount = Math.min(20, guildEntries.size() - 20 * currentPage);
                            currentPage++;
                        }
                    } else if(name.equals("page_goback_hit")) {
                        ISFramework.moveToPart(i);
                        if(currentPage == 1) {
                            // wrap around to the last page
                            currentPage = lastPage;
                            if(currentPage != 1) scroll.reset();
                            // The last page holds whatever is left after the full pages; with 45
                            // entries and lastPage 3 this is 45 - 40 = 5 rows.
                            visibleCount = guildEntries.size() - 20 * (currentPage - 1);
                        } else {
                            scroll.reset();
                            currentPage--;
                            // Any page before the last is always full, so stepping back from a
                            // later page shows exactly 20 rows.
                            visibleCount = 20;
                        }
                    }
                }
            }

            // Scroll touch handling runs on every call, after the button loop, using the row count
            // of the current page.
            scroll.handleTouchFull(visibleCount);
            if(scroll.isChanged())
            {
                int position = scroll.getSelectedIndex();
                int[] touchPos = scroll.getDownPosition();
                int[] onScreenPos = scroll.getViewBounds();
                int selectedIndex = scroll.getScrollOffset();
                // The view bounds are measured from the other edge, so the on-screen offset is the
                // target width minus the view's y and height.
                int onScreenOffset = app.ui.GlTextRenderer.getTargetWidth() - onScreenPos[1] - onScreenPos[3];
                touchPos[0] -= onScreenPos[0];
                touchPos[1] -= onScreenOffset;
                int targetY = scroll.getItemSize() * position;
                // Converts the touch into coordinates local to the touched row: add the scroll
                // offset, then subtract the row's top (itemSize * row) so hit tests against the
                // row template work.
                touchPos[1] += selectedIndex - targetY;
                boolean isConfirmed = canClaim;
                // Under extended search, published entries never allow claiming, even when
                // canClaim is set.
                boolean matchResult = app.config.GameConfig.extendedSearch == 1 ? isConfirmed & !((GuildProfile)guildEntries.get((currentPage - 1) * 20 + position)).isPublished() : isConfirmed;
                if(matchResult)
                {
                    String[] hitKeys = GUILD_UI_FILES;
                    boolean hasFirstEntry = IslandMenu.hitTest(hitKeys[1], "profile_list_button_hit0", touchPos[0], touchPos[1]);
                    if(hasFirstEntry)
                    {
                        // Rows are counted within the current page, so the absolute index adds 20
                        // for each earlier page.
                        selectedRow = position + (currentPage - 1) * 20;
                        selectedGuild = (GuildProfile)guildEntries.get(selectedRow);
                        // A guild whose send flag is already 1 has been applied to; the touch is
                        // dropped and the selection cleared so no dialog stays pointed at it.
                        if(selectedGuild.getSendFlag() != 1)
                        {
                            dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("dialog_apply_to_guild"), new Object[] {
                                selectedGuild.getComment()
                            })));
                            mode = 2;
                        } else
                        {
                            selectedRow = -1;
                            selectedGuild = null;
                        }
                    } else
                    if(IslandMenu.hitTest(hitKeys[1], "profile_list_button_hit1", touchPos[0], touchPos[1]))
                    {
                        selectedRow = position + (currentPage - 1) * 20;
                        selectedGuild = (GuildProfile)guildEntries.get(selectedRow);
                        boolean canReport = app.config.GameConfig.extendedSearch != 1 || !selectedGuild.isPublished();
                        if(canReport)
                        {
                            dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("confirmation_report_guild"), new Object[] {
                                selectedGuild.getComment()
                            })));
                            mode = 5;
                        }
                    }
                } else
                if(IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touchPos[0], touchPos[1]))
                {
                    selectedRow = position + (currentPage - 1) * 20;
                    selectedGuild = (GuildProfile)guildEntries.get(selectedRow);
                    if(!(app.config.GameConfig.extendedSearch == 1 && (selectedGuild.isPublished() || selectedGuild.isMyGuild())))
                    {
                        dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("confirmation_report_guild"), new Object[] {
                            selectedGuild.getComment()
                        })));
                        mode = 5;
                    }
                }
            }
            return touchResult;
        }
        
        void refreshButtons()
        {
            headerBox.draw();
            commentBox.draw();
            countLabel.draw();
            maxLevelValue.draw();
            // The footer and text color dim while either of the first two dropdowns is open.
            boolean flag = !dropdowns[0].isOpen() && !dropdowns[1].isOpen();
            if(flag)
            {
                app.ui.GlTextRenderer.setTextColor(-1);
                footerButtons[4].setColour(-1);
            } else
            {
                app.ui.GlTextRenderer.setTextColor(-6515564);
                footerButtons[4].setColour(-6515564);
            }
            app.ui.TextLayout buttonList[] = buttons;
            int length = buttonList.length;
            for(int index = 0; index < length; index++)
            {
                app.ui.TextLayout button = buttonList[index];
                button.drawAll();
            }

            app.ui.TextLayout footerList[] = footerButtons;
            length = footerList.length;
            for(int index = 0; index < length; index++)
            {
                app.ui.TextLayout btn = footerList[index];
                btn.draw();
            }

            // Dropdown 0 is drawn last so its open list sits above dropdown 1.
            dropdowns[1].draw();
            dropdowns[0].draw();
        }

        void drawList2()
        {
            app.ui.TextLayout buttonList[] = buttons;
            int length = buttonList.length;
            for(int index = 0; index < length; index++)
            {
                app.ui.TextLayout button = buttonList[index];
                button.draw();
            }
            int pageStart = (currentPage - 1) * 20;
            int viewPos[] = scroll.getViewBounds();
            int itemSize = scroll.getItemSize();
            int scrollOffset = scroll.getScrollOffset();
            int row = scroll.getScrollIndex();
            // Only the row at the scroll index and the next one are drawn, capped by the rows on
            // this page.
            int rowEnd = Math.min(row + 2, visibleCount);
            app.ui.GlTextRenderer.setupViewportRect(viewPos);
            float rowHeight = (float)itemSize * app.ui.GlTextRenderer.getScreenInfo().getScaleY();
            float scaleY = app.ui.GlTextRenderer.getScreenInfo().getScaleY();
            // Row positions for the native template use scaled pixels, while the text labels below
            // use the unscaled y.
            for(float scrolled = (float)scrollOffset * scaleY; row < rowEnd; row++)
            {
                GuildProfile profile = (GuildProfile)guildEntries.get(row + pageStart);
                float posX = 0.0F * app.ui.GlTextRenderer.getScreenInfo().getScaleX();
                NativeUImanager.setPosition(GUILD_UI_FILES[1], (int)posX, (int)((float)row * rowHeight - scrolled));
                NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
                String texts[] = new String[9];
                String commentLines[];
                // Published entries show the hide labels in every field instead of their real
                // data.
                if(profile.isPublished())
                {
                    texts[0] = profile.getComment();
                    texts[4] = hideLabelKeys[2];
                    texts[1] = hideLabelKeys[3];
                    texts[2] = hideLabelKeys[4];
                    texts[3] = hideLabelKeys[0];
                    texts[8] = hideLabelKeys[1];
                    commentLines = (new String[] {
                        hideLabelKeys[5]
                    });
                } else
                {
                    texts[0] = String.format(listLabels[0].getText(), new Object[] {
                        profile.getComment()
                    });
                    texts[4] = String.format(listLabels[4].getText(), new Object[] {
                        Short.valueOf(profile.getFlags()), Integer.valueOf(GuildMenu.this.maxItems)
                    });
                    texts[1] = String.format(listLabels[1].getText(), new Object[] {
                        profile.getPlayTimeText()
                    });
                    texts[2] = String.format(listLabels[2].getText(), new Object[] {
                        profile.getPlayPolicyText()
                    });
                    texts[3] = String.format(listLabels[3].getText(), new Object[] {
                        Integer.valueOf(profile.getRank())
                    });
                    texts[8] = String.format(listLabels[8].getText(), new Object[] {
                        Integer.valueOf(profile.getGuildId())
                    });
                    commentLines = profile.getProfileLines();
                }
                int y = itemSize * row - scrollOffset;
                if(app.config.GameConfig.nameColorEnabled == 1)
                    listLabels[0].setColour(profile.getColor() - 16777216);
                listLabels[0].drawTextAt(texts[0], 0, y);
                listLabels[4].drawTextAt(texts[4], 0, y);
                listLabels[1].drawTextAt(texts[1], 0, y);
                listLabels[2].drawTextAt(texts[2], 0, y);
                listLabels[3].drawTextAt(texts[3], 0, y);
                if(app.config.GameConfig.extraColumn == 1)
                    listLabels[8].drawTextAt(texts[8], 0, y);
                // Comment lines are never empty here: loading fills three blank strings when there
                // is no comment, so an empty first line means use the default comment text.
                if(((commentLines[0]).equals("")))
                    listLabels[5].drawTextAt(ISFramework.getString("profile_default_comment"), 0, y);
                else
                    listLabels[5].drawLines(commentLines, 0, y);
                // Claimed entries are greyed out and labeled; unclaimable or published ones only
                // grey the apply button.
                if(profile.getSendFlag() == 1)
                {
                    listLabels[6].setColour(-6515564);
                    listLabels[6].drawTextAt(ISFramework.getString("claimed"), 0, y);
                } else
                if(canClaim && !profile.isPublished())
                {
                    listLabels[6].setColour(-1);
                    listLabels[6].drawOffset(0, y);
                } else
                {
                    listLabels[6].setColour(-6515564);
                    listLabels[6].drawOffset(0, y);
                }
                if(profile.isPublished() || profile.isMyGuild())
                    listLabels[7].setColour(-6515564);
                else
                    listLabels[7].setColour(-1);
                listLabels[7].drawOffset(0, y);
            }

            // Reset the template position so later draws of the list file are not offset by the
            // last row.
            NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            app.ui.GlTextRenderer.refreshLayout();
            app.ui.GlTextRenderer.setTextColor(-1);
            pageCountLabel.drawText(String.format(pageCountLabel.getText(), new Object[] {
                Integer.valueOf(currentPage), Integer.valueOf(lastPage)
            }));
        }

        void updateColors()
        {
            NativeUImanager.drawSsaOne(GUILD_UI_FILES[4]);
            // Once any filter flag is set, the filter controls are greyed out.
            int color = filter.flags == 0 ? -1 : -6515564;
            headerBox.draw();
            commentBox.draw();
            matchBox.draw();
            emptyBox.draw();
            countLabel.setColour(color);
            countLabel.draw();
            maxLevelValue.setColour(color);
            maxLevelValue.draw();
            keywordField.setColour(color);
            keywordField.draw();
            infoLabel.draw();
            // The second footer button always stays white; the array needs at least as many
            // entries as footerButtons has.
            int footerColors[] = {
                color, -1, color, color, color, color, color, color
            };
            for(int i = 0; i < footerButtons.length; i++)
            {
                footerButtons[i].setColour(footerColors[i]);
                footerButtons[i].draw();
            }

            // Dropdowns are drawn in reverse so lower indices end up on top.
            for(int i = dropdowns.length - 1; i >= 0; i--)
            {
                dropdowns[i].setFontColor(color);
                dropdowns[i].draw();
            }

            // This table has two colors, so buttons must not hold more than two entries.
            int buttonColors[] = {
                -1, dropdowns[0].isOpen() || dropdowns[1].isOpen() || dropdowns[2].isOpen() ? -6515564 : -1
            };
            for(int i = 0; i < buttons.length; i++)
            {
                buttons[i].setColour(buttonColors[i]);
                buttons[i].draw();
            }

            app.ui.GlTextRenderer.setTextColor(-1);
        }

        /**
         * Rebuilds guildEntries from the native search result; returns false on no data or a parse
         * error, in which case the list may stay partially filled.
         */
        public boolean loadSearchGuildList()
        {
            byte buffer[] = NativeConnection.getSearchGuildList();
            if(buffer == null)
                return false;
            guildEntries.clear();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream = new DataInputStream(byteStream);
            boolean success = true;
            try
            {
                // Comments are wrapped to the width of the comment part in the row template.
                int commentPos[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0");
                int commentWidth = commentPos[2] - commentPos[0];
                int guildCount = NativeConnection.readInt(dataStream);
                for(int index = 0; index < guildCount; index++)
                {
                    int guildId = NativeConnection.readInt(dataStream);
                    String name = NativeConnection.readString(dataStream);
                    byte firstCode = NativeConnection.readByte(dataStream);
                    byte secondCode = NativeConnection.readByte(dataStream);
                    short firstNumber = NativeConnection.readShort(dataStream);
                    String comment = NativeConnection.readString(dataStream);
                    String commentLines[] = {
                        "", "", ""
                    };
                    if(!comment.equals(""))
                        commentLines = app.ui.ChatLogView.wrapChars(comment, "", commentWidth);
                    short lastNumber = NativeConnection.readShort(dataStream);
                    GuildProfile profile = new GuildProfile(guildId, name, firstCode, secondCode, firstNumber, commentLines, lastNumber);
                    // Under extended search an id of -1 marks an entry that is shown as published.
                    if(app.config.GameConfig.extendedSearch == 1 && guildId == -1)
                        profile.setPublished((byte)1);
                    // Guilds already in appendList are marked as applied to so they show as
                    // claimed.
                    Iterator iterator = appendList.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        Integer integer = (Integer)iterator.next();
                        if(integer.intValue() == guildId)
                        {
                            profile.setSendFlag((byte)1);
                            break;
                        }
                    } while(true);
                    guildEntries.add(profile);
                }

            }
            catch(Exception exception)
            {
                // Parse errors are shown as a toast only when the release mode is 1.
                if(app.config.ReportConfig.getReleaseMode() == 1)
                    ISFramework.showToast((new StringBuilder()).append("GetGuildListFromNative ").append(exception).toString());
                success = false;
            } finally
            {
                try
                {
                    dataStream.close();
                }
                catch(IOException ignored) { }
                try
                {
                    byteStream.close();
                }
                catch(IOException ignored) { }
            }
            return success;
        }

        /**
         * Reads the rename list only to take name colors; the three strings in each record are
         * read and thrown away to keep the stream in step.
         */
        public boolean loadGuildRenameList()
        {
            byte buffer[] = NativeConnection.getGuildRenameDataList();
            if(buffer == null)
                return false;
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream = new DataInputStream(byteStream);
            boolean success = true;
            try
            {
                int guildCount = NativeConnection.readInt(dataStream);
                for(int index = 0; index < guildCount; index++)
                {
                    int guildId = NativeConnection.readInt(dataStream);
                    NativeConnection.readString(dataStream);
                    NativeConnection.readString(dataStream);
                    NativeConnection.readString(dataStream);
                    // The color int is read only when a matching profile is found and the option
                    // is on, so the stream layout depends on both.
                    if(app.config.GameConfig.nameColorEnabled == 1)
                    {
                        GuildProfile profile;
                        for(Iterator iterator = guildEntries.iterator(); iterator.hasNext();)
                        {
                            profile = (GuildProfile)iterator.next();
                            if(guildId == profile.getGuildId())
                                profile.setColor(NativeConnection.readInt(dataStream));
                        }
                    }
                }

            }
            catch(Exception exception)
            {
                if(app.config.ReportConfig.getReleaseMode() == 1)
                    ISFramework.showToast((new StringBuilder()).append("GetGuildNameColorListFromNative ").append(exception).toString());
                success = false;
            } finally
            {
                try
                {
                    dataStream.close();
                }
                catch(IOException ignored) { }
                try
                {
                    byteStream.close();
                }
                catch(IOException ignored) { }
            }
            return success;
        }

        void resetSearch()
        {
            // Puts both UI files back to their search frames, then clears every search and paging
            // state.
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 6);
            if(app.config.GameConfig.extendedSearch == 1)
                NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 6);
            else
                NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
            guildEntries.clear();
            appendList.clear();
            scroll.reset();
            if(GuildInfo.getInstance().getGuildId() <= 0)
            {
                NativeConnection.sendRequestWaitApplyList();
                mode = 6;
                // Claiming is allowed only for players with no guild.
                canClaim = true;
            } else
            {
                mode = 0;
                canClaim = false;
            }
            selectedGuild = null;
            selectedRow = -1;
            dialog.loadResources();
            displayMode = 0;
            currentPage = 1;
            lastPage = 1;
            visibleCount = 0;
            filter.reset();
            dropdowns[0].reset();
            dropdowns[0].setSelectedIndex(0);
            dropdowns[1].reset();
            dropdowns[1].setSelectedIndex(0);
            // The level fields are filled in from the freshly reset filter.
            countLabel.setText(Integer.toString(filter.minLevel2));
            maxLevelValue.setText(Integer.toString(filter.maxLevel2));
            if(app.config.GameConfig.extendedSearch == 1)
            {
                int scrollPos[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "serch_scroll_hit");
                // The scroll container is placed at the hit part's position, scaled to the screen.
                scrollPos[0] = (int)((float)scrollPos[0] * app.ui.GlTextRenderer.getScreenInfo().getScaleX());
                scrollPos[1] = (int)((float)scrollPos[1] * app.ui.GlTextRenderer.getScreenInfo().getScaleY());
                NativeUImanager.gotoFrame(GUILD_UI_FILES[4], 1);
                NativeUImanager.setPosition(GUILD_UI_FILES[4], scrollPos[0], scrollPos[1]);
                dropdowns[2].reset();
                dropdowns[2].setSelectedIndex(0);
                keywordField.setText("");
                infoLabel.setText("");
                // loaded is cleared only under extended search; otherwise it keeps its value.
                loaded = false;
                footerButtons[7].setText(ISFramework.getString("search_guild_append_matchcase_partial"));
                buttons[1].setText(ISFramework.getString("guild_introduction_search"));
            }
        }
    }
    
    public abstract class BaseSection {

    }


}
