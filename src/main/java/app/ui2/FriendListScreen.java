/*
 * Runs the friend list screen: a scrolling six-row roster of friends, plus a target menu for the
 * selected friend with tell chat, letter, party, guild and group invites, removal and a profile
 * popup. open() loads the layout, caches part rectangles, rebuilds the name list from the roster
 * and restores the saved sort mode. update() runs once per frame. It applies tab switches, sends a
 * finished tell, carries out a confirmed dialog action and folds fresh online statuses into the
 * roster cache. onTouch() only records intent: it selects a row, opens the text input or a yes/no
 * dialog, and sets pendingTab or confirmAction for update() to act on. When friendSortEnabled is
 * 1, rows come from the static friendNames order resolved through friendMap; otherwise they come
 * by index straight from the roster vector.
 */
package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.input.TextInput;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.FriendRoster;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.OnlineStatusManager;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The name list, the name-to-member map and the sort mode are static, so they outlive one instance
 * and are shared by every FriendListScreen; the layout rectangles, tab and selection state are per
 * instance.
 */
public class FriendListScreen extends Screen {
	/**
	 * Display order of friends as names, used only when friendSortEnabled is 1; reloadFriends
	 * fills it in roster order and the sort methods reorder it in place.
	 */
	private static final List friendNames;
	/**
	 * Maps each friend name to its GuildMember; if two friends share a name, the later one wins,
	 * and both list entries resolve to that same member.
	 */
	private static final HashMap friendMap;
	// 0: default order, 1: online first, 2: by name, 3: grouped by online status
	private static int sortMode;
	/**
	 * Tab being shown: 0 is the plain list and 2 is the target menu for the selected friend; draw
	 * and update compare against these values.
	 */
	private int currentTab;
	/**
	 * Tab requested by touch or dialog handling; update copies it into currentTab and switches the
	 * layout frame only when the two differ.
	 */
	private int pendingTab;
	private ButtonBar popup;
	private DialogWidget dialog;
	/**
	 * Which action the open yes/no dialog confirms: 1 party invite, 2 guild invite, 3 friend
	 * removal, 0 none; update reads it once the dialog finishes, then resets it to 0.
	 */
	private int confirmAction;
	/**
	 * Row index of the selected friend, -1 after open; it indexes friendNames or the roster,
	 * depending on friendSortEnabled.
	 */
	private int selectedIndex;
	private ScrollPanel scrollList;
	/**
	 * One rectangle per visible row, as four ints read from the layout; code uses [3] - [1] as the
	 * row height and [0], [1] as the left and top of row text.
	 */
	private int[][] nameRects;
	private int[][] numberRects;
	private int[][] iconRects;
	/**
	 * Index 0 is the title label, 1 to 5 are button_center0 to button_center4, 6 is the sort
	 * button; each entry is replaced by the array that getPartsPosition returns.
	 */
	private int[][] buttonRects;
	/**
	 * Friend ids in roster order, rebuilt by reloadFriends; open sends them in the multi-status
	 * request, and update skips the status refresh while it is empty.
	 */
	private int[] friendIds;
	/**
	 * Set when the tell text input is shown; update sends the entered text once TextInput reports
	 * it finished, then clears the flag.
	 */
	private boolean messagePending = false;
	/**
	 * True only in sort mode 3, so each status refresh in update regroups the list by the new
	 * statuses.
	 */
	private boolean sortPending;
	private ItemDragIcon statusText;
	/**
	 * Index 0 is the main layout, 1 and 2 are the up and down arrow animations drawn when more
	 * rows lie above or below.
	 */
	private static final String[] uiFiles;
	private static final String[] bitmapFiles;
	/**
	 * Index 0 is the part where the back label is centred; index 1 is the back button's hit part
	 * that onTouch matches.
	 */
	static final String[] buttonPartNames;

