package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.input.TextInput;
import app.skill.GuildProfile;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import java.util.Vector;

// Guild menu screen with its guild search and guild list panels.
public class GuildMenu extends Screen {
    private int mode = 0;
    private TextLayout[] labels;
    private PopupDialog dialog;
    private ButtonBar popup;
    private int maxItems = 100;
    private int count;
    private int pageIndex = 1;
    private int scrollOffset;
    private int lastIndex;
    private int selectedIndex;
    private int tabIndex;
    private boolean dirty;
    private boolean busy;
    private boolean[][] checkStates;
    private ScrollPanel scroll;
    private TextLayout[] buttons;
    public static final String[] GUILD_UI_FILES = { "/ui/guild_introduction.dat",
            "/ui/guild_list.dat",
            "/ui/guild_submenu_list.dat",
            "/ui/guild_submenu.dat",
            "/ui/guild_searchappend_scroll.dat" };
    public static final String[] partsFiles = { "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat" };
    private GuildProfileMenu applyPanel;
    private ProfileTab applyPanel2;
    private GuildListPanel recruitButtons;
    private GuildProfilePanel confirmMenu;
    private GuildMemberPanel searchPanel;
    private ApplicantList applyListScreen;
    private ScoutListView applyGuildMenu;
    private ScoutListPanel cancelPanel;
    private ApplyListPanel applyListPanel;
    private ColorPolygon background;

    public abstract class BaseSection {
    }

    // Guild search and guild list panel.
    public class GuildListPanel extends BaseSection {
        private int displayMode;
        private TextLayout[] listLabels;
        private TextLayout[] buttons;
        private TextLayout[] footerButtons;
        private TextLayout headerLabel;
        private TextLayout pageCountLabel;
        ScrollPanel scroll;
        private TextLayout countLabel;
        private TextLayout maxLevelValue;
        private TextLayout keywordField;
        private TextLayout infoLabel;
        private int dropdownCount;
        private int visibleCount;
        private int mode;
        private PulldownMenu[] dropdowns;
        private Vector guildEntries;
        private GuildProfile selectedGuild;
        private int selectedRow;
        private SearchFilter filter;
        private final String[] hideLabelKeys = new String[] {
                ISFramework.getString("profile_guild_level_hide"),
                ISFramework.getString("profile_guild_id_hide"),
                ISFramework.getString("profile_member_num_hide"),
                ISFramework.getString("play_time_item_hide"),
                ISFramework.getString("play_policy_item_hide"),
                ISFramework.getString("play_policy_comment_hide") };
        private PopupDialog dialog;
        private boolean loaded;
        private int currentPage;
        private int lastPage;
        private boolean canClaim;
        private ColorPolygon headerBox;
        private ColorPolygon commentBox;
        private ColorPolygon matchBox;
        private ColorPolygon emptyBox;
        private Vector appendList;
        private int lastSearchTime;

        public class SearchFilter {
            public byte minLevel;
            public byte maxLevel;
            public short minLevel2;
            public short maxLevel2;
            public String keyword;
            public int flags;
            public byte kind;

            public void setFlags(int flags) {
                this.flags = flags;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            public void setKind(byte kind) {
                this.kind = (byte) kind;
            }

            /**
             * Lowering the maximum below the current minimum pulls the minimum down with it, so
             * minLevel2 <= maxLevel2 holds after either setter; for example min 50 then max 30
             * leaves both at 30.
             */
            public void setMaxLevel(short maxLevel) {
                this.maxLevel2 = maxLevel;
                if (maxLevel < this.minLevel2) {
                    this.minLevel2 = maxLevel;
                }
            }

            /**
             * Raising the minimum above the current maximum pushes the maximum up with it, keeping
             * the same minLevel2 <= maxLevel2 rule as setMaxLevel.
             */
            public void setMinLevel(short minLevel) {
                this.minLevel2 = minLevel;
                if (this.maxLevel2 < minLevel) {
                    this.maxLevel2 = minLevel;
                }
            }

            public void setPlayPolicy(byte maxLevel) {
                this.maxLevel = (byte) maxLevel;
            }

            public void setPlayTime(byte minLevel) {
                this.minLevel = (byte) minLevel;
            }

            /**
             * -1 in minLevel and maxLevel is the value the dropdowns produce for their "all"
             * entry, and 1 to 100 is the full level range, so a reset filter matches every guild.
             */
            public void reset() {
                this.minLevel = -1;
                this.maxLevel = -1;
                this.minLevel2 = (short) 1;
                this.maxLevel2 = (short) 100;
                this.keyword = "";
                this.flags = 0;
                this.kind = 0;
            }

            SearchFilter() {
                this.reset();
            }
        }

