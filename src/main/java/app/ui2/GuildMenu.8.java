package app.ui2;

import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.input.TextInput;
import app.skill.GuildInfo;
import app.skill.IslandMenu;
import app.skill.PlayerProfile;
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
    public static final String[] GUILD_UI_FILES = { "/ui/guild_introduction.dat", "/ui/guild_list.dat",
            "/ui/guild_submenu_list.dat", "/ui/guild_submenu.dat", "/ui/guild_searchappend_scroll.dat" };
    private int selectedTab;
    private boolean loaded;
    private int pageCount;
    private boolean dirty;
    private ButtonBar popup;
    private int mode = 0;
    private int currentPage = 1;
    private int prevMode;
    private int nextMode;
    private GuildProfileMenu guildProfileMenu;
    private ProfileTab profileTab;
    private GuildListPanel guildListPanel;
    private GuildProfilePanel guildProfilePanel;
    private GuildMemberPanel guildMemberPanel;
    private ApplicantList applicantList;
    private ScoutListView scoutListView;
    private ScoutListPanel scoutListPanel;
    private ApplyListPanel applyListPanel;
    private boolean[][] tabFlags;
    private int guildMemberMax;
    private TextLayout[] titleLabels;
    private ScrollPanel scroll;
    private TextLayout[] tabLabels;
    private PopupDialog dialog;
    private ColorPolygon background;

    public abstract class BaseSection {}

    public class GuildMemberPanel
        extends BaseSection
    {

        private int mode;
        private int mode2;
        private int count;
        private int currentPage;
        private int maxRows;
        private boolean canApply;
        private int slotCount = 3;
        ScrollPanel scroll = new ScrollPanel();

        public class MemberFilter {

            public byte minLevel;
            public byte maxLevel;
            public short minLevel2;
            public short maxLevel2;
            public short defaultValue;

            // Clears the filter; the upper level bound starts at the server's level cap.
            public void reset() {
                this.minLevel = -1;
                this.maxLevel = -1;
                this.minLevel2 = 1;
                this.maxLevel2 = (short)NativeConnection.getEnviromentValue(FileSizeTable.EnvironmentFlag.ENV_LEVELCAP.ordinal());
                this.defaultValue = -1;
            }

            public void setMaxLevel(short value) {
                this.maxLevel2 = value;
                // The minimum is pulled down to the new maximum, so min <= max always holds after
                // this call.
                if (this.maxLevel2 < this.minLevel2) {
                    this.minLevel2 = value;
                }
            }

            public void setMinLevel(short value) {
                this.minLevel2 = value;
                // The maximum is pushed up to the new minimum, so min <= max always holds after
                // this call.
                if (this.maxLevel2 < this.minLevel2) {
                    this.maxLevel2 = value;
                }
            }

            public void setMaxLevelIndex(byte value) {
                this.maxLevel = value;
            }

            public void setMinLevelIndex(byte value) {
                this.minLevel = value;
            }

            MemberFilter() {
                reset();
            }
        }

        private Vector members = new Vector();
        private Vector candidates = new Vector();
        private TextLayout[] searchLabels;
        private TextLayout nameLabel;
        private TextLayout levelLabel;
        private TextLayout[] backLabels;
        private TextLayout[] cellButtons;
        private TextLayout okLabel;
        private TextLayout cancelLabel;
        private PopupDialog dialog;
        private PlayerProfile selectedUser;
        private int selectedIndex;
        private MemberFilter conditions;
        private PulldownMenu[] dropdowns;
        private ColorPolygon cursorA;
        private ColorPolygon commentBox;

        int handleInput(int touchPhase) {
            int subMode = this.mode2;
            // Nothing is handled while a search is pending (mode2 1) or on touch phase 1. Dialog
            // states 2 and 5 send touches only to the dialog, and state 7 sends them only to the
            // popup.
            if (subMode != 1 && touchPhase != 1) {
                if (subMode != 2 && subMode != 5) {
                    if (subMode == 7) {
                        if (popup != null) {
                            popup.handleInput();
                        }

                        return -1;
                    } else {
                        int viewMode = this.mode;
                        String partName;
                        int result;
                        if (viewMode == 0) {
                            if (touchPhase == 0) {
                                // An open dropdown takes the touch first, so a tap on its list
                                // cannot also hit the part under it. Each branch returns -1
                                // whether or not a selection was made.
                                if (this.dropdowns[0].isOpen()) {
                                    if (this.dropdowns[0].handleTouch(0)) {
                                        // Dropdown entry 0 maps to -1, the same "no filter" value
                                        // reset() uses. Entry n is stored as n - 1.
                                        this.conditions.setMinLevelIndex((byte)(this.dropdowns[0].getSelectedIndex() - 1));
                                    }

                                    return -1;
                                }

                                if (this.dropdowns[1].isOpen()) {
                                    if (this.dropdowns[1].handleTouch(0)) {
                                        this.conditions.setMaxLevelIndex((byte)(this.dropdowns[1].getSelectedIndex() - 1));
                                    }

                                    return -1;
                                }

                                if (this.dropdowns[2].isOpen()) {
                                    if (this.dropdowns[2].handleTouch(0)) {
                                        this.conditions.defaultValue = (short)(this.dropdowns[2].getSelectedIndex() - 1);
                                    }

                                    return -1;
                                }

                                if (this.dropdowns[0].handleTouch(0)) {
                                    this.conditions.setMinLevelIndex((byte)(this.dropdowns[0].getSelectedIndex() - 1));
                                    return -1;
                                }

                                if (this.dropdowns[1].handleTouch(0)) {
                                    this.conditions.setMaxLevelIndex((byte)(this.dropdowns[1].getSelectedIndex() - 1));
                                    return -1;
                                }

                                if (this.dropdowns[2].handleTouch(0)) {
                                    this.conditions.defaultValue = (short)(this.dropdowns[2].getSelectedIndex() - 1);
                                    return -1;
                                }
                            }

                            int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
                            result = -1;

                            for(int index = 0; index < touchCount; index += 2) {
                                partName = NativeUImanager.touchNames[index];
                                if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
                                    if (partName.equals("back_button_hit")) {
                                        ISFramework.moveToPart(index);
                                        result = 0;
                                    } else if (partName.equals("serch_button_hit")) {
                                        ISFramework.moveToPart(index);
                                        // The byte level indices are widened to char for the
                                        // request. A value of -1 therefore becomes 0xFFFF, not a
                                        // negative number.
                                        NativeConnection.sendRequestSearchUserList((char)this.conditions.minLevel, (char)this.conditions.maxLevel, this.conditions.minLevel2, this.conditions.maxLevel2, this.conditions.defaultValue);
                                        // mode2 1 locks input until update() sees the search state
                                        // come back as done (2) or failed (-1).
                                        this.mode2 = 1;
                                    } else if (partName.equals("pulldown3")) {
                                        ISFramework.moveToPart(index);
                                        this.mode2 = 3;
                                        // The text field is seeded with the current bound.
                                        // update() applies the entered value in mode2 3 or 4 once
                                        // the input is finished.
                                        TextInput.open(Short.toString(this.conditions.minLevel2), 0, 2, 3);
                                    } else if (partName.equals("pulldown4")) {
                                        ISFramework.moveToPart(index);
                                        this.mode2 = 4;
                                        TextInput.open(Short.toString(this.conditions.maxLevel2), 0, 2, 3);
                                    }
                                }
                            }

                            return result;
                        } else if (viewMode == 1) {
                            int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
                            result = -1;

                            for(int index = 0; index < touchCount; index += 2) {
                                partName = NativeUImanager.touchNames[index];
                                if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
                                    if (partName.equals("back_button_hit")) {
                                        ISFramework.moveToPart(index);
                                        result = 0;
                                    } else if (partName.equals("enter_button_hit")) {
                                        ISFramework.moveToPart(index);
                                        // Leaving the result view clears both lists and the scroll
                                        // before a new search is made. The scout wait list is
                                        // fetched again only when the player belongs to a guild
                                        // (id > 0).
                                        this.members.clear();
                                        this.candidates.clear();
                                        this.scroll.reset();
                                        if (GuildInfo.getInstance().getGuildId() > 0) {
                                            NativeConnection.sendRequestWaitScoutList();
                                            this.mode2 = 6;
                                        } else {
                                            this.mode2 = 0;
                                        }

                                        this.selectedUser = null;
                                        this.selectedIndex = -1;
                                        this.dialog.loadResources();
                                        this.mode = 0;
                                        this.currentPage = 1;
                                        this.maxRows = 1;
                                        this.count = 0;
                                        NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
                                    } else if (partName.equals("page_advance_hit")) {
                                        ISFramework.moveToPart(index);
                                        // Moving forward from the last page wraps back to page 1,
                                        // and the row count is recomputed from the start of the
                                        // list.
                                        if (this.currentPage == this.maxRows) {
                                            this.currentPage = 1;
                                            this.count = Math.min(20, this.members.size());
                                        } else {
                                            // The count is taken before the page number is bumped,
                                            // so members.size() - currentPage * 20 is what remains
                                            // after the current page. With 45 members, going from
                                            // page 2 to page 3 gives min(20, 45 - 40) = 5.
                                            this.count = Math.min(20, this.members.size() - this.currentPage * 20);
                                            ++this.currentPage;
                                        }
                                    } else if (partName.equals("page_goback_hit")) {
                                        ISFramework.moveToPart(index);
                                        if (this.currentPage == 1) {
                                            this.currentPage = this.maxRows;
                                            // Wrapping back to the last page leaves whatever
                                            // remains after the full pages before it. With 45
                                            // members and maxRows 3, that is 45 - 2 * 20 = 5.
                                            this.count = this.members.size() - (this.currentPage - 1) * 20;
                                        } else {
                                            --this.currentPage;
                                            this.count = 20;
                                        }
                                    }
                                }
                            }

                            this.scroll.handleTouchFull(this.members.size());
                            if (this.scroll.isChanged()) {
                                int row = this.scroll.getSelectedIndex();
                                int[] touchPos = this.scroll.getDownPosition();
                                int[] viewBounds = this.scroll.getViewBounds();
                                int scrollOffset = this.scroll.getScrollOffset();
                                // The vertical offset is measured from the far edge using
                                // getTargetWidth, so the touch Y is flipped into the renderer's
                                // axis before being made local.
                                int offsetY = GlTextRenderer.getTargetWidth() - viewBounds[1] - viewBounds[3];
                                // Convert the touch point into coordinates local to the touched row.
                                touchPos[0] -= viewBounds[0];
                                touchPos[1] -= offsetY;
                                // Adding the scroll offset and subtracting row * itemSize leaves a
                                // Y inside the touched row, which is the space the per-row hit
                                // parts in GUILD_UI_FILES[1] are tested in.
                                touchPos[1] += scrollOffset - this.scroll.getItemSize() * row;
                                if (this.canApply) {
                                    if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit0", touchPos[0], touchPos[1])) {
                                        // The scroll row is relative to the visible page, so the
                                        // page offset is added to index members. Row 3 on page 2
                                        // is members[23].
                                        this.selectedIndex = row + (this.currentPage - 1) * 20;
                                        this.selectedUser = (PlayerProfile)this.members.get(this.selectedIndex);
                                        // Extra flag 1 marks a user who has already been asked.
                                        // That row's apply button clears the selection and shows
                                        // no dialog, and the flag is set after a confirmed apply
                                        // in update().
                                        if (this.selectedUser.getExtraFlag() != 1) {
                                            this.dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("dialog_apply_to_user"), this.selectedUser.getDisplayName())));
                                            this.mode2 = 2;
                                        } else {
                                            this.selectedUser = null;
                                            this.selectedIndex = -1;
                                        }
                                    } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touchPos[0], touchPos[1])) {
                                        this.selectedIndex = row + (this.currentPage - 1) * 20;
                                        this.selectedUser = (PlayerProfile)this.members.get(this.selectedIndex);
                                        this.dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("confirmation_report_user"), this.selectedUser.getDisplayName())));
                                        this.mode2 = 5;
                                    } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit2", touchPos[0], touchPos[1])) {
                                        this.selectedIndex = row + (this.currentPage - 1) * 20;
                                        this.selectedUser = (PlayerProfile)this.members.get(this.selectedIndex);
                                        // The popup is stored in the outer menu's field. mode2 7
                                        // routes input and update to it until it reports finished,
                                        // and then it is dropped.
                                        popup = new ButtonBar(this.selectedUser.getCharaId());
                                        popup.open();
                                        this.mode2 = 7;
                                    }
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touchPos[0], touchPos[1])) {
                                    this.selectedIndex = row + (this.currentPage - 1) * 20;
                                    this.selectedUser = (PlayerProfile)this.members.get(this.selectedIndex);
                                    this.dialog.showInputs(ISFramework.splitStrings(String.format(ISFramework.getString("confirmation_report_user"), this.selectedUser.getDisplayName())));
                                    this.mode2 = 5;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit2", touchPos[0], touchPos[1])) {
                                    this.selectedIndex = row + (this.currentPage - 1) * 20;
                                    this.selectedUser = (PlayerProfile)this.members.get(this.selectedIndex);
                                    popup = new ButtonBar(this.selectedUser.getCharaId());
                                    popup.open();
                                    this.mode2 = 7;
                                }
                            }

                            return result;
                        }

                        return -1;
                    }
                } else {
                    if (this.dialog.isInteractive()) {
                        this.dialog.handleTouch();
                    }

                    return -1;
                }
            } else {
                return -1;
            }
        }

        int update(boolean visible) {
            // 99 is returned only when no branch below sets a result. Every handled state ends
            // with -1.
            int result = 99;
            String comment = "";
            if (this.mode2 == 1) {
                int searchState = NativeConnection.getStateSearchUserList();
                if (searchState == 2) {
                    this.loadSearchResults();
                    this.currentPage = 1;
                    if (this.members.size() == 0) {
                        this.maxRows = 1;
                        this.count = 0;
                    } else {
                        // Ceiling division into pages of 20 rows, so 20 results give one page and
                        // 21 give two; an empty result is handled above so that there is always at
                        // least page 1.
                        this.maxRows = (this.members.size() - 1) / 20 + 1;
                        this.count = Math.min(20, this.members.size());
                    }

                    // The search state is reset to 0 after the results are read, so the same
                    // completed search is not loaded again on the next frame.
                    NativeConnection.setStateSearchUserList(0);
                    this.mode2 = 0;
                    this.mode = 1;
                    NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 3);
                    result = -1;
                } else {
                    // Any state other than done (2) or failed (-1) means the request is still in
                    // flight, so this frame does nothing. On failure the panel returns to idle
                    // without changing the view.
                    if (searchState != -1) {
                        return -1;
                    }

                    this.mode2 = 0;
                }
            } else {
                String text;
                if (this.mode2 == 3) {
                    if (!TextInput.isFinished()) {
                        return -1;
                    }

                    // Empty input leaves the filter as it was. Short.valueOf throws on text that
                    // is not a number or is outside the short range.
                    if (!TextInput.getText().equals("")) {
                        // setMinLevel raises the maximum when needed to keep min <= max, so both
                        // labels are refreshed.
                        this.conditions.setMinLevel(Short.valueOf(TextInput.getText()));
                        text = Integer.toString(this.conditions.minLevel2);
                        this.nameLabel.setText(text);
                        text = Integer.toString(this.conditions.maxLevel2);
                        this.levelLabel.setText(text);
                    }

                    this.mode2 = 0;
                    result = -1;
                } else if (this.mode2 == 4) {
                    if (!TextInput.isFinished()) {
                        return -1;
                    }

                    if (!TextInput.getText().equals("")) {
                        // setMaxLevel lowers the minimum when needed to keep min <= max, so both
                        // labels are refreshed.
                        this.conditions.setMaxLevel(Short.valueOf(TextInput.getText()));
                        text = Integer.toString(this.conditions.minLevel2);
                        this.nameLabel.setText(text);
                        text = Integer.toString(this.conditions.maxLevel2);
                        this.levelLabel.setText(text);
                    }

                    this.mode2 = 0;
                    result = -1;
                } else if (this.mode2 == 6) {
                    int waitState = NativeConnection.getStateWaitScoutList();
                    if (waitState == 2) {
                        NativeConnection.setStateWaitScoutList(0);
                        this.candidates.clear();
                        byte[] uuidData = NativeConnection.getWaitScoutUuidList();
                        if (uuidData != null) {
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(uuidData);
                            DataInputStream dataStream = new DataInputStream(byteStream);

                            try {
                                // The list begins with a count followed by that many ints. If a
                                // read fails partway, the UUIDs already added are kept.
                                int total = NativeConnection.readInt(dataStream);

                                for(int i = 0; i < total; ++i) {
                                    int uuid = NativeConnection.readInt(dataStream);
                                    this.candidates.add(uuid);
                                }
                            } catch (Exception e) {
                                // Parse errors are shown as a toast only when the release mode is
                                // 1. Otherwise they are ignored.
                                if (ReportConfig.getReleaseMode() == 1) {
                                    ISFramework.showToast("STATE_CONNECT_WAIT_LIST " + e);
                                }
                            } finally {
                                try {
                                    dataStream.close();
                                } catch (IOException e) {
                                }

                                try {
                                    byteStream.close();
                                } catch (IOException e) {
                                }

                            }

                            // mode2 returns to 0 only when data came back. A null list leaves the
                            // panel in state 6, so the wait state is polled again.
                            this.mode2 = 0;
                            return -1;
                        }

                        return -1;
                    }

                    if (waitState != -1) {
                        return -1;
                    }

                    this.mode2 = 0;
                } else {
                    if (this.mode2 == 7) {
                        if (popup != null) {
                            popup.update();
                            if (popup.isFinished()) {
                                popup = null;
                                this.mode2 = 0;
                            }
                        }

                        return -1;
                    }

                    result = -1;
                }
            }

            if (this.mode2 == 2) {
                this.dialog.update();
                if (this.dialog.isConfirmed()) {
                    // Apply is sent only for selection 0 with a valid row. The row is flagged so
                    // the same user cannot be asked twice.
                    if (this.dialog.getSelection() == 0 && this.selectedUser != null && this.selectedIndex != -1) {
                        NativeConnection.sendGuildToUserApply(this.selectedUser.getCharaId());
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("scout_to_user"), this.selectedUser.getDisplayName()));
                        ((PlayerProfile)this.members.get(this.selectedIndex)).setExtraFlag((byte)1);
                    }

                    this.selectedUser = null;
                    this.selectedIndex = -1;
                    this.mode2 = 0;
                    this.dialog.reset();
                }
            } else if (this.mode2 == 5) {
                this.dialog.update();
                if (this.dialog.isConfirmed()) {
                    if (this.dialog.getSelection() == 0 && this.selectedUser != null) {
                        String[] comments = this.selectedUser.getComments();

                        // The user's comment lines are joined with no separator to form the report
                        // body.
                        for(int i = 0; i < comments.length; ++i) {
                            comment = comment + comments[i];
                        }

                        String body = String.format(ISFramework.getString("introduction_user_report_body"), FileSizeTable.getResourceIndex(), this.selectedUser.getCharaId(), comment);
                        NativeConnection.sendMail(0, ISFramework.getString("report_cat_chat"), (char)5, this.selectedUser.getCharaId(), 1, body);
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("report_user"), this.selectedUser.getDisplayName()));
                    }

                    this.selectedUser = null;
                    this.selectedIndex = -1;
                    this.mode2 = 0;
                    this.dialog.reset();
                }
            }

            if (this.mode != 1) {
                return result;
            } else {
                // Applying stops once the applicant list reaches guildMemberMax. Nothing shown
                // here sets canApply back to true.
                if (GuildInfo.getInstance().getMemberList().getApplicantList().size() == guildMemberMax) {
                    this.canApply = false;
                }

                // The scroll is given the row count for the current page only, not the full member
                // list.
                this.scroll.onItemCountChanged(this.count);
                return result;
            }
        }

        boolean isIdle() {
            return this.mode2 == 0;
        }

        boolean allSlotsIdle() {
            boolean idle = true;

            // Only the first slotCount dropdowns are checked. With the default of 3, that matches
            // the three dropdowns handled in handleInput.
            for(int i = 0; i < this.slotCount; ++i) {
                if (this.dropdowns[i].isOpen()) {
                    idle = false;
                }
            }

            return idle;
        }
    }
}