	static {
		friendNames = new ArrayList();
		friendMap = new HashMap();
		sortMode = 0;
		uiFiles = new String[]{"/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
		bitmapFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
		buttonPartNames = new String[]{"left_button_center0", "left_button_hit0"};
	}

	public FriendListScreen() {
		this.statusText = new ItemDragIcon();
		this.scrollList = new ScrollPanel();
		this.nameRects = new int[6][4];
		this.numberRects = new int[6][4];
		this.iconRects = new int[6][4];
		this.buttonRects = new int[7][4];
		this.dialog = new DialogWidget();
	}

	/**
	 * Advances the sort mode 0 -> 1 -> 2 -> 3 -> 0, reorders friendNames for the new mode, saves
	 * it under FRIEND_SORT_STATUS and posts the change to the chat log. Mode 3 is reached only
	 * while online status is enabled; otherwise 2 goes straight back to 0. Mode 0 restores roster
	 * order by rebuilding the list and map.
	 */
	private void cycleSortMode() {
		switch (sortMode) {
			case 0:
				this.sortByOnlineStatus();
				sortMode = 1;
				SettingsManager.getInstance().saveInt("FRIEND_SORT_STATUS", sortMode);
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_online"));
				break;
			case 1:
				sortNames(friendNames);
				sortMode = 2;
				SettingsManager.getInstance().saveInt("FRIEND_SORT_STATUS", sortMode);
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_name"));
				break;
			case 2:
				// Grouping by status needs the online status feature, so with it off the cycle
				// skips mode 3 and returns to the default order.
				if (GameConfig.onlineStatusEnabled == 1) {
					this.groupByOnlineStatus();
					sortMode = 3;
					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_online_status"));
				} else {
					this.reloadFriends();
					sortMode = 0;
					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_default"));
				}

				SettingsManager.getInstance().saveInt("FRIEND_SORT_STATUS", sortMode);
				break;
			case 3:
				this.reloadFriends();
				sortMode = 0;
				SettingsManager.getInstance().saveInt("FRIEND_SORT_STATUS", sortMode);
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_change_default"));
		}

	}

	/**
	 * Returns the member shown at a row, or null for an index outside the list (including -1 for
	 * no selection) or a null name; callers in draw and touch handling rely on that null to
	 * disable actions.
	 */
	private GuildMember friendAt(int index) {
		return index >= 0 && index < friendNames.size() && friendNames.get(index) != null ? (GuildMember) friendMap.get(friendNames.get(index)) : null;
	}

	/**
	 * Sorts the given list in place by String natural order, which is case-sensitive code-unit
	 * order, then removes null entries.
	 */
	private void sortNames(List list) {
		Collections.sort(list);

		// Stepping i back after each removal keeps adjacent nulls from being skipped when the list
		// shifts left.
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i) == null) {
				list.remove(i);
				--i;
			}
		}

	}

	/**
	 * Rebuilds friendNames as online friends first, then offline friends, each group sorted by
	 * name. For example, Cara(0), Abe(1), Bo(2), Dan(0) becomes Abe, Bo, Cara, Dan. Extra values
	 * other than 0, 1 or 2 go into neither group, so those friends drop out of friendNames until
	 * the next reloadFriends.
	 */
	private void sortByOnlineStatus() {
		if (friendMap != null) {
			List sortedOnlineNames = new ArrayList();
			List sortedOfflineNames = new ArrayList();

			for (int i = 0; i < friendNames.size(); ++i) {
				// getExtra() of 0 counts as offline and 1 or 2 as online; the same test marks a
				// friend as offline in the status refresh in update.
				switch (this.friendAt(i).getExtra()) {
					case 0:
						sortedOfflineNames.add(this.friendAt(i).getName());
						break;
					case 1:
					case 2:
						sortedOnlineNames.add(this.friendAt(i).getName());
				}
			}

			this.sortNames(sortedOnlineNames);
			this.sortNames(sortedOfflineNames);
			friendNames.clear();

			for (int i = 0; i < sortedOnlineNames.size(); ++i) {
				friendNames.add((String) sortedOnlineNames.get(i));
			}

			for (int i = 0; i < sortedOfflineNames.size(); ++i) {
				friendNames.add((String) sortedOfflineNames.get(i));
			}
		}

	}

	/**
	 * Places friends into one bucket per entry of OnlineStatusManager.statusNames, using the
	 * cached status for each id. It then rebuilds friendNames bucket by bucket in ascending status
	 * index, with each bucket sorted by name.
	 */
	private void groupByOnlineStatus() {
		if (friendMap != null) {
			HashMap groups = new HashMap();

			// Bucket keys are boxed Short values, so a status read back must box to a Short equal
			// to one of these indexes for the lookup below to find its list.
			for (short i = 0; i < OnlineStatusManager.statusNames.length; ++i) {
				List list = new ArrayList();
				groups.put((short) i, list);
			}

			for (int i = 0; i < friendNames.size(); ++i) {
				((List) groups.get(GuildInfo.getInstance().getApplicantList().getOnlineStatus(this.friendAt(i).getId()))).add(this.friendAt(i).getName());
			}

			friendNames.clear();

			// Concatenating in index order makes status 0 friends come first, then status 1, and
			// so on.
			for (short i = 0; i < OnlineStatusManager.statusNames.length; ++i) {
				List sortTemp = (List) groups.get((short) i);
				this.sortNames(sortTemp);
				if (sortTemp != null) {
					Iterator iterator = sortTemp.iterator();

					while (iterator.hasNext()) {
						String name = (String) iterator.next();
						friendNames.add(name);
					}
				}
			}

		}
	}

	/**
	 * Calls onStop first so a restart drops any layout, dialog or popup left from an earlier run.
	 * It then flags the status manager ready, so the next update copies statuses into the roster
	 * cache.
	 */
	@Override
	protected void onStart() {
		this.onStop();
		if (GameConfig.onlineStatusEnabled == 1) {
			OnlineStatusManager.getInstance().setReady(true);
		}

	}

	/**
	 * Releases the main layout, stops the dialog and disposes any profile popup; sending a tell
	 * also calls this to close the screen.
	 */
	@Override
	public void onStop() {
		NativeUImanager.deleteSsaFile(uiFiles[0]);
		dialog.onStop();
		if (popup != null) {
			popup.dispose();
			popup = null;
		}

	}

	/**
	 * Draws the title, the back label, the target-menu labels on tab 2, the numbered scrolling
	 * rows, the selected friend's status line, and finally the dialog and popup on top.
	 */
	public void draw() {
		// The font height is the first row's rectangle height, so text fits the row the layout
		// defines.
		GlTextRenderer.setFontSize(this.nameRects[0][3] - this.nameRects[0][1]);
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawText(ISFramework.getString("friend"), this.buttonRects[0][0], this.buttonRects[0][1]);
		int[] backPosition = NativeUImanager.getPartsPosition(uiFiles[0], buttonPartNames[0]);
		GlTextRenderer.drawTextCentered(ISFramework.getString("back"), backPosition[0], backPosition[1]);
		// friendList is fetched only when sorting is off; with sorting on it stays null and every
		// later branch reads friendNames instead.
		Vector friendList;
		if (GameConfig.friendSortEnabled == 1) {
			if (this.currentTab == 2 || this.currentTab == 0) {
				GlTextRenderer.drawTextCentered(ISFramework.getString("friend_sort"), this.buttonRects[6][0], this.buttonRects[6][1]);
			}

			friendList = null;
		} else {
			friendList = GuildInfo.getInstance().getApplicantList().getFriends();
		}

		if (this.currentTab == 2) {
			GuildMember titleMember;
			// Title and id lines appear only when a row is selected and friendAt finds a member.
			if (GameConfig.friendTitleEnabled == 1 && this.selectedIndex >= 0 && (titleMember = this.friendAt(this.selectedIndex)) != null) {
				GlTextRenderer.drawTextCenteredAtPart(titleMember.getFormattedName(), uiFiles[0], "title_center0");
				GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("acid_format"), VicinageManager.getInstance().getName(titleMember.getId())), uiFiles[0], "acid_center0");
			}

			if (GameConfig.guildMenuEnabled == 1) {
				GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_write_letter"), this.buttonRects[2][0], this.buttonRects[2][1]);
				if (MapManager.getInstance().isNormalField()) {
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-6515564);
				}

				GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_party"), this.buttonRects[3][0], this.buttonRects[3][1]);
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawTextCentered(ISFramework.getString("delete"), this.buttonRects[5][0], this.buttonRects[5][1]);
				// self is the player's own guild entry; the guild label uses the same colour as
				// offline rows unless self has rank 2 or more or the lookup by selectedIndex finds
				// a member.
				GuildMember self = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
				GuildMember target = GuildInfo.getInstance().getMemberList().findMember(this.selectedIndex);
				if (self != null) {
					if (2 <= self.getRank() || target != null) {
						GlTextRenderer.setTextColor(-1);
					} else {
						GlTextRenderer.setTextColor(-6515564);
					}
				} else {
					GlTextRenderer.setTextColor(-6515564);
				}

				GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_guild"), this.buttonRects[4][0], this.buttonRects[4][1]);
			} else {
				GlTextRenderer.drawTextCentered(ISFramework.getString("targetmenu_write_letter"), this.buttonRects[2][0], this.buttonRects[2][1]);
				GlTextRenderer.drawTextCentered(ISFramework.getString("delete"), this.buttonRects[3][0], this.buttonRects[3][1]);
			}

			GlTextRenderer.setTextColor(-6515564);
			// The group label starts in the disabled colour and turns white only when
			// getRenderParamA() is positive and the selected friend is online, matching the checks
			// button_hit5 makes before inviting.
			if (GuildInfo.getInstance().getRenderParamA() > 0) {
				GuildMember groupTarget;
				if (GameConfig.friendSortEnabled == 1) {
					groupTarget = this.friendAt(this.selectedIndex);
				} else {
					groupTarget = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
				}

				if (groupTarget != null && groupTarget.isOnline()) {
					GlTextRenderer.setTextColor(-1);
				}
			}

			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_group"), uiFiles[0], "button_center5");
			// The chat label is white only for a selected friend inside the list who is online,
			// the same test button_hit0 uses before opening the tell input.
			if (GameConfig.friendSortEnabled == 1) {
				if (friendNames.size() <= this.selectedIndex) {
					GlTextRenderer.setTextColor(-6515564);
				} else if (this.friendAt(this.selectedIndex).isOnline()) {
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-6515564);
				}
			} else if (friendList.size() <= this.selectedIndex) {
				GlTextRenderer.setTextColor(-6515564);
			} else if (((GuildMember) friendList.get(this.selectedIndex)).isOnline()) {
				GlTextRenderer.setTextColor(-1);
			} else {
				GlTextRenderer.setTextColor(-6515564);
			}

			GlTextRenderer.drawTextCentered(ISFramework.getString("chat"), this.buttonRects[1][0], this.buttonRects[1][1]);
			if (GameConfig.charaProfileEnabled == 1) {
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("chara_profile"), uiFiles[0], "button_center6");
			} else if (GameConfig.onlineStatusEnabled == 1) {
				GlTextRenderer.setTextColor(-6515564);
				GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("question_mark"), uiFiles[0], "button_center6");
			}
		}

		int[] partBounds = this.scrollList.getPartBounds();
		int[] viewBounds = this.scrollList.getViewBounds();
		int scrollOffset = this.scrollList.getScrollOffset();
		int itemSize = this.scrollList.getItemSize();
		int count;
		if (GameConfig.friendSortEnabled == 1) {
			count = friendNames.size();
		} else {
			count = friendList.size();
		}

		// Rows firstIndex up to lastIndex - 1 are drawn: one row past the six visible ones covers
		// a partly scrolled row. For example, count 20 with first row 5 draws rows 5 to 11.
		int firstIndex = this.scrollList.getScrollIndex();
		int lastIndex = Math.min(firstIndex + 6 + 1, count);
		// Forcing at least six rows always draws numbers 1 to 6. For example, count 3 gives min(7,
		// 3) = 3, raised to 6, so empty slots still show their numbers.
		lastIndex = Math.max(6, lastIndex);
		// The up arrow shows once the list is scrolled at all; the down arrow shows while the
		// first visible row is more than six rows from the end.
		if (scrollOffset > 0) {
			NativeUImanager.drawSsaOne(uiFiles[1]);
		}

		if (this.scrollList.getScrollIndex() < count - 6) {
			NativeUImanager.drawSsaOne(uiFiles[2]);
		}

		GlTextRenderer.setupViewportRect(viewBounds);
		GlTextRenderer.setTextColor(-1);

		// Every row reuses row 0's rectangle, shifted by itemSize * index and moved up by
		// scrollOffset, with coordinates made relative to partBounds; the viewport rectangle set
		// above bounds the drawing.
		for (int index = firstIndex; index < lastIndex; ++index) {
			int[] numberRect = this.numberRects[0];
			int x = numberRect[2] - partBounds[0];
			int y = numberRect[1] - partBounds[1] + itemSize * index - scrollOffset;
			GlTextRenderer.drawTextRightAligned(String.valueOf(index + 1), x, y);
		}

		int drawnCount = 0;
		// Names stop at the first index past the list; when the list is empty and the option is
		// on, the not-registered message is drawn in the first slot.
		for (int index = firstIndex; index < lastIndex; ++index) {
			if (index >= count) {
				if (GameConfig.showNotRegisteredMessage == 1 && count == 0) {
					GlTextRenderer.setTextColor(-7829368);
					int x = this.nameRects[0][0] - partBounds[0];
					int y = this.nameRects[0][1] - partBounds[1] + itemSize * index - scrollOffset;
					GlTextRenderer.drawText(ISFramework.getString("friend_not_registered"), x, y);
				}
				break;
			}

			GuildMember member;
			if (GameConfig.friendSortEnabled == 1) {
				member = this.friendAt(index);
			} else {
				member = (GuildMember) friendList.get(index);
			}

			if (member == null) {
				break;
			}

			// The selected row takes its own colour ahead of the online check; online rows are
			// white and offline rows are drawn in the disabled colour.
			if (this.selectedIndex == index) {
				GlTextRenderer.setTextColor(-16711681);
			} else if (member.isOnline()) {
				GlTextRenderer.setTextColor(-1);
			} else {
				GlTextRenderer.setTextColor(-6515564);
			}

			int nameX = this.nameRects[0][0] - partBounds[0];
			int nameY = this.nameRects[0][1] - partBounds[1] + itemSize * index - scrollOffset;
			GlTextRenderer.drawText(member.getFormattedName(), nameX, nameY);
			// drawnCount caps status icons at six rows, even though seven rows may be drawn while
			// scrolling.
			if (GameConfig.onlineStatusEnabled == 1 && OnlineStatusManager.getInstance().isListVisible() && drawnCount < 6) {
				int[] iconRect = this.iconRects[0];
				int iconX = iconRect[0] - partBounds[0];
				int iconY = iconRect[1] - partBounds[1] + itemSize * index - scrollOffset;
				OnlineStatusManager.getInstance().drawPanel(iconX, iconY, iconRect[2] - iconRect[0], iconRect[3] - iconRect[1], GuildInfo.getInstance().getApplicantList().getOnlineStatus(member.getId()), true);
			}

			++drawnCount;
		}

		GlTextRenderer.refreshLayout();
		if (GameConfig.onlineStatusEnabled == 1 && this.currentTab == 2) {
			GuildMember selected;
			if (GameConfig.friendSortEnabled == 1) {
				selected = this.friendAt(this.selectedIndex);
			} else {
				selected = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
			}

			if (selected != null) {
				GlTextRenderer.setTextColor(-1);
				String whoisString;
				// In layout mode 1 the status starts right after the label instead of at its own
				// part. The label is centred, so its right edge is its centre plus half its width:
				// a centre at x 200 and a width of 80 put the status at x 240.
				if (ReportConfig.getTextLayoutMode() == 1) {
					whoisString = ISFramework.getString("online_status_target_menu") + ":";
					GlTextRenderer.drawTextCenteredAtPart(whoisString, uiFiles[0], "acid_center1");
					int labelWidth = (int) GlTextRenderer.measureTextWidth(whoisString);
					int[] labelPosition = NativeUImanager.getPartsPosition(uiFiles[0], "acid_center1");
					int[] statusPosition = NativeUImanager.getPartsPosition(uiFiles[0], "acid_str2");
					statusPosition[0] = labelPosition[0] + labelWidth / 2;
					if (OnlineStatusManager.getInstance().isListVisible()) {
						String statusName = OnlineStatusManager.statusNames[GuildInfo.getInstance().getApplicantList().getOnlineStatus(selected.getId())];
						this.statusText.setPosition(statusPosition);
						this.statusText.setText(statusName);
						// too long for the row: let the widget draw it scrolling
						if (this.statusText.exceedsWidth(this.nameRects[0][3] - this.nameRects[0][1])) {
							this.statusText.draw();
						} else {
							GlTextRenderer.drawText(statusName, statusPosition[0], statusPosition[1]);
						}
					} else {
						GlTextRenderer.drawText(ISFramework.getString("online_status_NoDisplay"), statusPosition[0], statusPosition[1]);
					}
				} else {
					whoisString = ISFramework.getString("online_status_target_menu") + ":";
					GlTextRenderer.drawTextCenteredAtPart(whoisString, uiFiles[0], "acid_center1");
					if (OnlineStatusManager.getInstance().isListVisible()) {
						GlTextRenderer.drawTextCenteredAtPart(OnlineStatusManager.statusNames[GuildInfo.getInstance().getApplicantList().getOnlineStatus(selected.getId())], uiFiles[0], "acid_center2");
					} else {
						GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("online_status_NoDisplay"), uiFiles[0], "acid_center2");
					}
				}
			}
		}

		this.dialog.draw();
		if (this.popup != null) {
			this.popup.draw();
		}

	}

	/**
	 * Clears and rebuilds friendNames, friendMap and friendIds from the roster, in roster order;
	 * this order is what sort mode 0 shows.
	 */
	public void reloadFriends() {
		friendNames.clear();
		friendMap.clear();
		Vector friendList = GuildInfo.getInstance().getApplicantList().getFriends();
		// friendIds is reallocated to the roster size each time, so it always matches the ids of
		// the last rebuild.
		this.friendIds = new int[friendList.size()];

		for (int i = 0; i < friendList.size(); ++i) {
			friendNames.add(((GuildMember) friendList.get(i)).getName());
			friendMap.put(((GuildMember) friendList.get(i)).getName(), (GuildMember) friendList.get(i));
			this.friendIds[i] = ((GuildMember) friendList.get(i)).getId();
		}

	}

	/**
	 * Prepares the screen for display: loads the layout and arrow animations, caches row and
	 * button rectangles, resets tab, selection and dialog state, rebuilds the friend list, asks
	 * the server for friends' online statuses and restores the saved sort mode.
	 */
	public void open() {
		String baseDir = ReportConfig.reportDir;
		NativeUImanager.loadSsaFile(baseDir, uiFiles[0], bitmapFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(baseDir, uiFiles[0], bitmapFiles[1]);
		int i;
		String partName;
		// Row rectangles, including the status icon parts, are read while this frame is selected;
		// frame 21 is used when online status is on and 13 with the extended target menu.
		if (GameConfig.onlineStatusEnabled == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 21);
		} else if (GameConfig.extendedTargetMenu == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 13);
		}

		for (i = 0; i < 6; ++i) {
			partName = "PC" + (i + 1) + "_str";
			int[] position = NativeUImanager.getPartsPosition(uiFiles[0], partName);
			this.nameRects[i][0] = position[0];
			this.nameRects[i][1] = position[1];
			this.nameRects[i][2] = position[2];
			this.nameRects[i][3] = position[3];
			position = NativeUImanager.getPartsPosition(uiFiles[0], "no_str" + (i + 1));
			this.numberRects[i][0] = position[0];
			this.numberRects[i][1] = position[1];
			this.numberRects[i][2] = position[2];
			this.numberRects[i][3] = position[3];
			if (GameConfig.onlineStatusEnabled == 1) {
				partName = "PC" + (i + 1) + "_icon";
				position = NativeUImanager.getPartsPosition(uiFiles[0], partName);
				this.iconRects[i][0] = position[0];
				this.iconRects[i][1] = position[1];
				this.iconRects[i][2] = position[2];
				this.iconRects[i][3] = position[3];
			}
		}

		// The title position is read in frame 0.
		NativeUImanager.gotoFrame(uiFiles[0], 0);
		this.buttonRects[0] = NativeUImanager.getPartsPosition(uiFiles[0], "friend_str");
		if (GameConfig.guildMenuEnabled == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 4);
		} else {
			NativeUImanager.gotoFrame(uiFiles[0], 2);
		}

		// The button positions below are read in the target-menu frame that update also selects
		// for tab 2, so the cached label positions line up with that menu.
		NativeUImanager.gotoFrame(uiFiles[0], 6);
		if (GameConfig.extendedTargetMenu == 1) {
			if (GameConfig.friendTitleEnabled == 1) {
				if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
					NativeUImanager.gotoFrame(uiFiles[0], 17);
				} else {
					NativeUImanager.gotoFrame(uiFiles[0], 20);
				}
			} else {
				NativeUImanager.gotoFrame(uiFiles[0], 12);
			}
		} else if (GameConfig.friendSortEnabled == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 9);
		}

		this.buttonRects[1] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center0");
		this.buttonRects[2] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center1");
		this.buttonRects[3] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center2");
		this.buttonRects[4] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center3");
		this.buttonRects[5] = NativeUImanager.getPartsPosition(uiFiles[0], "button_center4");
		this.buttonRects[6] = NativeUImanager.getPartsPosition(uiFiles[0], "sort_button_center");
		// The list shows six rows per page and selects on touch-up; the number 6 here matches the
		// row arrays and the paging steps in onTouch.
		this.scrollList.setParts(uiFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
		this.scrollList.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
		this.currentTab = this.pendingTab = 0;
		this.messagePending = false;
		// -1 means nothing is selected, so friendAt returns null and the target-menu actions do
		// nothing until a row is touched.
		this.selectedIndex = -1;
		// The list-tab frame uses the same order of choices as case 0 in update, so opening and
		// returning to the list look the same.
		if (GameConfig.onlineStatusEnabled == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 21);
		} else if (GameConfig.extendedTargetMenu == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 13);
		} else if (GameConfig.friendSortEnabled == 1) {
			NativeUImanager.gotoFrame(uiFiles[0], 8);
		} else {
			NativeUImanager.gotoFrame(uiFiles[0], 0);
		}

		this.dialog.reset();
		this.dialog.loadResources();
		this.confirmAction = 0;
		baseDir = ReportConfig.reportDir;
		NativeUImanager.loadSsaFileB(baseDir, uiFiles[1], bitmapFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(baseDir, uiFiles[1], bitmapFiles[1]);
		NativeUImanager.loadSsaFileB(baseDir, uiFiles[2], bitmapFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(baseDir, uiFiles[2], bitmapFiles[1]);
		int[] upArrowPosition = NativeUImanager.getPartsPosition(uiFiles[0], "anime_pos0");
		// Layout positions are multiplied by the screen scale to place the arrow animations in
		// screen pixels; a position of (100, 50) at scale 1.5 becomes (150, 75).
		NativeUImanager.setPosition(uiFiles[1], (int) ((float) upArrowPosition[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) upArrowPosition[1] * GlTextRenderer.getScreenInfo().getScaleY()));
		int[] downArrowPosition = NativeUImanager.getPartsPosition(uiFiles[0], "anime_pos1");
		NativeUImanager.setPosition(uiFiles[2], (int) ((float) downArrowPosition[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) downArrowPosition[1] * GlTextRenderer.getScreenInfo().getScaleY()));
		// The roster is rebuilt before the status request so friendIds holds the current ids; the
		// request is skipped for an empty roster.
		this.reloadFriends();
		if (GameConfig.onlineStatusEnabled == 1 && this.friendIds.length > 0) {
			NativeConnection.RequestMultiPlayerOnlineStatus(this.friendIds, this.friendIds.length);
		}

		// The saved mode is applied to the freshly rebuilt list, and a line naming the active
		// order is posted to the chat log.
		if (GameConfig.friendSortEnabled == 1) {
			sortMode = SettingsManager.getInstance().readIntPref("FRIEND_SORT_STATUS");
			this.announceSortMode();
		}

		this.popup = null;
	}

	/**
	 * Per-frame logic: steps animations, applies any pending tab change, updates the scroll
	 * extent, sends a finished tell, carries out a finished dialog's action, drops a finished
	 * popup, and copies fresh online statuses into the roster cache.
	 */
	public void update() {
		this.statusText.update(this.nameRects[0][3] - this.nameRects[0][1]);
		NativeUImanager.addAnimTime(uiFiles[1], (int) FrameTimer.getFrameDelta());
		NativeUImanager.addAnimTime(uiFiles[2], (int) FrameTimer.getFrameDelta());
		FriendRoster applicantList = GuildInfo.getInstance().getApplicantList();
		// Layout frames change only on a tab change, not every frame; tab 0 selects the list
		// frame, tab 2 the target-menu frame, and any other value frame 0.
		if (this.pendingTab != this.currentTab) {
			this.currentTab = this.pendingTab;
			switch (this.currentTab) {
				case 0:
					if (GameConfig.onlineStatusEnabled == 1) {
						NativeUImanager.gotoFrame(uiFiles[0], 21);
					} else if (GameConfig.extendedTargetMenu == 1) {
						NativeUImanager.gotoFrame(uiFiles[0], 13);
					} else if (GameConfig.friendSortEnabled == 1) {
						NativeUImanager.gotoFrame(uiFiles[0], 8);
					} else {
						NativeUImanager.gotoFrame(uiFiles[0], 0);
					}
					break;
				case 2:
					if (GameConfig.guildMenuEnabled == 1) {
						NativeUImanager.gotoFrame(uiFiles[0], 4);
					} else {
						NativeUImanager.gotoFrame(uiFiles[0], 2);
					}

					if (GameConfig.extendedTargetMenu == 1) {
						if (GameConfig.friendTitleEnabled == 1) {
							if (GameConfig.charaProfileEnabled != 1 && GameConfig.onlineStatusEnabled != 1) {
								NativeUImanager.gotoFrame(uiFiles[0], 17);
							} else {
								NativeUImanager.gotoFrame(uiFiles[0], 20);
							}
						} else {
							NativeUImanager.gotoFrame(uiFiles[0], 12);
						}
					} else if (GameConfig.friendSortEnabled == 1) {
						NativeUImanager.gotoFrame(uiFiles[0], 9);
					} else {
						NativeUImanager.gotoFrame(uiFiles[0], 6);
					}
					break;
				default:
					NativeUImanager.gotoFrame(uiFiles[0], 0);
			}
		}

		// The scroll extent follows whichever source draw reads, so paging and the down arrow stay
		// consistent with the rows drawn.
		if (GameConfig.friendSortEnabled != 1) {
			this.scrollList.onItemCountChanged(applicantList.getFriends().size());
		} else {
			this.scrollList.onItemCountChanged(friendNames.size());
		}

		String message;
		// The text is consumed only after TextInput reports it finished, so the tell waits across
		// frames while the keyboard is open.
		if (this.messagePending && TextInput.isFinished()) {
			message = TextInput.getText();
			// While the player's scene is not ready the text is normalized and then filtered
			// before sending.
			if (!PlayerActor.getInstance2().isSceneReady()) {
				message = TextInput.filter(TextInput.normalize(message, 1), 0);
			}

			if (message != null && message.length() > 0) {
				if (GameConfig.friendSortEnabled == 1) {
					if (friendMap != null && friendNames.size() > this.selectedIndex) {
						int targetId = this.friendAt(this.selectedIndex).getId();
						NativeConnection.sendChatMessage(3, message, targetId);
						ChatPanel.setTellTargetId(targetId);
						ChatLogView.getInstance().setChatType(3);
						ChatPanel.setSelectedMode(3);
						ChatSender.clear();
						IslandMainScreen.clearSession();
						this.onStop();
					}
				} else {
					Vector friendList = applicantList.getFriends();
					if (friendList != null && friendList.size() > this.selectedIndex) {
						int targetId = ((GuildMember) friendList.get(this.selectedIndex)).getId();
						NativeConnection.sendChatMessage(3, message, targetId);
						ChatPanel.setTellTargetId(targetId);
						ChatLogView.getInstance().setChatType(3);
						ChatPanel.setSelectedMode(3);
						ChatSender.clear();
						IslandMainScreen.clearSession();
						this.onStop();
					}
				}
			}

			// The flag is cleared even when nothing was sent, so an empty input ends the tell
			// attempt.
			this.messagePending = false;
		}

		this.dialog.update();
		// The target is looked up again from selectedIndex when the dialog closes, so it is
		// whoever sits at that row at that moment; a null target skips the network call.
		if (this.dialog.isFinished()) {
			GuildMember target;
			if (GameConfig.friendSortEnabled == 1) {
				target = this.friendAt(this.selectedIndex);
			} else {
				target = applicantList.getSlot(this.selectedIndex);
			}

			// Result 0 is treated as the confirming answer, the first of the two buttons given to
			// setupInputDialog.
			if (this.confirmAction == 3) {
				if (this.dialog.getResult() == 0) {
					if (target != null) {
						if (GameConfig.onlineStatusEnabled == 1) {
							GuildInfo.getInstance().getApplicantList().removeCache(target.getId());
						}

						NativeConnection.friendRemove(target.getId());
						if (GameConfig.friendSortEnabled == 1) {
							String removedName = target.getName();

							// Every entry with the removed name is taken out and i steps back
							// after each removal; friendMap keeps its entry until the next
							// reloadFriends.
							for (int i = 0; i < friendNames.size(); ++i) {
								if (((String) friendNames.get(i)).equals(removedName)) {
									friendNames.remove(i);
									--i;
								}
							}

							// Reapplying the current mode keeps the shortened list in the active
							// order; this also posts the state line to the chat log again.
							this.announceSortMode();
						}

						// When the list is not at its top, it scrolls up one row so the view does
						// not run past the now shorter list.
						if (this.scrollList.getScrollIndex() > 0) {
							ScrollPanel panel = this.scrollList;
							panel.scrollTo(panel.getScrollOffset() - this.scrollList.getItemSize());
						}
					}

					// Returning to tab 0 happens only on confirmation; any other answer leaves the
					// target menu open.
					this.pendingTab = 0;
				}
			} else if (this.confirmAction == 1) {
				if (this.dialog.getResult() == 0) {
					if (this.dialog.getResult() == 0 && target != null) {
						if (BlacklistScreen.containsAcid(target.getId())) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
						} else {
							NativeConnection.requestPartyInvite(target.getId());
							ChatSender.changeMode(0);
							IslandMainScreen.setBannerMode(1);
						}
					}

					this.pendingTab = 0;
				}
			} else if (this.confirmAction == 2 && this.dialog.getResult() == 0) {
				if (target != null) {
					GuildMember self = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
					if (self != null && 1 < self.getRank()) {
						if (BlacklistScreen.containsAcid(target.getId())) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
						} else {
							if (GameConfig.newGuildInviteEnabled == 1) {
								NativeConnection.guildInviteNew(target.getId());
							} else {
								NativeConnection.guildInvite(target.getId());
							}

							ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
							ChatSender.changeMode(0);
							IslandMainScreen.setBannerMode(1);
						}
					}
				}

				this.pendingTab = 0;
			}

			// Resetting the dialog and confirmAction lets the next action start from a clean
			// state.
			this.dialog.reset();
			this.confirmAction = 0;
		}

		if (this.popup != null) {
			this.popup.update();
			if (this.popup.isFinished()) {
				this.popup = null;
			}
		}

		// Runs once for each ready signal, from onStart or after a status reply. Friends whose
		// getExtra() is 0 get status 0 without a lookup; a negative multi-status is stored as 0.
		// For example, extra 1 with status -1 caches 0.
		if (OnlineStatusManager.getInstance().isListVisible() && OnlineStatusManager.getInstance().isReady() && this.friendIds.length > 0) {
			Vector friendList = applicantList.getFriends();

			for (int i = 0; i < friendList.size(); ++i) {
				int friendId = ((GuildMember) friendList.get(i)).getId();
				short status = 0;
				if (((GuildMember) friendList.get(i)).getExtra() != 0 && (status = OnlineStatusManager.getInstance().getMultiStatus(friendId)) < 0) {
					status = 0;
				}

				GuildInfo.getInstance().getApplicantList().putCache(friendId, status);
			}

			// Only sort mode 3 depends on these statuses, so only it regroups here.
			if (this.sortPending) {
				this.groupByOnlineStatus();
			}

			// Clearing ready stops the refresh from repeating every frame until the status manager
			// becomes ready again.
			OnlineStatusManager.getInstance().setReady(false);
		}

	}

	/**
	 * Applies the stored sortMode to the current friendNames without changing the mode, then posts
	 * a state line to the chat log. Mode 0 does no reordering and relies on the list already being
	 * in roster order. sortPending is set only for mode 3.
	 */
	public void announceSortMode() {
		switch (sortMode) {
			case 0:
				this.sortPending = false;
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_default"));
				break;
			case 1:
				this.sortPending = false;
				this.sortByOnlineStatus();
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_online"));
				break;
			case 2:
				this.sortPending = false;
				sortNames(friendNames);
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_name"));
				break;
			case 3:
				this.sortPending = true;
				this.groupByOnlineStatus();
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("friend_sort_state_online_status"));
		}

	}

	/**
	 * A touch goes to the popup if one is open, else to a showing dialog, else to the list and the
	 * layout buttons. Buttons only open the text input or a dialog, or change modes; the network
	 * actions behind the dialog run later in update.
	 */
	public void onTouch() {
		if (this.popup != null) {
			this.popup.onTouch();
		} else if (this.dialog.isShown()) {
			this.dialog.processTouch();
		} else {
			Vector friendList = GuildInfo.getInstance().getApplicantList().getFriends();
			int itemCount;
			if (GameConfig.friendSortEnabled == 1) {
				itemCount = friendNames.size();
				this.scrollList.handleTouchFull(itemCount);
			} else {
				itemCount = friendList.size();
				this.scrollList.handleTouchFull(itemCount);
			}

			// A change of selection opens the target menu for that row and asks VicinageManager
			// about that friend's id, which draw later shows as the id line.
			if (this.scrollList.isChanged()) {
				this.pendingTab = 2;
				this.selectedIndex = this.scrollList.getSelectedIndex();
				GuildMember selected = this.friendAt(this.selectedIndex);
				if (selected != null) {
					VicinageManager.getInstance().requestCustomerUuid(selected.getId());
				}
			}

			int touchCount = NativeUImanager.updateTouchParts(uiFiles[0]);

			// touchNames holds pairs of part name and touch state
			for (int i = 0; i < touchCount; i += 2) {
				String partName = NativeUImanager.touchNames[i];
				boolean isDown = NativeUImanager.touchNames[i + 1].equals("DOWN");
				if (isDown) {
					GuildMember member;
					// The back button switches the chat mode and banner, then returns at once so
					// no other touched part is handled in the same event.
					if (partName.equals(buttonPartNames[1])) {
						ISFramework.moveToPart(i);
						ChatSender.changeMode(4);
						IslandMainScreen.setBannerMode(7);
						return;
					}

					// Tell chat needs a selected friend who is online, the same rule that colours
					// the chat label.
					if (partName.equals("button_hit0")) {
						if (GameConfig.friendSortEnabled == 1) {
							member = this.friendAt(this.selectedIndex);
						} else {
							member = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
						}

						if (member != null && member.isOnline()) {
							ISFramework.moveToPart(i);
							int flags = FilterOptionView.loadFlags();
							// Bit 2 of the filter flags blocks opening a tell and reports an error
							// instead.
							if (FilterOptionView.isBitSet(flags, 2)) {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
							} else {
								TextInput.showInput("", 0, 1, 26, ChatLogView.ChatLogEntry.colors[3]);
								this.messagePending = true;
							}
						}
					} else if (partName.equals("sort_button_hit")) {
						if (GameConfig.friendSortEnabled == 1) {
							ISFramework.moveToPart(i);
							this.cycleSortMode();
						}
					} else if (partName.equals("button_hit1")) {
						if (GameConfig.friendSortEnabled == 1) {
							member = this.friendAt(this.selectedIndex);
						} else {
							member = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
						}

						// The letter button does nothing unless FileSizeTable is ready and not
						// every flag is set; each refusal posts a different message. For a valid
						// target it stores the id in MailScreen.pendingKey, then switches to mode
						// 48 through ChatSender in field mode or through IslandMainScreen
						// otherwise.
						if (FileSizeTable.getInstance().isReady()) {
							if (!FileSizeTable.getInstance().hasAllFlags()) {
								if (member != null) {
									ISFramework.moveToPart(i);
									MailScreen.pendingKey = member.getId();
									if (NativeConnection.isFieldMode()) {
										ChatSender.changeMode(48);
									} else {
										IslandMainScreen.setBannerMode(48);
									}
								}
							} else {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
							}
						} else {
							ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
						}
					} else if (partName.equals("button_hit2")) {
						// This button is active only on a normal field. With the guild menu on it
						// asks to confirm a party invite, matching the party label at
						// button_center2; with it off it asks to confirm removal, matching the
						// delete label drawn there.
						if (MapManager.getInstance().isNormalField()) {
							if (GameConfig.guildMenuEnabled == 1) {
								if (GameConfig.friendSortEnabled == 1) {
									member = this.friendAt(this.selectedIndex);
								} else {
									member = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
								}

								if (member != null) {
									ISFramework.moveToPart(i);
									String targetLine = String.format(ISFramework.getString("format_report_common1"), member.getFormattedName());
									String actionLine = ISFramework.getString("resmail_res_party_invite");
									String confirmLine = ISFramework.getString("are_you_ok");
									this.dialog.setupInputDialog(new String[]{targetLine, actionLine, confirmLine}, ISFramework.getString("yes"), ISFramework.getString("no"));
									this.confirmAction = 1;
								}
							} else {
								if (GameConfig.friendSortEnabled == 1) {
									member = this.friendAt(this.selectedIndex);
								} else {
									member = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
								}
								if (member != null) {
									ISFramework.moveToPart(i);
									String targetLine = String.format(ISFramework.getString("format_blacklist_delete"), member.getFormattedName());
									String confirmLine = ISFramework.getString("are_you_ok");
									this.dialog.setupInputDialog(new String[]{targetLine, confirmLine}, ISFramework.getString("yes"), ISFramework.getString("no"));
									this.confirmAction = 3;
								}
							}
						}
					} else if (partName.equals("button_hit3")) {
						// The guild invite is offered only when both the target and the player's
						// own guild entry exist.
						if (GameConfig.friendSortEnabled == 1) {
							member = this.friendAt(this.selectedIndex);
						} else {
							member = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
						}

						GuildMember self = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
						if (member != null && self != null) {
							ISFramework.moveToPart(i);
							// A target already in the guild list gets the already-member message;
							// otherwise the dialog opens only when the player's rank is above 1.
							GuildMember existing = GuildInfo.getInstance().getMemberList().findMember(member.getId());
							if (existing == null) {
								if (1 < self.getRank()) {
									String targetLine = String.format(ISFramework.getString("format_report_common1"), member.getFormattedName());
									String actionLine = ISFramework.getString("resmail_res_guild_invite");
									String confirmLine = ISFramework.getString("are_you_ok");
									this.dialog.setupInputDialog(new String[]{targetLine, actionLine, confirmLine}, ISFramework.getString("yes"), ISFramework.getString("no"));
									this.confirmAction = 2;
								}
							} else {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("you_guild_member"));
							}
						}
					} else {
						GuildMember target;
						// Removal asks for confirmation first; update sends the remove request
						// when confirmAction 3 is confirmed.
						if (partName.equals("button_hit4")) {
							if (GameConfig.friendSortEnabled == 1) {
								target = this.friendAt(this.selectedIndex);
							} else {
								target = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
							}

							if (target != null) {
								ISFramework.moveToPart(i);
								String targetLine = String.format(ISFramework.getString("format_blacklist_delete"), target.getFormattedName());
								String confirmLine = ISFramework.getString("are_you_ok");
								this.dialog.setupInputDialog(new String[]{targetLine, confirmLine}, ISFramework.getString("yes"), ISFramework.getString("no"));
								this.confirmAction = 3;
							}
						} else if (partName.equals("button_hit5")) {
							// A group invite needs a positive getRenderParamA(), an online target,
							// a free slot (fewer members than maxMembers) and a target not already
							// in the group; each failure posts its own message.
							if (GuildInfo.getInstance().getRenderParamA() > 0) {
								if (GameConfig.friendSortEnabled == 1) {
									target = this.friendAt(this.selectedIndex);
								} else {
									target = GuildInfo.getInstance().getApplicantList().getSlot(this.selectedIndex);
								}

								if (target != null && target.isOnline()) {
									ISFramework.moveToPart(i);
									EquipState group = GuildInfo.getInstance().getRenderParams();
									if (group.getMembers().size() < group.maxMembers) {
										if (group.contains(target.getId())) {
											ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
										} else {
											if (GameConfig.newGroupInviteEnabled == 1) {
												NativeConnection.requestGroupInviteNew(target.getId());
											} else {
												NativeConnection.requestGroupInvite(target.getId());
											}

											ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_invite_target"), target.getFormattedName()));
											ChatSender.changeMode(0);
											IslandMainScreen.setBannerMode(1);
										}
									} else {
										ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
									}
								}
							}
						} else if (partName.equals("anime_hit0")) {
							// The arrow hit parts page by six rows, one screen. A list of six or
							// fewer returns from onTouch, which also ends the handling of any
							// parts still in touchNames.
							if (GameConfig.friendSortEnabled == 1) {
								if (friendMap != null && friendNames.size() != 0) {
									if (friendNames.size() <= 6) {
										return;
									}

									ISFramework.moveToPart(i);
									this.scrollList.scrollTo(this.scrollList.getScrollOffset() - this.scrollList.getItemSize() * 6);
								}
							} else if (friendList != null && friendList.size() != 0) {
								if (friendList.size() <= 6) {
									return;
								}

								ISFramework.moveToPart(i);
								this.scrollList.scrollTo(this.scrollList.getScrollOffset() - this.scrollList.getItemSize() * 6);
							}
						} else if (partName.equals("anime_hit1")) {
							if (GameConfig.friendSortEnabled == 1) {
								if (friendMap != null && friendNames.size() != 0) {
									if (friendNames.size() <= 6) {
										return;
									}

									ISFramework.moveToPart(i);
									this.scrollList.scrollTo(this.scrollList.getScrollOffset() + this.scrollList.getItemSize() * 6);
								}
							} else if (friendList != null && friendList.size() != 0) {
								if (friendList.size() <= 6) {
									return;
								}

								ISFramework.moveToPart(i);
								this.scrollList.scrollTo(this.scrollList.getScrollOffset() + this.scrollList.getItemSize() * 6);
							}
						} else if (partName.equals("button_hit6")) {
							// The profile popup always resolves the target through friendAt; when
							// the profile feature is off, the button only posts an error.
							if (GameConfig.charaProfileEnabled == 1) {
								target = this.friendAt(this.selectedIndex);
								if (target != null) {
									ISFramework.moveToPart(i);
									this.popup = new ButtonBar(target.getId());
									this.popup.open();
								}
							} else {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("button_error"));
							}
						}
					}
				}
			}

		}
	}
}