        private void initLayout() {
            this.dropdownCount = 3;
            this.scroll = new ScrollPanel();
            this.guildEntries = new Vector<>();
            this.appendList = new Vector<>();
            final String pageFile = GUILD_UI_FILES[0];
            // Part positions are read from whichever frame is current, so each gotoFrame must come
            // before the getPartsPosition calls that depend on it.
            NativeUImanager.gotoFrame(pageFile, 6);
            final int[] searchPanePos = NativeUImanager.getPartsPosition(pageFile, "serch_scroll_hit");
            // The layout position is in design units; scaling it to screen pixels here lets the
            // filter panel be placed directly over the search scroll area on any screen size.
            searchPanePos[0] = (int) (searchPanePos[0] * GlTextRenderer.getScreenInfo().getScaleX());
            searchPanePos[1] = (int) (searchPanePos[1] * GlTextRenderer.getScreenInfo().getScaleY());

            final String filterFile = GUILD_UI_FILES[4];
            NativeUImanager.gotoFrame(filterFile, 1);
            NativeUImanager.setPosition(filterFile, searchPanePos[0], searchPanePos[1]);
            // The order of these eight positions must match the eight label keys passed to
            // fromArrays below, since the two arrays are paired by index.
            final int[][] filterLabelPos = {
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center0"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center1"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center2"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center3"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center4"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center5"),
                    NativeUImanager.getPartsPosition(filterFile, "select_title_center6"),
                    NativeUImanager.getPartsPosition(filterFile, "match_case_center0") };
            this.footerButtons = TextLayout.fromArrays(new String[] {
                            ISFramework.getString("search_guild_append_guild_name"),
                            ISFramework.getString("search_guild_append_guild_id"),
                            ISFramework.getString("play_time"),
                            ISFramework.getString("play_policy"),
                            ISFramework.getString("serch_guild_min_lv"),
                            ISFramework.getString("serch_guild_max_lv"),
                            ISFramework.getString("search_guild_append_guild_publish"),
                            ISFramework.getString("search_guild_append_matchcase_partial") },
                    filterLabelPos, new int[] { 2, 2, 2, 2, 2, 2, 2, 2 });
            this.countLabel = new TextLayout(NativeUImanager.getPartsPosition(filterFile, "select_value_center4"), 2);
            this.maxLevelValue = new TextLayout(NativeUImanager.getPartsPosition(filterFile, "select_value_center5"), 2);
            this.keywordField = new TextLayout(NativeUImanager.getPartsPosition(filterFile, "select_value_center0"), 2);
            this.infoLabel = new TextLayout(NativeUImanager.getPartsPosition(filterFile, "select_value_center1"), 2);

            NativeUImanager.gotoFrame(pageFile, 6);
            final int[][] actionLabelPos = {
                    NativeUImanager.getPartsPosition(pageFile, "back_button_center"),
                    NativeUImanager.getPartsPosition(pageFile, "enter_button_center") };
            this.buttons = TextLayout.fromArrays(new String[] {
                            ISFramework.getString("guild_introduction_back"),
                            ISFramework.getString("guild_introduction_search") },
                    actionLabelPos,
                    new int[] { 2, 2 });

