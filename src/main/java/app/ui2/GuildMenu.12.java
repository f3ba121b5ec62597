package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.GuildInfo;
import app.skill.GuildProfile;
import app.skill.IslandMenu;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GuildMenu extends Screen {
    public static final String[] GUILD_UI_FILES = new String[]{
            "/ui/guild_introduction.dat", "/ui/guild_list.dat", "/ui/guild_submenu_list.dat",
            "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat"
    };

    private int mode = 0;
    private int stage = 1;

    private ColorPolygon background;
    private TextLayout[] labels;
    private int maxItems = 100;
    private int scrollOffset;
    private int pageIndex;
    private int count;

    private TextLayout[] buttons;

    private ActionController popup;
    private FriendCodePopup codePopup;
    private GuildProfilePanel confirmMenu;
    private GuildMemberPanel searchPanel;
    private GuildListPanel recruitButtons;
    private ScrollPanel scrollBar;
    private ProfileTab applyPanel2;
    private GuildProfileMenu applyPanel;
    private ApplicantList applyListScreen;
    private ApplyListPanel applyListPanel;
    private ScoutListPanel cancelPanel;
    private PopupDialog dialog;

    private boolean[][] selectedFlags;
    private int lastIndex;
    private boolean visible;

    public class ApplyListPanel extends BaseSection {
        private static final int ITEMS_PER_PAGE = 20;

        /**
         * State also decides input handling. Only state 0 accepts list and button touches, and
         * only state 0 reports as set through currentSet.
         */
        private int state; // 0: idle, 1: request/wait list, 2: confirm cancel, 3: wait cancel result
        private int page;
        private int pageCount;
        private int visibleCount;
        ScrollPanel scroll = new ScrollPanel();
        private Vector applications = new Vector<>();
        private TextLayout[] actionButtons;  // [back, update]
        private TextLayout pageLabel;
        private TextLayout[] rowLabels; // [name, playtime, policy, level, members, comment, cancel, id(optional)]
        private PopupDialog confirmDialog;
        private GuildProfile selectedApplication;

        public ApplyListPanel() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
            int[][] boxes = new int[][]{
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "back_button_center"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "enter_button_center")
            };
            actionButtons = TextLayout.fromArrays(new String[]{
                    ISFramework.getString("guild_introduction_back"),
                    ISFramework.getString("profile_update")
            }, boxes, new int[]{2, 2});
            pageLabel = new TextLayout(ISFramework.getString("page_count"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "nowpage_str"));

            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 2);
            rowLabels = new TextLayout[8];
            rowLabels[0] = new TextLayout(ISFramework.getString("profile_guild_name"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str0"));
            rowLabels[1] = new TextLayout(ISFramework.getString("play_time_item"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str2"));
            rowLabels[2] = new TextLayout(ISFramework.getString("play_policy_item"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str2"));
            rowLabels[3] = new TextLayout(ISFramework.getString("profile_guild_level"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str0"));
            rowLabels[4] = new TextLayout(ISFramework.getString("profile_member_num"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "select_draw_str1"));
            rowLabels[7] = new TextLayout(ISFramework.getString("profile_guild_id"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "title_draw_str1"));

            int[][] commentBoxes = new int[][]{
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")
            };
            rowLabels[5] = new TextLayout();
            rowLabels[5].setBoxes(commentBoxes);
            rowLabels[6] = new TextLayout(ISFramework.getString("apply_cancel"),
                    NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_list_button_center0"));
            rowLabels[6].setMode(2);

            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
            scroll.setParts(GUILD_UI_FILES[0], "serch_scroll_hit", "serch_scroll_hit", "serch_scroll_hit",
                    "serch_scroll_bar", "serch_scroll_bar_holder", "serch_scroll_bar_holder_hit");
            scroll.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            confirmDialog = new PopupDialog();
            confirmDialog.setAnimated(true);
            selectedApplication = null;
        }

        boolean currentSet() {
            return state == 0;
        }

        boolean getExtras() {
            return true;
        }

        /**
         * Reset clears the list and sends a new apply-list request. The panel stays in state 1
         * until updateState sees the reply.
         */
        void reset() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 2);
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
            applications.clear();
            scroll.reset();
            NativeConnection.sendRequestWaitApplyList();
            state = 1;
            selectedApplication = null;
            confirmDialog.loadResources();
            page = 1;
            pageCount = 1;
            visibleCount = 0;
        }

        void draw() {
            GlTextRenderer.setTextColor(-1);
            TextLayout[] layouts = actionButtons;
            int size = layouts.length;
            for (int idx = 0; idx < size; ++idx) {
                TextLayout item = layouts[idx];
                item.draw();
            }

            int startIndex = (page - 1) * ITEMS_PER_PAGE;
            int[] viewInfo = scroll.getViewBounds();
            int itemHeight = scroll.getItemSize();
            int scrollValue = scroll.getScrollOffset();
            int startItem = scroll.getScrollIndex();
            // At most two rows are drawn per frame, starting at the scroll index. The count is
            // clipped to visibleCount so the range never runs past the end of the current page.
            int endItem = Math.min(startItem + 2, visibleCount);
            GlTextRenderer.setupViewportRect(viewInfo);
            if (applications.size() == 0) {
                if (GameConfig.showNoApplicationMessage == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.setFontSize(getBackButtonHeight(GuildMenu.this));
                    GlTextRenderer.drawText(ISFramework.getString("no_guild_application"), 0, 0);
                    GlTextRenderer.setTextColor(-1);
                }
            } else {
                // Row height and scroll offset are in layout units. They are scaled to screen
                // pixels here for the native part positions, while text positions further down
                // stay unscaled.
                float paddedHeight = itemHeight * GlTextRenderer.getScreenInfo().getScaleY();
                float paddedScroll = scrollValue * GlTextRenderer.getScreenInfo().getScaleY();

                for (int item = startItem; item < endItem; ++item) {
                    // Rows are indexed within the current page. Adding startIndex maps them to the
                    // whole list: row 3 of page 2 reads entry 23.
                    GuildProfile application = (GuildProfile) applications.get(item + startIndex);
                    NativeUImanager.setPosition(GUILD_UI_FILES[1],
                            (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()),
                            (int) (item * paddedHeight - paddedScroll));
                    NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
                    int textY = itemHeight * item - scrollValue;
                    if (GameConfig.guildNameColorEnabled == 1) {
                        // The stored colour has the alpha byte subtracted. An opaque colour such
                        // as 0xFF112233 becomes 0x00112233 before it is passed to setColour.
                        rowLabels[0].setColour(application.getColor() - 16777216);
                    }

                    TextLayout layout = rowLabels[0];
                    layout.drawTextAt(String.format(layout.getText(), new Object[]{application.getComment()}),
                            0, textY);
                    layout = rowLabels[4];
                    layout.drawTextAt(String.format(layout.getText(),
                            new Object[]{application.getFlags(), getGuildMemberMax(GuildMenu.this)}), 0, textY);
                    layout = rowLabels[1];
                    layout.drawTextAt(String.format(layout.getText(),
                            new Object[]{application.getPlayTimeText()}), 0, textY);
                    layout = rowLabels[2];
                    layout.drawTextAt(String.format(layout.getText(),
                            new Object[]{application.getPlayPolicyText()}), 0, textY);
                    layout = rowLabels[3];
                    layout.drawTextAt(String.format(layout.getText(),
                            new Object[]{application.getRank()}), 0, textY);

                    if (GameConfig.showGuildId == 1) {
                        layout = rowLabels[7];
                        layout.drawTextAt(String.format(layout.getText(),
                                new Object[]{application.getGuildId()}), 0, textY);
                    }

                    // An empty first profile line means no comment was set, and the default
                    // comment text is shown instead. This expects getProfileLines to return at
                    // least one element.
                    if (application.getProfileLines()[0].equals("")) {
                        rowLabels[5].drawTextAt(ISFramework.getString("profile_default_comment"), 0, textY);
                    } else {
                        rowLabels[5].drawLines(application.getProfileLines(), 0, textY);
                    }

                    rowLabels[6].drawOffset(0, textY);
                }

                // The shared list part is moved back to the origin so later draws of the same file
                // are not left at the last row's offset.
                NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            }

            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            pageLabel.drawText(String.format(pageLabel.getText(), new Object[]{page, pageCount}));

            if (confirmDialog.isShowing()) {
                confirmDialog.drawWithInput();
            }
        }


        public boolean loadGuildNameColors() {
            byte[] data = NativeConnection.getGuildRenameDataList();
            if (data == null) {
                return false;
            } else {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(byteStream);

                try {
                    // Each record is an id, three ignored values, and then a colour. The colour
                    // int is read only when an entry with that id is in the list. A record with no
                    // matching application therefore leaves the stream one int short for the next
                    // record.
                    int guildSize = NativeConnection.readInt(dis);

                    for (int i = 0; i < guildSize; i++) {
                        int guildId = NativeConnection.readInt(dis);
                        NativeConnection.readValue(dis);
                        NativeConnection.readValue(dis);
                        NativeConnection.readValue(dis);
                        for (GuildProfile guildProfile : (Vector<GuildProfile>) applications) {
                            if (guildProfile.getGuildId() == guildId) {
                                guildProfile.setColor(NativeConnection.readInt(dis));
                            }
                        }
                    }
                } catch (Exception e) {
                    // The toast is shown only when ReportConfig reports release mode 1. In every
                    // case a parse error makes the method return false, and colours assigned
                    // before the failure are kept.
                    if (ReportConfig.getReleaseMode() == 1) {
                        ISFramework.showToast("GetGuildNameColorListFromNative " + e);
                    }
                    return false;
                } finally {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                    try {
                        byteStream.close();
                    } catch (IOException e) {
                    }
                }

                return true;
            }
        }

        int processInput(int touch) {
            int result = -1;
            // No input is processed while the list request is pending (state 1) or when touch is
            // 1.
            if (state == 1 || touch == 1) {
                return result;
            } else if (state == 2) {
                // Confirmation dialog open
                if (confirmDialog.isInteractive()) {
                    confirmDialog.handleTouch();
                }
                return result;
            } else {
                int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
                for (int i = 0; i < touchCount; i += 2) {
                    String partName = NativeUImanager.touchNames[i];
                    String buttonCode = NativeUImanager.touchNames[i + 1];
                    if (buttonCode.equals("DOWN")) {
                        if (partName.equals("back_button_hit")) {
                            ISFramework.moveToPart(i);
                            result = 0;
                        } else if (partName.equals("enter_button_hit")) {
                            ISFramework.moveToPart(i);
                            NativeConnection.sendRequestScoutGuildList();
                            // Update sends a scout list request but sets the same waiting state
                            // that polls the apply-list status in updateState.
                            state = 1;
                        } else if (partName.equals("page_advance_hit")) {
                            ISFramework.moveToPart(i);
                            // Advancing past the last page wraps to page 1. The scroll position is
                            // kept when there is only one page, since the view does not change.
                            if (page == pageCount) {
                                if (page != 1) {
                                    scroll.reset();
                                }
                                page = 1;
                                visibleCount = Math.min(ITEMS_PER_PAGE, applications.size());
                            } else {
                                scroll.reset();
                                // Items left after the current page, capped at a full page. With
                                // 45 items, moving from page 2 to page 3 gives min(20, 45 - 40) =
                                // 5. This must be computed before page is incremented.
                                visibleCount = Math.min(ITEMS_PER_PAGE, applications.size() - page * ITEMS_PER_PAGE);
                                page = page + 1;
                            }
                        } else if (partName.equals("page_goback_hit")) {
                            ISFramework.moveToPart(i);
                            if (page == 1) {
                                page = pageCount;
                                if (page != 1) {
                                    scroll.reset();
                                }
                                // Wrapping from page 1 to the last page shows the remainder. With
                                // 45 items and 3 pages that is 45 - 40 = 5; with exactly 40 items
                                // it is 20.
                                visibleCount = applications.size() - (page - 1) * ITEMS_PER_PAGE;
                            } else {
                                scroll.reset();
                                page = page - 1;
                                // Every page before the last holds exactly ITEMS_PER_PAGE entries,
                                // so stepping back always lands on a full page.
                                visibleCount = ITEMS_PER_PAGE;
                            }
                        }
                    }
                }

                scroll.handleTouchFull(applications.size());
                if (scroll.isChanged()) {
                    int selected = scroll.getSelectedIndex();
                    int[] touchPos = scroll.getDownPosition();
                    int[] viewInfo = scroll.getViewBounds();
                    int scrollOffset = scroll.getScrollOffset();
                    // The Y padding is taken from the target width. The touch point is then
                    // converted to coordinates inside the touched row by removing the view origin
                    // and adding back the scroll offset past that row's top.
                    int bottomPadding = GlTextRenderer.getTargetWidth() - viewInfo[1] - viewInfo[3];

                    touchPos[0] -= viewInfo[0];
                    touchPos[1] -= bottomPadding;
                    touchPos[1] = touchPos[1] + (scrollOffset - scroll.getItemSize() * selected);

                    // Cancel apply button hit
                    if (GuildInfo.getInstance().getGuildId() <= 0
                            && IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit0", touchPos[0], touchPos[1])) {
                        selectedApplication = (GuildProfile) applications.get(
                                selected + (page - 1) * ITEMS_PER_PAGE);
                        confirmDialog.showInputs(ISFramework.splitStrings(
                                String.format(ISFramework.getString("dialog_apply_cancel"),
                                        selectedApplication.getComment())));
                        state = 2;
                    }
                }

                return result;
            }
        }

        int updateState(boolean isPriority) {
            int result = 99;
            int pendingResult;
            // The guild name colour poll runs before the state switch. Both a received list and a
            // failed request (-1) return the panel to idle.
            if (GameConfig.guildNameColorEnabled == 1) {
                int renameState = NativeConnection.getStateGuildRenameDataList();
                if (renameState == 2) {
                    NativeConnection.setStateGuildRenameDataList(0);
                    loadGuildNameColors();
                    state = 0;
                    pendingResult = -1;
                } else if (renameState == -1) {
                    state = 0;
                    pendingResult = 99;
                } else {
                    pendingResult = -1;
                }
            } else {
                pendingResult = -1;
            }

            // Wait for apply list packet
            if (state == 1) {
                int stateVal = NativeConnection.getStateWaitApplyList();
                if (stateVal == 2) {
                    applications.clear();
                    // The old vector is cleared and then replaced by a newly loaded one. Paging is
                    // recalculated from page 1.
                    applications = GuildMenu.loadWaitApplyList();
                    if (GameConfig.guildNameColorEnabled == 1) {
                        NativeConnection.sendWaitApplyGuildNameColorList();
                    }
                    NativeConnection.setStateWaitApplyList(0);
                    // When name colours are enabled, the panel stays in state 1 until the colour
                    // list result arrives at the top of a later call.
                    if (GameConfig.guildNameColorEnabled != 1) {
                        state = 0;
                    }
                    page = 1;
                    if (applications.size() == 0) {
                        pageCount = 1;
                        visibleCount = 0;
                    } else {
                        // Ceiling division with a floor of one page: 1..20 items give 1 page, 21
                        // give 2, 40 give 2, 41 give 3. The empty case is handled above so
                        // pageCount never drops to 0.
                        pageCount = (applications.size() - 1) / ITEMS_PER_PAGE + 1;
                        visibleCount = Math.min(ITEMS_PER_PAGE, applications.size());
                    }
                    result = pendingResult;
                } else {
                    // Any status other than 2 or -1 means the request is still pending, so the
                    // method returns early. A -1 status drops the panel back to idle.
                    if (stateVal != -1) {
                        return pendingResult;
                    }
                    state = 0;
                }
            } else if (state == 3) {
                int stateVal = NativeConnection.getStateApplyCancel();
                if (stateVal == 2) {
                    NativeConnection.setStateApplyCancel(0);
                    // After a successful cancel, the guild name is logged to chat and the list is
                    // requested again, which puts the panel back in the waiting state.
                    ChatLogView.getInstance().addMessage(7, 0,
                            String.format(ISFramework.getString("delete_apply"), selectedApplication.getComment()));
                    NativeConnection.sendRequestWaitApplyList();
                    state = 1;
                    selectedApplication = null;
                    return pendingResult;
                }
                if (stateVal != -1) {
                    return pendingResult;
                }
                state = 0;
            } else {
                result = pendingResult;
            }

            if (state == 2) {
                confirmDialog.update();
                if (confirmDialog.isConfirmed()) {
                    // Selection 0 is the confirm choice. Any other choice, or a missing selected
                    // application, closes the dialog without sending anything.
                    if (confirmDialog.getSelection() == 0) {
                        if (selectedApplication != null) {
                            NativeConnection.sendApplyCancel(selectedApplication.getGuildId());
                            state = 3;
                        } else {
                            state = 0;
                        }
                    } else {
                        state = 0;
                    }
                    confirmDialog.reset();
                }
            }

            // The scroll panel is given the current page's row count on every update, not the
            // total number of applications.
            scroll.onItemCountChanged(visibleCount);
            return result;
        }
    }

    public abstract class BaseSection {
    }
}
