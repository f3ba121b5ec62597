package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.GuildInfo;
import app.skill.GuildProfile;
import app.skill.PlayerProfile;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextLayout;
import app.config2.FileSizeTable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GuildMenu extends BaseView {
	public static final String GUILD_INTRODUCTION = "/ui/guild_introduction.dat";
	public static final String GUILD_PROFILE = "/ui/guild_list.dat";
	public static final String GUILD_LIST = "/ui/guild_submenu_list.dat";
	public static final String GUILD_APPLY = "/ui/guild_submenu.dat";
	public static final String GUILD_SCROLL = "/ui/guild_searchappend_scroll.dat";
	public static final String GUILD_UI_FILES[] = { GUILD_INTRODUCTION,
			GUILD_PROFILE, GUILD_LIST, GUILD_APPLY, GUILD_SCROLL };
	private int state;
	private boolean waiting;
	private int nextState;
	private boolean closing;
	private GuildSubMenu subMenu;
	private int selectedIndex = 0;
	private int stage = 1;
	private int count;
	private int lastIndex;

	private GuildProfileMenu applyPanel;
	private GuildSearchPanel applyPanel2;
	private ArticleMenu recruitButtons;
	private GuildListSection listSection;
	private GuildMemberPanel memberPanel;
	private GuildSubmenuSection submenuSection;
	private GuildSubmenuListSection submenuListSection;
	private GuildScrollSection scrollSection;
	private GuildIntroductionSection introductionSection;
	private boolean[][] flags;
	private int cursorIndex;
	private TextLayout titleLabels[];
	private SkillData scrollList;
	private TextLayout buttonLabels[];
	private MessageDialog dialog;
	private ColorPolygon background;

	public abstract class BaseSection {
	}

	public class GuildMemberPanel extends BaseSection {
		private static final String PARTS_TITLE_CENTER0 = "select_title_center0";
		private static final String PARTS_TITLE_CENTER1 = "select_title_center1";
		private static final String PARTS_TITLE_CENTER2 = "select_title_center2";
		private static final String PARTS_TITLE_CENTER3 = "select_title_center3";
		private static final String PARTS_TITLE_CENTER4 = "select_title_center4";
		private static final String PARTS_PULLDOWN0 = "pulldown0";
		private static final String PARTS_PULLDOWN1 = "pulldown1";
		private static final String PARTS_PULLDOWN2 = "pulldown2";
		private static final String PARTS_PULLDOWN3 = "pulldown3";
		private static final String PARTS_PULLDOWN4 = "pulldown4";
		private static final String PARTS_VALUE_CENTER0 = "select_value_center0";
		private static final String PARTS_VALUE_CENTER3 = "select_value_center3";
		private static final String PARTS_VALUE_CENTER4 = "select_value_center4";
		private static final String PARTS_BACK_BUTTON_CENTER = "back_button_center";
		private static final String PARTS_SERCH_BUTTON_CENTER = "serch_button_center";
		private static final String PARTS_ENTER_BUTTON_CENTER = "enter_button_center";
		private static final String PARTS_NOWPAGE_STR = "nowpage_str";
		private static final String PARTS_PROFILE_DRAW_STR0 = "title_draw_str0";
		private static final String PARTS_PROFILE_DRAW_STR1 = "title_draw_str1";
		private static final String PARTS_PROFILE_DRAW_STR2 = "title_draw_str2";
		private static final String PARTS_SELECT_DRAW_STR0 = "select_draw_str0";
		private static final String PARTS_SELECT_DRAW_STR1 = "select_draw_str1";
		private static final String PARTS_SELECT_DRAW_STR2 = "select_draw_str2";
		private static final String PARTS_COMMENT_STR0 = "comment_str0";
		private static final String PARTS_COMMENT_STR1 = "comment_str1";
		private static final String PARTS_COMMENT_STR2 = "comment_str2";
		private static final String PARTS_SEARCH_SCROLL_HIT = "serch_scroll_hit";
		private static final String PARTS_SEARCH_SCROLL_BAR = "serch_scroll_bar";
		private static final String PARTS_SEARCH_SCROLL_BAR_HOLDER = "serch_scroll_bar_holder";
		private static final String PARTS_SEARCH_SCROLL_BAR_HOLDER_HIT = "serch_scroll_bar_holder_hit";
		private int mode;
		private int mode2;
		private int count;
		private int currentPage;
		private int maxRows;
		private boolean canApply;
		private int slotCount = 3;

		SkillData scroll = new SkillData();
		private Vector members = new Vector();
		private Vector candidates = new Vector();

		private TextLayout searchLabels[];
		private TextLayout nameLabel, levelLabel, backLabels[];
		private TextLayout cellButtons[];
		private TextLayout okLabel;
		private TextLayout cancelLabel;

		private MessageDialog cursor;

		private PlayerProfile selectedUser;
		private int selectedIndex;
		private MemberFilter conditions;
		private Dropdown dropdowns[];
		private ColorPolygon cursorA;
		private ColorPolygon commentBox;

		public class MemberFilter {
			public byte minLevel;
			public byte maxLevel;
			public short minLevel2;
			public short maxLevel2;
			public short defaultValue;

			MemberFilter() {
				reset();
			}

			public void reset() {
				// -1 in the byte codes and default value means no restriction chosen.
				minLevel = -1;
				maxLevel = -1;
				minLevel2 = 1;
				// The maximum level defaults to the environment's level cap, so an unfiltered
				// search covers every level.
				maxLevel2 = (short) (NativeConnection.getEnviromentValue(FileSizeTable.EnvKey.ENV_LEVELCAP.ordinal()));
				defaultValue = -1;
			}

			/**
			 * Lowering the maximum below the minimum pulls the minimum down with it, so minLevel2
			 * never exceeds maxLevel2.
			 */
			public void setMaxLevel(short level2) {
				maxLevel2 = level2;
				if (maxLevel2 < minLevel2)
					minLevel2 = maxLevel2;
			}

			/**
			 * Raising the minimum above the maximum pushes the maximum up to match, keeping the
			 * range non-empty.
			 */
			public void setMinLevel(short level2) {
				minLevel2 = level2;
				if (maxLevel2 < minLevel2)
					maxLevel2 = level2;
			}

			public void setMaxLevelCode(byte level) {
				maxLevel = level;
			}

			public void setMinLevelCode(byte level) {
				minLevel = level;
			}
		}

		public GuildMemberPanel() {
			NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
			int titlePartsTemp[][] = new int[][] {
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_TITLE_CENTER0),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_TITLE_CENTER1),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_TITLE_CENTER2),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_TITLE_CENTER3),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_TITLE_CENTER4),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[0], PARTS_SERCH_BUTTON_CENTER) };
			searchLabels = TextLayout.fromArrays(
					new String[] { ISFramework.getString("play_time"),
							ISFramework.getString("play_policy"),
							ISFramework.getString("player_job"),
							ISFramework.getString("serch_min_lv"),
							ISFramework.getString("serch_max_lv"),
							ISFramework.getString("guild_introduction_search") },
					titlePartsTemp, new int[] { 0x00000002, 0x00000002,
							0x00000002, 0x00000002, 0x00000002, 0x00000002 });
			nameLabel = new TextLayout(NativeUImanager.getPartsPosition(
					GUILD_UI_FILES[0], PARTS_VALUE_CENTER3), 0x00000002);
			levelLabel = new TextLayout(NativeUImanager.getPartsPosition(
					GUILD_UI_FILES[0], PARTS_VALUE_CENTER4), 0x00000002);

			NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
			int backPartsTemp[][] = new int[][] { NativeUImanager
					.getPartsPosition(GUILD_UI_FILES[0], PARTS_BACK_BUTTON_CENTER) };
			backLabels = TextLayout.fromArrays(
					new String[] { ISFramework
							.getString("guild_introduction_back") }, backPartsTemp,
					new int[] { 0x00000002 });
			// The profile list frame depends on charaProfileMode, and only mode 1 builds the tenth
			// button, so cellButtons[9] stays null otherwise and is only drawn in that mode.
			if (GameConfig.charaProfileMode == 1)
				NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 4);
			else
				NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 6);
			cellButtons = new TextLayout[10];
			cellButtons[0] = new TextLayout(ISFramework.getString("profile_player_name"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_PROFILE_DRAW_STR0));
			cellButtons[1] = new TextLayout(ISFramework.getString("profile_gender"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_SELECT_DRAW_STR0));
			cellButtons[2] = new TextLayout(ISFramework.getString("profile_player_level"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_PROFILE_DRAW_STR1));
			cellButtons[3] = new TextLayout(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_SELECT_DRAW_STR1));
			cellButtons[4] = new TextLayout(ISFramework.getString("play_time_item"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_PROFILE_DRAW_STR2));
			cellButtons[5] = new TextLayout(ISFramework.getString("play_policy_item"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_SELECT_DRAW_STR2));
			int commentPartsTemp[][] = new int[][] {
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[1], PARTS_COMMENT_STR0),
					NativeUImanager
							.getPartsPosition(GUILD_UI_FILES[1], PARTS_COMMENT_STR1),
					NativeUImanager.getPartsPosition(GUILD_UI_FILES[1],
							PARTS_COMMENT_STR2) };
			cellButtons[6] = new TextLayout();
			cellButtons[6].setBoxes(commentPartsTemp);
			cellButtons[7] = new TextLayout(ISFramework.getString("introduction_apply"), NativeUImanager.getPartsPosition(GUILD_UI_FILES[1],
					"profile_list_button_center0"));
			cellButtons[7].setMode(0x00000002);
			cellButtons[8] = new TextLayout(ISFramework.getString("guild_introduction_report"), NativeUImanager.getPartsPosition(
					GUILD_UI_FILES[1], "profile_list_button_center1"));
			cellButtons[8].setMode(0x00000002);
			if (GameConfig.charaProfileMode == 1) {
				cellButtons[9] = new TextLayout(ISFramework.getString("chara_profile"), NativeUImanager.getPartsPosition(
						GUILD_UI_FILES[1], "profile_list_button_center2"),
						0x00000002, -1);
			}

			// Frame 3 holds the scroll parts; the constructor then returns to frame 4 before
			// reading the pulldown positions.
			NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 3);
			scroll.setupParts(GUILD_UI_FILES[0], PARTS_SEARCH_SCROLL_HIT,
					PARTS_SEARCH_SCROLL_HIT, PARTS_SEARCH_SCROLL_HIT,
					PARTS_SEARCH_SCROLL_BAR, PARTS_SEARCH_SCROLL_BAR_HOLDER,
					PARTS_SEARCH_SCROLL_BAR_HOLDER_HIT);
			scroll.setTouchMode(1, SkillData.ScrollEvent.TOUCH_UP);

			okLabel = new TextLayout(
					ISFramework.getString("guild_introduction_search"),
					NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
							PARTS_ENTER_BUTTON_CENTER), 0x00000002);
			cancelLabel = new TextLayout(ISFramework.getString("page_count"),
					NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
							PARTS_NOWPAGE_STR));

			cursor = new MessageDialog();
			cursor.setAnimated(true);
			selectedUser = null;
			selectedIndex = 0xFFFFFFFF;
			conditions = new MemberFilter();
			NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
			dropdowns = new Dropdown[slotCount];
			String src[] = GuildProfile.PLAY_TIMES;
			// Each pulldown gets one extra leading slot for the "all" choice, so item i of the
			// source list appears at index i + 1.
			String strings[] = new String[src.length + 1];
			strings[0] = ISFramework.getString("pulldown_all");
			int j = 1;
			for (int i = 0; i < src.length; i++)
				strings[j++] = src[i];
			int temp[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN0);
			// In this mode the pulldowns are widened by 30%, centred on their parts
			int extraWidth = 0;
			// extraWidth is the 30% growth; for a part 100 wide it is 30, and shifting left by 15
			// keeps the widened box centred.
			if (ReportConfig.getTestMode() == 1)
				extraWidth = (int) (1.3F * (temp[2] - temp[0]))
						- (temp[2] - temp[0]);
			dropdowns[0] = new Dropdown(strings);
			dropdowns[0].setPosition(temp[0] - extraWidth / 2,
					temp[1]);
			dropdowns[0].setSize(temp[2] - temp[0] + extraWidth, temp[3] - temp[1]);
			dropdowns[0].setScrollSpeed(2F);
			src = GuildProfile.PLAY_POLICIES;
			strings = new String[src.length + 1];
			strings[0] = ISFramework.getString("pulldown_all");
			j = 1;
			for (int i = 0; i < src.length; i++)
				strings[j++] = src[i];
			dropdowns[1] = new Dropdown(strings);
			temp = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN1);
			dropdowns[1].setPosition(temp[0] - extraWidth / 2, temp[1]);
			dropdowns[1].setSize(temp[2]
					- temp[0] + extraWidth, temp[3] - temp[1]);
			dropdowns[1].setScrollSpeed(2F);
			src = FileSizeTable.jobKeys;
			strings = new String[src.length + 1];
			strings[0] = ISFramework.getString("pulldown_all");
			j = 1;
			for (int i = 0; i < src.length; i++)
				strings[j++] = src[i];
			dropdowns[2] = new Dropdown(strings);
			temp = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN2);
			dropdowns[2].setPosition(temp[0] - extraWidth / 2, temp[1]);
			dropdowns[2].setSize(temp[2]
					- temp[0] + extraWidth, temp[3] - temp[1]);
			dropdowns[2].setScrollSpeed(2F);
			int temp2[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_VALUE_CENTER0);
			int fontHeight = temp2[3] - temp2[1];
			dropdowns[0].setFontHeight(fontHeight);
			dropdowns[1].setFontHeight(fontHeight);
			dropdowns[2].setFontHeight(fontHeight);
			temp = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_PULLDOWN3);
			cursorA = new ColorPolygon(temp[0] - extraWidth / 2, temp[1],
					temp[2] - temp[0] + extraWidth, temp[3] - temp[1]);
			cursorA.setAllColors(0xFF000000);
			temp = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_PULLDOWN4);
			commentBox = new ColorPolygon(temp[0] - extraWidth / 2, temp[1],
					temp[2] - temp[0] + extraWidth, temp[3] - temp[1]);
			commentBox.setAllColors(0xFF000000);
		}

		void update() {
			GlTextRenderer.setTextColor(-1);
			switch (mode) {
			default:
				break;

			case 0:
				cursorA.draw();
				commentBox.draw();
				nameLabel.draw();
				levelLabel.draw();
				// While any pulldown is open the other labels are drawn dimmed.
				if (dropdowns[0].isOpen() || dropdowns[1].isOpen()
						|| dropdowns[2].isOpen()) {
					GlTextRenderer.setTextColor(-6515564);
					searchLabels[5].setColour(-6515564);
				} else {
					GlTextRenderer.setTextColor(-1);
					searchLabels[5].setColour(-1);
				}
				TextLayout backLabelArray[] = backLabels;
				int backIndex = 0;
				for (int backLength = backLabelArray.length; backIndex < backLength; backIndex++)
					backLabelArray[backIndex].drawAll();

				TextLayout searchLabelArray[] = searchLabels;
				int searchIndex = 0;
				for (int searchLength = searchLabelArray.length; searchIndex < searchLength; searchIndex++)
					searchLabelArray[searchIndex].draw();

				// Pulldowns draw last and in reverse order so an opened upper list lies over the
				// ones beneath it.
				dropdowns[2].draw();
				dropdowns[1].draw();
				dropdowns[0].draw();
				break;

			case 1:
				TextLayout labelArray[] = backLabels;
				int labelIndex = 0;
				for (int labelLength = labelArray.length; labelIndex < labelLength; labelIndex++)
					labelArray[labelIndex].draw();

				okLabel.draw();
				// Pages hold 20 results each; page 3 starts at member index 40, and rows are
				// indexed from there.
				int pageStart = (currentPage - 1) * 20;
				int viewRect[] = scroll.getViewRect();
				int rowHeight = scroll.getRowHeight();
				int scrollOffset = scroll.getScrollOffset();
				int firstRow = scroll.getFirstRow();
				// At most two rows, from the scroll's first visible row, are drawn per frame,
				// capped by count so the read from members stays within the results.
				int endRow = Math.min(firstRow + 2, count);
				GlTextRenderer.setupViewportRect(viewRect);
				float scaledRowHeight = (float) rowHeight
						* GlTextRenderer.getScreenInfo().getScaleY();
				float scaledOffset = (float) scrollOffset
						* GlTextRenderer.getScreenInfo().getScaleY();
				NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], PARTS_COMMENT_STR0);
				for (int row = firstRow; row < endRow; row++) {
					PlayerProfile playerProfile = (PlayerProfile) members
							.get(pageStart + row);
					// The shared row template is moved to each row's scaled y before drawing; the
					// reset to 0,0 after the loop keeps later draws of this file at their layout
					// positions.
					NativeUImanager.setPosition(
							GUILD_UI_FILES[1],
							(int) (0 * GlTextRenderer.getScreenInfo().getScaleX()),
							(int) ((float) row * scaledRowHeight - scaledOffset));
					NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
					// Text offsets use unscaled layout units while the template position uses
					// screen-scaled units, so both forms of the row offset are needed.
					int rowY = rowHeight * row - scrollOffset;
					TextLayout textLayout = cellButtons[0];
					textLayout
							.drawTextAt(String.format(textLayout.getText(),
									new Object[] { playerProfile
											.getDisplayName() }), 0, rowY);
					textLayout = cellButtons[1];
					textLayout.drawTextAt(String.format(textLayout.getText(),
							new Object[] { playerProfile.getGenderName() }), 0,
							rowY);
					textLayout = cellButtons[2];
					textLayout.drawTextAt(String.format(textLayout.getText(),
							new Object[] { Short.valueOf(playerProfile
									.getIconId()) }), 0, rowY);
					textLayout = cellButtons[3];
					textLayout.drawTextAt(PlayerActor.getInstance2()
							.getFrameName(
									playerProfile.getFrameId()), 0,
							rowY);
					textLayout = cellButtons[4];
					textLayout.drawTextAt(String.format(textLayout.getText(),
							new Object[] { playerProfile.getPlayTimeName() }),
							0, rowY);
					textLayout = cellButtons[5];
					textLayout.drawTextAt(String.format(textLayout.getText(),
							new Object[] { playerProfile.getPlayPolicyName() }),
							0, rowY);
					textLayout = cellButtons[6];
					if (playerProfile.getComments()[0].equals(""))
						textLayout.drawTextAt(ISFramework
								.getString("profile_default_comment"), 0, rowY);
					else
						textLayout.drawLines(playerProfile.getComments(), 0, rowY);
					textLayout = cellButtons[7];
					// The apply button is greyed when applying is not allowed; otherwise a result
					// already marked claimed shows the claimed text instead of the button label.
					if (!canApply) {
						textLayout.setColour(-6515564);
						textLayout.drawOffset(0, rowY);
					} else if (playerProfile.getExtraFlag() == 1) {
						textLayout.setColour(-6515564);
						textLayout.drawTextAt(
								ISFramework.getString("claimed"), 0, rowY);
					} else {
						textLayout.setColour(-1);
						textLayout.drawOffset(0, rowY);
					}
					textLayout = cellButtons[8];
					textLayout.drawOffset(0, rowY);
					if (GameConfig.charaProfileMode == 1) {
						textLayout = cellButtons[9];
						textLayout.drawOffset(0, rowY);
					}
				}

				NativeUImanager.setPosition(GUILD_UI_FILES[1], 0,
						0);
				GlTextRenderer.refreshLayout();
				GlTextRenderer.setTextColor(-1);
				TextLayout pageLabel = cancelLabel;
				pageLabel.drawText(String.format(pageLabel.getText(),
						new Object[] { Integer.valueOf(currentPage),
								Integer.valueOf(maxRows) }));
				break;
			}
			if (cursor.isShowing())
				cursor.drawWithInput();
		}

		public void onBack() {
			// Leaving the results view in scout state 7 refreshes the profile panel text, when
			// that panel exists.
			if (mode == 1 && mode2 == 7) {
				if (applyPanel != null)
					applyPanel.fillProfileText();
			}
		}

		public boolean loadSearchResults() {
			byte userListData[] = NativeConnection.getSearchUserList();
			boolean flag = false;
			if (userListData == null)
				return false;
			// Runs only after a non-null payload arrived, so a failed fetch keeps the previous
			// results on screen.
			members.clear();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					userListData);
			DataInputStream dataStream = new DataInputStream(
					byteStream);
			try {
				int commentParts[] = NativeUImanager.getPartsPosition(
						GUILD_UI_FILES[1], PARTS_COMMENT_STR0);
				int commentWidth = commentParts[2] - commentParts[0];
				// The stream starts with a record count; each record is then read in a fixed field
				// order (id, name, gender, play time, level, job, policy, comment), so reordering
				// these reads misaligns every later record.
				for (int remaining = NativeConnection
						.readInt(
								dataStream); remaining-- > 0;) {
					int userId = NativeConnection
							.readInt(
									dataStream);
					String name = NativeConnection
							.readString(dataStream);
					byte gender = NativeConnection.readByte(
							dataStream);
					byte playTime = NativeConnection.readByte(
							dataStream);
					short level = NativeConnection
							.readShort(
									dataStream);
					short job = NativeConnection
							.readShort(
									dataStream);
					byte playPolicy = NativeConnection.readByte(
							dataStream);
					String comment = NativeConnection
							.readString(dataStream);
					// An empty comment keeps three blank lines so the row always has a comments
					// array whose first entry can be compared with "" when drawn.
					String commentLines[] = { "", "", "" };
					if (!comment.equals(""))
						commentLines = ChatLogView.wrapChars(comment, "", commentWidth);
					PlayerProfile playerProfile = new PlayerProfile(userId, name, gender,
							playTime, level, job, playPolicy, commentLines);
					// Marks a result as already claimed when its user id appears in candidates; a
					// match stops the scan, so duplicate ids set the flag only once.
					int candidateIndex = 0;
					int candidateCount = candidates.size();
					do {
						if (candidateIndex >= candidateCount)
							break;
						if (
								((Integer) candidates
										.get(candidateIndex)).intValue() == userId) {
							playerProfile.setExtraFlag((byte) 1);
							break;
						}
						candidateIndex++;
					} while (true);
					members.add(playerProfile);
				}

				flag = true;
			} catch (Exception exception) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast(
							"GetUserListFromNative " + exception);
			} finally {
				try {
					dataStream.close();
				} catch (IOException ioexception) {
				}
				try {
					byteStream.close();
				} catch (IOException ioexception1) {
				}
			}
			return flag;
		}

		void reset() {
			if (GameConfig.charaProfileMode == 1)
				NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 4);
			else
				NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 6);
			NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 4);
			members.clear();
			candidates.clear();
			scroll.reset();
			// Only a player in a guild requests the scout list and can apply, and only when their
			// member rank is above 2; without a guild both are off.
			if (GuildInfo.getInstance().getGuildId() > 0) {
				NativeConnection.sendRequestWaitScoutList();
				mode2 = 6;
				if (2 < GuildInfo.getInstance().getMemberList()
						.findMember(PlayerActor.getInstance2().getJobId()).getRank())
					canApply = true;
				else
					canApply = false;
			} else {
				mode2 = 0;
				canApply = false;
			}
			selectedUser = null;
			// 0xFFFFFFFF is -1 as an int, meaning no row is selected.
			selectedIndex = 0xFFFFFFFF;
			cursor.loadResources();
			mode = 0;
			currentPage = 1;
			maxRows = 1;
			count = 0;
			conditions.reset();
			// Each dropdown is set back to index 0, the "all" entry placed first in every list.
			dropdowns[0].reset();
			dropdowns[0].setSelectedIndex(0);
			dropdowns[1].reset();
			dropdowns[1].setSelectedIndex(0);
			dropdowns[2].reset();
			dropdowns[2].setSelectedIndex(0);
			// The level labels show the filter's reset range, from 1 up to the level cap.
			nameLabel.setText(Integer.toString(conditions.minLevel2));
			levelLabel.setText(Integer.toString(conditions.maxLevel2));
		}
	}

}