            final String listFile = GUILD_UI_FILES[1];
            NativeUImanager.gotoFrame(listFile, 6);
            this.listLabels = new TextLayout[9];
            this.listLabels[0] = new TextLayout(ISFramework.getString("profile_guild_name"),
                    NativeUImanager.getPartsPosition(listFile, "title_draw_str0"));
            this.listLabels[1] = new TextLayout(ISFramework.getString("play_time_item"),
                    NativeUImanager.getPartsPosition(listFile, "title_draw_str2"));
            this.listLabels[2] = new TextLayout(ISFramework.getString("play_policy_item"),
                    NativeUImanager.getPartsPosition(listFile, "select_draw_str2"));
            this.listLabels[3] = new TextLayout(ISFramework.getString("profile_guild_level"),
                    NativeUImanager.getPartsPosition(listFile, "select_draw_str0"));
            this.listLabels[4] = new TextLayout(ISFramework.getString("profile_member_num"),
                    NativeUImanager.getPartsPosition(listFile, "select_draw_str1"));
            this.listLabels[8] = new TextLayout(ISFramework.getString("profile_guild_id"),
                    NativeUImanager.getPartsPosition(listFile, "title_draw_str1"));
            // The comment label spans three line boxes, so a guild comment of up to three lines
            // can be drawn into them.
            final int[][] listRichPos = {
                    NativeUImanager.getPartsPosition(listFile, "comment_str0"),
                    NativeUImanager.getPartsPosition(listFile, "comment_str1"),
                    NativeUImanager.getPartsPosition(listFile, "comment_str2") };
            this.listLabels[5] = new TextLayout();
            this.listLabels[5].setBoxes(listRichPos);
            this.listLabels[6] = new TextLayout(ISFramework.getString("introduction_apply"),
                    NativeUImanager.getPartsPosition(listFile, "profile_list_button_center0"));
            this.listLabels[6].setMode(2);
            this.listLabels[7] = new TextLayout(ISFramework.getString("guild_introduction_report"),
                    NativeUImanager.getPartsPosition(listFile, "profile_list_button_center1"));
            this.listLabels[7].setMode(2);

            // The page counter sits on a different frame of the same file, so the frame is
            // switched before its position is read.
            NativeUImanager.gotoFrame(pageFile, 3);
            this.pageCountLabel = new TextLayout(ISFramework.getString("page_count"),
                    NativeUImanager.getPartsPosition(pageFile, "nowpage_str"));

            this.scroll.setParts(pageFile,
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_bar",
                    "serch_scroll_bar_holder",
                    "serch_scroll_bar_holder_hit");
            this.scroll.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            this.dialog = new PopupDialog();
            this.dialog.setAnimated(true);
            this.selectedGuild = null;
            this.selectedRow = -1;
            this.filter = new SearchFilter();

            this.dropdowns = new PulldownMenu[this.dropdownCount];
            // One extra slot is reserved because index 0 is the "all" entry; setPlayTime and
            // setPlayPolicy later subtract 1, so "all" becomes -1 and the first real entry becomes
            // 0.
            final String[] playTimeItems = new String[GuildProfile.PLAY_TIMES.length + 1];
            int sourceIndex = 0;
            playTimeItems[sourceIndex++] = ISFramework.getString("pulldown_all");
            for (String playTime : GuildProfile.PLAY_TIMES) {
                playTimeItems[sourceIndex++] = playTime;
            }
            this.dropdowns[0] = new PulldownMenu(playTimeItems);
            int[] filterPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown2");
            this.dropdowns[0].setPosition(filterPos[0], filterPos[1]);
            // Part positions come as {left, top, right, bottom}, so width and height are the
            // differences; for example {10, 20, 110, 50} gives a 100 by 30 box.
            this.dropdowns[0].setSize(filterPos[2] - filterPos[0], filterPos[3] - filterPos[1]);
            this.dropdowns[0].setScrollSpeed(2.0f);

            final String[] playPolicyItems = new String[GuildProfile.PLAY_POLICIES.length + 1];
            int policyIndex = 0;
            playPolicyItems[policyIndex++] = ISFramework.getString("pulldown_all");
            for (String playPolicy : GuildProfile.PLAY_POLICIES) {
                playPolicyItems[policyIndex++] = playPolicy;
            }
            this.dropdowns[1] = new PulldownMenu(playPolicyItems);
            filterPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown3");
            this.dropdowns[1].setPosition(filterPos[0], filterPos[1]);
            this.dropdowns[1].setSize(filterPos[2] - filterPos[0], filterPos[3] - filterPos[1]);
            this.dropdowns[1].setScrollSpeed(2.0f);

            // Unlike the other two dropdowns, the selected index of this one is passed to setKind
            // unchanged, so "all" stays 0 and the first real entry is 1.
            final String[] publishItems = new String[GuildProfile.SEARCH_PUBLISH_TEXTS.length + 1];
            int publishIndex = 0;
            publishItems[publishIndex++] = ISFramework.getString("pulldown_all");
            for (String publishText : GuildProfile.SEARCH_PUBLISH_TEXTS) {
                publishItems[publishIndex++] = publishText;
            }
            this.dropdowns[2] = new PulldownMenu(publishItems);
            filterPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown6");
            this.dropdowns[2].setPosition(filterPos[0], filterPos[1]);
            this.dropdowns[2].setSize(filterPos[2] - filterPos[0], filterPos[3] - filterPos[1]);
            this.dropdowns[2].setScrollSpeed(2.0f);
            this.dropdowns[2].setMode(1);

            // All three dropdowns take their font height from the first value field, so their text
            // matches the height of the value labels.
            final int[] filterValuePos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "select_value_center0");
            this.dropdowns[0].setFontHeight(filterValuePos[3] - filterValuePos[1]);
            this.dropdowns[1].setFontHeight(filterValuePos[3] - filterValuePos[1]);
            this.dropdowns[2].setFontHeight(filterValuePos[3] - filterValuePos[1]);

            final int[] headerPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown4");
            this.headerBox = new ColorPolygon(headerPos[0],
                    headerPos[1],
                    headerPos[2] - headerPos[0],
                    headerPos[3] - headerPos[1]);
            this.headerBox.setAllColors(-16777216);

            final int[] commentPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown5");
            this.commentBox = new ColorPolygon(commentPos[0],
                    commentPos[1],
                    commentPos[2] - commentPos[0],
                    commentPos[3] - commentPos[1]);
            this.commentBox.setAllColors(-16777216);

            final int[] matchPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown0");
            this.matchBox = new ColorPolygon(matchPos[0],
                    matchPos[1],
                    matchPos[2] - matchPos[0],
                    matchPos[3] - matchPos[1]);
            this.matchBox.setAllColors(-16777216);

            final int[] emptyPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[4], "pulldown1");
            this.emptyBox = new ColorPolygon(emptyPos[0],
                    emptyPos[1],
                    emptyPos[2] - emptyPos[0],
                    emptyPos[3] - emptyPos[1]);
            this.emptyBox.setAllColors(-16777216);
        }

        // Escapes LIKE wildcards; unless exact matching is on, the keyword is wrapped in % for a partial match.
        private String escapeLikePattern(String keyword) {
            // An empty keyword becomes a single "%", which matches any name in both partial and
            // exact mode.
            if (keyword.length() == 0) {
                return "%";
            }

            // Backslash-escaping % and _ makes them match literally; for example "a_b" in partial
            // mode becomes "%a\_b%".
            keyword = keyword.replace("%", "\\%").replace("_", "\\_");
            return !this.loaded ? "%" + keyword + "%" : keyword;
        }

        /**
         * Handles a touch on the plain guild search panel and returns the result code; 0 means the
         * back button was pressed.
         */
        private int handleSearchTouch(final int button, int result) {
            // An open dropdown takes the touch before anything else, so a tap on its list is never
            // also read as a tap on a button underneath it.
            if (button == 0) {
                if (this.dropdowns[0].isOpen()) {
                    if (this.dropdowns[0].handleTouch(0)) {
                        this.filter.setPlayTime((byte) (this.dropdowns[0].getSelectedIndex() - 1));
                    }

                    return result;
                }

                if (this.dropdowns[1].isOpen()) {
                    if (this.dropdowns[1].handleTouch(0)) {
                        this.filter.setPlayPolicy((byte) (this.dropdowns[1].getSelectedIndex() - 1));
                    }

                    return result;
                }

                if (this.dropdowns[0].handleTouch(0)) {
                    this.filter.setPlayTime((byte) (this.dropdowns[0].getSelectedIndex() - 1));
                    return result;
                }

                if (this.dropdowns[1].handleTouch(0)) {
                    this.filter.setPlayPolicy((byte) (this.dropdowns[1].getSelectedIndex() - 1));
                    return result;
                }
            }

            int count = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
            // touchNames holds pairs of part name and action, so the loop steps by 2 and reads the
            // action at i + 1.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String action = NativeUImanager.touchNames[i + 1];
                if (action.equals("DOWN")) {
                    if (partName.equals("back_button_hit")) {
                        ISFramework.moveToPart(i);
                        result = 0;
                    } else if (partName.equals("serch_button_hit")) {
                        ISFramework.moveToPart(i);
                        // Casting a byte of -1 to char gives 65535, so the "all" choice for play
                        // time or policy reaches the request as 0xFFFF rather than -1.
                        NativeConnection.sendRequestSearchGuildList((char) this.filter.minLevel,
                                (char) this.filter.maxLevel,
                                this.filter.minLevel2,
                                this.filter.maxLevel2);
                        this.mode = 1;
                        this.scroll.reset();
                    } else if (partName.equals("pulldown2")) {
                        ISFramework.moveToPart(i);
                        this.mode = 3;
                        // Mode 3 and 4 select which level bound the text input edits; the input is
                        // limited to 3 characters, enough for the 1 to 100 range.
                        TextInput.show(Short.toString(this.filter.minLevel2), 0, 2, 3);
                    } else if (partName.equals("pulldown3")) {
                        ISFramework.moveToPart(i);
                        this.mode = 4;
                        TextInput.show(Short.toString(this.filter.maxLevel2), 0, 2, 3);
                    }
                }
            }

            return result;
        }

        /**
         * Handles a touch on the extended search panel with name, id, level, play time, policy and
         * publish filters; returns 0 when back is pressed.
         */
        private int handleAppendTouch(final int button, int result) {
            if (button == 0) {
                if (this.dropdowns[0].isOpen()) {
                    if (this.dropdowns[0].handleTouch(0)) {
                        this.filter.setPlayTime((byte) (this.dropdowns[0].getSelectedIndex() - 1));
                    }

                    return result;
                }

                if (this.dropdowns[1].isOpen()) {
                    if (this.dropdowns[1].handleTouch(0)) {
                        this.filter.setPlayPolicy((byte) (this.dropdowns[1].getSelectedIndex() - 1));
                    }

                    return result;
                }

                // Only one dropdown can take the touch per call, and the first open one found
                // wins, checked in the order play time, play policy, publish.
                if (this.dropdowns[2].isOpen()) {
                    if (this.dropdowns[2].handleTouch(0)) {
                        this.filter.setKind((byte) this.dropdowns[2].getSelectedIndex());
                    }

                    return result;
                }

                int count = NativeUImanager.updateTouchParts(GUILD_UI_FILES[4]);
                for (int i = 0; i < count; i += 2) {
                    final String partName = NativeUImanager.touchNames[i];
                    final String action = NativeUImanager.touchNames[i + 1];
                    // Each matched part returns at once, so at most one filter field reacts to a
                    // single touch.
                    if (action.equals("DOWN")) {
                        if (partName.equals("pulldown0")) {
                            ISFramework.moveToPart(i);
                            this.mode = 7;
                            TextInput.show(this.keywordField.getText(), 0, 1, 16);
                            return result;
                        }

                        if (partName.equals("pulldown1")) {
                            ISFramework.moveToPart(i);
                            this.mode = 8;
                            TextInput.show(this.infoLabel.getText(), 0, 2, 10);
                            return result;
                        }

                        if (partName.equals("pulldown4")) {
                            ISFramework.moveToPart(i);
                            this.mode = 3;
                            TextInput.show(Short.toString(this.filter.minLevel2), 0, 2, 3);
                            return result;
                        }

                        if (partName.equals("pulldown5")) {
                            ISFramework.moveToPart(i);
                            this.mode = 4;
                            TextInput.show(Short.toString(this.filter.maxLevel2), 0, 2, 3);
                            return result;
                        }

                        if (partName.equals("match_case_hit0")) {
                            ISFramework.moveToPart(i);
                            // The exact-match flag is flipped on every tap and the label updated
                            // to match, so the text shown always reflects how escapeLikePattern
                            // will build the pattern.
                            this.loaded = !this.loaded;
                            String label = this.loaded
                                    ? ISFramework.getString("search_guild_append_matchcase_exact")
                                    : ISFramework.getString("search_guild_append_matchcase_partial");
                            this.footerButtons[7].setText(label);
                            return result;
                        }

                        if (partName.equals("pulldown2")) {
                            this.dropdowns[0].handleTouch(0);
                            return result;
                        }

                        if (partName.equals("pulldown3")) {
                            this.dropdowns[1].handleTouch(0);
                            return result;
                        }

                        if (partName.equals("pulldown6")) {
                            this.dropdowns[2].handleTouch(0);
                            return result;
                        }
                    } else {
                        NativeUImanager.touchNames[i + 1].equals("UP");
                    }
                }
            }

            // The shared back and enter buttons are checked after the filter parts, and also when
            // the first block was skipped because button was not 0.
            int count = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String action = NativeUImanager.touchNames[i + 1];
                if (action.equals("DOWN")) {
                    if (partName.equals("back_button_hit")) {
                        ISFramework.moveToPart(i);
                        return 0;
                    } else if (partName.equals("enter_button_hit")) {
                        ISFramework.moveToPart(i);
                        int now = FrameTimer.getTotalElapsedMs();
                        // Searches sent less than 5 seconds apart are refused with a warning.
                        if (now - this.lastSearchTime < 5000) {
                            this.dialog.showTextsWithLabel(new String[] {
                                    ISFramework.getString("search_guild_append_dos_warning")
                            }, ISFramework.getString("close"));
                            this.mode = 9;
                        } else {
                            this.lastSearchTime = FrameTimer.getTotalElapsedMs();
                            // The keyword is escaped at send time, not when entered, so toggling
                            // exact matching after typing still takes effect.
                            final String keyword = this.escapeLikePattern(this.filter.keyword);
                            NativeConnection.sendRequestSearchGuildListAppend((char) this.filter.minLevel,
                                    (char) this.filter.maxLevel,
                                    this.filter.minLevel2,
                                    this.filter.maxLevel2,
                                    keyword,
                                    this.filter.flags,
                                    (char) this.filter.kind);
                            this.mode = 1;
                        }
                        return result;
                    }
                }
            }

            return result;
        }

        /**
         * displayMode 1 draws the result list and 0 the search form; GameConfig.listLayout picks
         * between two drawing variants of each. The dialog is drawn last so it appears above
         * either.
         */
        void update() {
            switch (this.displayMode) {

                case 1:
                    if (GameConfig.listLayout == 1) {
                        this.drawList2();
                    } else {
                        this.drawList();
                    }
                    break;

                case 0:
                    if (GameConfig.listLayout == 1) {
                        this.updateColors();
                    } else {
                        this.refreshButtons();
                    }
                    break;

            }

            if (this.dialog.isShowing()) {
                this.dialog.drawWithInput();
            }

        }

        /**
         * Draws the visible rows of the current page of search results, then the page counter.
         */
        void drawList() {
            final TextLayout[] buttonLabels = this.buttons;
            for (final TextLayout buttonLabel : buttonLabels) {
                buttonLabel.draw();
            }

            this.headerLabel.draw();

            // Each page holds 20 guilds.
            final int pageStart = (this.currentPage - 1) * 20;
            final int[] scrollBounds = this.scroll.getViewBounds();
            final int rowSize = this.scroll.getItemSize();
            final int scrollOffset = this.scroll.getScrollOffset();

            int rowIndex = this.scroll.getScrollIndex();
            // At most two rows are drawn per frame, from the first visible row, and never beyond
            // visibleCount; guildEntries must hold at least pageStart + visibleCount entries.
            final int rowEnd = Math.min(rowIndex + 2, this.visibleCount);

            GlTextRenderer.setupViewportRect(scrollBounds);
            // Rows are positioned in screen pixels for the layout file but in design units for the
            // text, so the same row offset is computed both scaled and unscaled.
            final float rowHeight = rowSize * GlTextRenderer.getScreenInfo().getScaleY();
            final float offsetY = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();

            for (; rowIndex < rowEnd; rowIndex++) {
                final GuildProfile guild = (GuildProfile) this.guildEntries.get(pageStart + rowIndex);
                // The one list-row layout is moved and drawn once per row, so it is reused for
                // every guild rather than held per row.
                NativeUImanager.setPosition(GUILD_UI_FILES[1],
                        (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()),
                        (int) (rowIndex * rowHeight - offsetY));
                NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
                // For example with a row size of 120 and a scroll offset of 30, row 1 is drawn at
                // 120 - 30 = 90.
                final int rowY = rowSize * rowIndex - scrollOffset;
                this.listLabels[0].drawTextAt(
                        String.format(this.listLabels[0].getText(), guild.getComment()),
                        0,
                        rowY);
                this.listLabels[4].drawTextAt(
                        String.format(this.listLabels[4].getText(),
                                Short.valueOf(guild.getFlags()),
                                Integer.valueOf(GuildMenu.getGuildMemberMax(GuildMenu.this))),
                        0,
                        rowY);
                this.listLabels[1].drawTextAt(
                        String.format(this.listLabels[1].getText(), guild.getPlayTimeText()),
                        0,
                        rowY);
                this.listLabels[2].drawTextAt(
                        String.format(this.listLabels[2].getText(), guild.getPlayPolicyText()),
                        0,
                        rowY);
                this.listLabels[3].drawTextAt(
                        String.format(this.listLabels[3].getText(), Integer.valueOf(guild.getRank())),
                        0,
                        rowY);

                if (GameConfig.showGuildId == 1) {
                    this.listLabels[8].drawTextAt(
                            String.format(this.listLabels[8].getText(), Integer.valueOf(guild.getGuildId())),
                            0,
                            rowY);
                }

                // An empty first profile line means no comment was set, and the default comment
                // text is drawn instead.
                if (guild.getProfileLines()[0].equals("")) {
                    this.listLabels[5].drawTextAt(ISFramework.getString("profile_default_comment"), 0, rowY);
                } else {
                    this.listLabels[5].drawLines(guild.getProfileLines(), 0, rowY);
                }

                // When applying is not possible the apply label is drawn in the same colour as an
                // already-claimed guild; otherwise it turns white again, since setColour persists
                // across rows.
                if (!this.canClaim) {
                    this.listLabels[6].setColour(-6515564);
                    this.listLabels[6].drawOffset(0, rowY);
                } else if (guild.getSendFlag() == 1) {
                    this.listLabels[6].setColour(-6515564);
                    this.listLabels[6].drawTextAt(ISFramework.getString("claimed"), 0, rowY);
                } else {
                    this.listLabels[6].setColour(-1);
                    this.listLabels[6].drawOffset(0, rowY);
                }

                this.listLabels[7].drawOffset(0, rowY);
            }

            // The row layout is moved back to the origin so later draws of the same file are not
            // left at the last row's offset.
            NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            this.pageCountLabel.drawText(String.format(this.pageCountLabel.getText(), Integer.valueOf(this.currentPage), Integer.valueOf(this.lastPage)));
        }

    }
}
