package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.GuildProfile;
import app.skill.PlayerProfile;
import app.player.PlayerActor;
import app.ui.ChatButton;
import app.ui.ChatLogView;
import app.ui.CloseButton;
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

// Guild menu screen: sets up its sub-menus, switches between them,
// and reads guild lists and profiles from the native side.
public class GuildMenu extends Screen {
	public static final String GUILD_UI_FILES[] = {
		"/ui/guild_introduction.dat",
		"/ui/guild_list.dat",
		"/ui/guild_submenu_list.dat",
		"/ui/guild_submenu.dat",
		"/ui/guild_searchappend_scroll.dat",};

	public static final String partsFiles[] = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
		"/ui/parts02.dat"
	};

	private int pageIndex;
	private int stage = 1;

	private boolean dirty;

	private int selectedIndex;
	private boolean visible;
	private ButtonBar popup;
	private int mode = 0;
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
	private TextLayout[] labels;
	private ScrollPanel scrollBar;
	private TextLayout[] buttons;
	private PopupDialog dialog;
	private ColorPolygon background;


	GuildMenu() {
		int i;

		// When the UI is not ready every field stays unset, and draw() or enter() would then fail
		// on null panels.
		if (GameConfig.uiReady != 1) {
			return;
		}

		this.scrollOffset = 0;
		this.count = 0;

		// Each screen file is loaded with the first parts file and then gets the other parts
		// bitmaps added, so partsFiles[0] must stay the base sheet.
		for (i = 0; i < GUILD_UI_FILES.length; i++) {
			NativeUImanager.loadSsaFileB(
				ReportConfig.reportDir,
				GUILD_UI_FILES[i],
				partsFiles[0],
				1.f);
			for (int j = 1; j < partsFiles.length; j++)
				NativeUImanager.AddBmpFile(
					ReportConfig.reportDir,
					GUILD_UI_FILES[i],
					partsFiles[j]);
		}

		this.applyPanel = new GuildProfileMenu();
		this.applyPanel2 = new ProfileTab();
		this.recruitButtons = new GuildListPanel();
		this.confirmMenu = new GuildProfilePanel();
		this.searchPanel = new GuildMemberPanel();
		this.applyListScreen = new ApplicantList();
		this.applyGuildMenu = new ScoutListView();
		this.cancelPanel = new ScoutListPanel();
		this.applyListPanel = new ApplyListPanel();

		// One row per sub-menu button in the same order as buttonLabelsGroup, one column per
		// pageIndex value 0..2; updateSlotColors() reads selectedFlags[i][pageIndex] for every
		// button, so both sizes must stay in step.
		this.selectedFlags = new boolean[9][];
		this.selectedFlags[0] = new boolean[]{true, true, true};
		this.selectedFlags[1] = new boolean[]{true, false, false};
		this.selectedFlags[2] = new boolean[]{true, false, false};
		this.selectedFlags[3] = new boolean[]{true, false, false};
		this.selectedFlags[4] = new boolean[]{true, true, true};
		this.selectedFlags[5] = new boolean[]{true, true, true};
		this.selectedFlags[6] = new boolean[]{false, false, true};
		this.selectedFlags[7] = new boolean[]{false, false, true};
		this.selectedFlags[8] = new boolean[]{true, false, false};

		NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
		int backPart[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "back_button_center");
		// Height of the back button part, taken as bottom minus top; draw() later uses it as the
		// text height.
		this.lastIndex = backPart[3] - backPart[1];
		int center_str[][] = {NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "menu_title_center")};
		String[] strings1 = {ISFramework.getString("guild_introduction")};
		int[] groupIds1 = {2};

		this.labels = TextLayout.fromArrays(strings1, center_str, groupIds1);
		this.scrollBar = new ScrollPanel();

		// The frame has to be set before button rects are read from this file.
		NativeUImanager.gotoFrame(GUILD_UI_FILES[2], 1);

		String buttonAppendLabel;
		if (GameConfig.searchAppendEnabled == 1)
			buttonAppendLabel = "search_guild_append";
		else
			buttonAppendLabel = "guild_recruitment_list_split";

		String[][] buttonLabelsGroup = {
			ISFramework.getStringArray("guild_introduction_split"),
			ISFramework.getStringArray("guild_profile_editing_split"),
			ISFramework.getStringArray("guild_member_recruitment_on_split"),
			ISFramework.getStringArray("guild_member_recruitment_off_split"),
			ISFramework.getStringArray(buttonAppendLabel),
			ISFramework.getStringArray("player_profile_editing_split"),
			ISFramework.getStringArray("guild_scout_on_split"),
			ISFramework.getStringArray("guild_scout_off_split"),
			ISFramework.getStringArray("guild_scout_list_split")
		};

		int[][] continuationRects = {
			NativeUImanager.getPartsPosition(GUILD_UI_FILES[2], "button_center"),
			NativeUImanager.getPartsPosition(GUILD_UI_FILES[2], "button_center0"),
			NativeUImanager.getPartsPosition(GUILD_UI_FILES[2], "button_center1")
		};

		// Must hold exactly one entry per row of selectedFlags; a label array whose length is
		// neither 1 nor 2 leaves its slot null and the setMode loop below throws.
		this.buttons = new TextLayout[9];

		// Two-line labels use the split button rects, one-line labels the centre rect.
		for (int l = 0, k = 0; l < buttonLabelsGroup.length; l++, k++) {
			if (buttonLabelsGroup[l].length == 2) {
				int[][] tmpGuild = {continuationRects[1], continuationRects[2]};
				this.buttons[k] = new TextLayout(buttonLabelsGroup[l], tmpGuild);
			} else if (buttonLabelsGroup[l].length == 1) {
				int[][] tmpGuild = {continuationRects[0]};
				this.buttons[k] = new TextLayout(buttonLabelsGroup[l], tmpGuild);
			}
		}

		for (TextLayout button : this.buttons) button.setMode(2);
		NativeUImanager.gotoFrame(GUILD_UI_FILES[3], 1);
		this.scrollBar.setParts(GUILD_UI_FILES[3], "sub_menu_hit", "sub_menu_viewport", "sub_menu_singlesize", "sub_menu_bar", "sub_menu_bar_holder", "sub_menu_bar_hit");
		this.scrollBar.setup(5, ScrollPanel.TouchMode.TOUCH_UP);

		// stage is 1 here, so this frame matches the one used for setParts; enter() later switches
		// to frame 9.
		NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
		this.scrollBar.updatePartRect();

		this.dialog = new PopupDialog();
		this.dialog.setAnimated(true);

		// Width and height are taken crosswise, so the fill is built with the target height as its
		// width.
		int w = GlTextRenderer.getTargetHeight();
		int h = GlTextRenderer.getTargetWidth();
		this.background = new ColorPolygon(0, 0, w, h);
		// Integer.MIN_VALUE is a colour with only the top bit set; draw() uses it as the
		// full-screen fill while mode is 1.
		this.background.setAllColors(Integer.MIN_VALUE);

		// Replaces the default of 100 with the limit reported by the native side.
		this.maxItems = NativeConnection.GetGuildMemberMax();
	}

	/**
	 * Static accessors let the sub-menu panels reach this menu's private state.
	 */
	static ButtonBar getPopup(GuildMenu menu) {
		return menu.popup;
	}

	static int getGuildMemberMax(GuildMenu menu) {
		return menu.maxItems;
	}

	static int getGuildRole(GuildMenu menu) {
		return menu.pageIndex;
	}

	static int getBackButtonHeight(GuildMenu menu) {
		return menu.lastIndex;
	}

	static void setPopup(GuildMenu menu, ButtonBar popup) {
		menu.popup = popup;
	}

	private void applySubMenuChange() {
		// count is the sub-menu on screen and scrollOffset the one asked for; nothing happens
		// until they differ, so repeated requests for the same menu do not reopen it.
		if (this.count != this.scrollOffset) {
			// 99 is the request used for a connection error
			if (this.scrollOffset == 99) {
				// The error dialog replaces any sub-menu change, and count is then set to 99, so
				// draw() shows no sub-menu until another request arrives.
				this.dialog.showTexts(ISFramework.getStringArray("connection_error"));
				this.mode = 0;
				this.selectedIndex = 11;
			} else {
				switch (this.scrollOffset) {
					// Any request outside 0..8 is rolled back to the current sub-menu, so count
					// only ever holds a value draw() knows or the -1 set by enter().
					case 0:
						this.applyPanel.open();
						this.labels[0].setText(ISFramework.getString("guild_introduction"));
						break;
					case 1:
						this.applyPanel2.open();
						this.labels[0].setText(ISFramework.getString("guild_profile_editing"));
						break;
					case 2:
						this.recruitButtons.open();
						if (GameConfig.searchAppendEnabled == 1)
							this.labels[0].setText(ISFramework.getString("search_guild_append"));
						else
							this.labels[0].setText(ISFramework.getString("member_recruitment_guild"));
						break;
					case 3:
						this.confirmMenu.open();
						this.labels[0].setText(ISFramework.getString("player_profile_editing"));
						break;
					case 4:
						this.searchPanel.open();
						this.labels[0].setText(ISFramework.getString("scout_wait_user"));
						break;
					case 5:
						this.applyGuildMenu.open();
						this.labels[0].setText(ISFramework.getString("dialog_apply_guild_list"));
						break;
					case 6:
						this.applyListScreen.open();
						this.labels[0].setText(ISFramework.getString("dialog_apply_user_list"));
						break;
					case 7:
						this.applyListPanel.open();
						this.labels[0].setText(ISFramework.getString("guild_recruitment_apply_list"));
						break;
					case 8:
						this.cancelPanel.open();
						this.labels[0].setText(ISFramework.getString("guild_scout_apply_list"));
						break;
					default:
						this.scrollOffset = this.count;
						break;
				}
			}
			this.count = this.scrollOffset;
		}
	}

	/**
	 * Reads the wait-apply list from the native side as guild profiles; returns an empty Vector
	 * when there is no response, and keeps the entries read so far if parsing fails partway.
	 */
	public static Vector loadWaitApplyList() {
		byte[] reponse = NativeConnection.getWaitApplyList();
		Vector v = new Vector();
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// The wrap width for introductions is the width of the comment_str0 part, right
				// minus left.
				int[] width = NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0");
				int commentMaxWidth = width[2] - width[0];
				int total = NativeConnection.readInt(dis);
				int jobId;
				String name;
				byte pvpFlag;
				byte powerFlag;
				short level;
				String introduction;
				short status;
				for (int i = 0; i < total; ++i) {
					jobId = NativeConnection.readInt(dis);
					name = NativeConnection.readString(dis);
					pvpFlag = NativeConnection.readByte(dis);
					powerFlag = NativeConnection.readByte(dis);
					level = NativeConnection.readShort(dis);
					introduction = NativeConnection.readString(dis);
					// Empty introductions keep three blank lines, so each profile always has at
					// least three tokens.
					String[] introductionTokens = {"", "", ""};
					// Field order must match the native layout exactly; a single misread shifts
					// every later field.
					if (!introduction.equals(""))
						introductionTokens = ChatLogView.wrapChars(introduction, "", commentMaxWidth);
					status = NativeConnection.readShort(dis);
					v.add(new GuildProfile(jobId, name, pvpFlag, powerFlag, level, introductionTokens, status));
				}
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("GetScoutGuildListFromNative " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return v;
	}

	/**
	 * Reads applicants as player profiles; same empty and partial-failure rules as
	 * loadWaitApplyList(), but with gender and classId read after level.
	 */
	public static Vector loadApplyUserList() {
		byte[] reponse = NativeConnection.getApplyUserList();
		Vector v = new Vector();
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int[] width = NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0");
				int commentMaxWidth = width[2] - width[0];
				int total = NativeConnection.readInt(dis);
				int jobId;
				String name;
				byte pvpFlag;
				byte powerFlag;
				byte classId;
				short level;
				short gender;
				String introduction;
				for (int i = 0; i < total; ++i) {
					jobId = NativeConnection.readInt(dis);
					name = NativeConnection.readString(dis);
					pvpFlag = NativeConnection.readByte(dis);
					powerFlag = NativeConnection.readByte(dis);
					level = NativeConnection.readShort(dis);
					gender = NativeConnection.readShort(dis);
					classId = NativeConnection.readByte(dis);
					introduction = NativeConnection.readString(dis);
					String[] introductionTokens = new String[]{"", "", ""};
					if (!introduction.equals(""))
						introductionTokens = ChatLogView.wrapChars(introduction, "", commentMaxWidth);
					v.add(new PlayerProfile(jobId, name, pvpFlag, powerFlag, level, gender, classId, introductionTokens));
				}
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("GetApplyUserListFromNative " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return v;
	}

	/**
	 * Same record layout as loadWaitApplyList(), read from the scout guild list.
	 */
	public static Vector loadScoutGuildList() {
		byte[] reponse = NativeConnection.getScoutGuildList();
		Vector v = new Vector();
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int[] width = NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0");
				int commentMaxWidth = width[2] - width[0];
				int total = NativeConnection.readInt(dis);
				int jobId;
				String name;
				byte pvpFlag;
				byte powerFlag;
				short level;
				String introduction;
				short status;
				for (int i = 0; i < total; ++i) {
					jobId = NativeConnection.readInt(dis);
					name = NativeConnection.readString(dis);
					pvpFlag = NativeConnection.readByte(dis);
					powerFlag = NativeConnection.readByte(dis);
					level = NativeConnection.readShort(dis);
					introduction = NativeConnection.readString(dis);
					String[] introductionTokens = {"", "", ""};
					if (!introduction.equals(""))
						introductionTokens = ChatLogView.wrapChars(introduction, "", commentMaxWidth);
					status = NativeConnection.readShort(dis);
					v.add(new GuildProfile(jobId, name, pvpFlag, powerFlag, level, introductionTokens, status));
				}
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("GetScoutGuildListFromNative " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return v;
	}

	/**
	 * Same record layout as loadApplyUserList(), read from the waiting scout list.
	 */
	public static Vector loadWaitScoutList() {
		byte[] reponse = NativeConnection.getWaitScoutList();
		Vector v = new Vector();
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int[] width = NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0");
				int commentMaxWidth = width[2] - width[0];
				int total = NativeConnection.readInt(dis);
				int jobId;
				String name;
				byte pvpFlag;
				byte powerFlag;
				byte classId;
				short level;
				short gender;
				String introduction;
				for (int i = 0; i < total; ++i) {
					jobId = NativeConnection.readInt(dis);
					name = NativeConnection.readString(dis);
					pvpFlag = NativeConnection.readByte(dis);
					powerFlag = NativeConnection.readByte(dis);
					level = NativeConnection.readShort(dis);
					gender = NativeConnection.readShort(dis);
					classId = NativeConnection.readByte(dis);
					introduction = NativeConnection.readString(dis);
					String[] introductionTokens = {"", "", ""};
					if (!introduction.equals(""))
						introductionTokens = ChatLogView.wrapChars(introduction, "", commentMaxWidth);
					v.add(new PlayerProfile(jobId, name, pvpFlag, powerFlag, level, gender, classId, introductionTokens));
				}
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("GetScoutUserListFromNative " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return v;
	}

	/**
	 * Returns true only when the whole profile is read and stored on GuildInfo; the introduction
	 * fills only the first of three lines and is not wrapped.
	 */
	public static boolean updateGuildProfile() {
		byte[] reponse = NativeConnection.getGuildProfile();
		boolean ok = false;
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int id = NativeConnection.readInt(dis);
				byte pvpFlag = NativeConnection.readByte(dis);
				byte powerFlag = NativeConnection.readByte(dis);
				short level = NativeConnection.readShort(dis);
				String[] introductionTokens = {NativeConnection.readString(dis), "", ""};
				byte status = NativeConnection.readByte(dis);
				GuildProfile profile = new GuildProfile(id, pvpFlag, powerFlag, level, introductionTokens, status);
				GuildInfo.getInstance().setGuildEmblem(profile);
				ok = true;
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("UpdateProfile " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return ok;
	}

	/**
	 * Like updateGuildProfile(), but the name comes from the local player because the response
	 * carries none.
	 */
	public static boolean updatePlayerProfile() {
		byte[] reponse = NativeConnection.getPlayerProfile();
		boolean ok = false;
		if (reponse != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(reponse);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int id = NativeConnection.readInt(dis);
				byte pvpFlag = NativeConnection.readByte(dis);
				byte powerFlag = NativeConnection.readByte(dis);
				short level = NativeConnection.readShort(dis);
				short gender = NativeConnection.readShort(dis);
				byte classId = NativeConnection.readByte(dis);
				String[] introductionTokens = {NativeConnection.readString(dis), "", ""};
				byte status = NativeConnection.readByte(dis);
				String name = PlayerActor.getInstance2().getName();
				PlayerProfile profile = new PlayerProfile(
					id, name, pvpFlag, powerFlag, level, gender, classId, introductionTokens, status);
				PlayerActor.getInstance2().setAnimData(profile);
				ok = true;
			} catch (Exception ex) {
				if (ReportConfig.getReleaseMode() == 1)
					ISFramework.showToast("UpdateProfile " + ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) { /* nothing to be done */ }
				try {
					bais.close();
				} catch (IOException ex) { /* nothing to be done */ }
			}
		}
		return ok;
	}

	@Override
	public void onStart() {
		// Frees the loaded sub-screens and any popup before the stage is reset to 9.
		onStop();
		this.stage = 9;
	}

	@Override
	public void onStop() {
		// Starts at 1, so the introduction file stays loaded while the others are freed.
		for (int i = 1; i < GUILD_UI_FILES.length; i++)
			NativeUImanager.deleteSsaFile(GUILD_UI_FILES[i]);

		if (this.popup != null) {
			this.popup.close();
			this.popup = null;
		}
	}

	public void draw() {
		NativeUImanager.drawSsaOne(GUILD_UI_FILES[0]);
		switch (this.count) {
			case 0:
				this.applyPanel.draw();
				break;
			case 1:
				this.applyPanel2.draw();
				break;
			case 2:
				this.recruitButtons.draw();
				break;
			case 3:
				this.confirmMenu.draw();
				break;
			case 4:
				this.searchPanel.draw();
				break;
			case 5:
				this.applyGuildMenu.draw();
				break;
			case 6:
				this.applyListScreen.draw();
				break;
			case 7:
				this.applyListPanel.draw();
				break;
			case 8:
				this.cancelPanel.draw();
				break;
		}

		// -1 is opaque white in ARGB; -6515564 is the greyed colour also used for disabled
		// buttons.
		GlTextRenderer.setColor(-1);
		GlTextRenderer.setTextHeight(this.lastIndex);
		for (TextLayout label : this.labels) label.draw();

		if (this.mode == 1) {
			GlTextRenderer.beginFill();
			this.background.draw();
			GlTextRenderer.endFill();
		}

		NativeUImanager.drawSsaOne(GUILD_UI_FILES[3]);
		int[] viewportRect = this.scrollBar.getViewportRect();
		int itemHeight = this.scrollBar.getItemHeight();
		int numDisplay = this.buttons.length;
		int scrollOffset = this.scrollBar.getScrollOffset();
		int startIndex = this.scrollBar.getFirstVisibleIndex();
		// At most six buttons are drawn per frame, starting from the first visible one.
		int endIndex = Math.min(startIndex + 6, numDisplay);

		GlTextRenderer.setClipRect(viewportRect);
		// Part positions are in screen pixels and need scaling, while TextLayout.drawAt takes
		// unscaled coordinates.
		float yInc = itemHeight * GlTextRenderer.getInstance().getScaleY();
		float yOffset = scrollOffset * GlTextRenderer.getInstance().getScaleY();

		for (int i = startIndex; i < endIndex && i < this.buttons.length; ++i) {
			NativeUImanager.setPosition(
				GUILD_UI_FILES[2],
				(int) (0 * GlTextRenderer.getInstance().getScaleX()),
				(int) ((yInc * i) - yOffset));
			NativeUImanager.drawSsaOne(GUILD_UI_FILES[2]);
			this.buttons[i].drawAt(0, (itemHeight * i) - scrollOffset);
		}
		// Puts the shared button part back at the origin so later draws of this file are not
		// offset.
		NativeUImanager.setPosition(GUILD_UI_FILES[2], 0, 0);
		GlTextRenderer.clearClipRect();

		GlTextRenderer.setColor(-1);

		if (this.dialog.isShowing()) {
			this.dialog.drawWithInput();
		}

		GlTextRenderer.setTextHeight(this.lastIndex);
		CloseButton.getInstance().draw();
		ChatButton.getInstance().draw();
		if (this.isTabEnabled()) {
			GlTextRenderer.setColor(-1);
		} else {
			GlTextRenderer.setColor(-6515564);
		}
		ChatButton.getInstance().drawLabel(ISFramework.getString("menu_button_chat"));
		GlTextRenderer.setColor(-1);
		ChatLogView.getInstance().setState(3);
		ChatLogView.getInstance().draw();

		// These overlays come after the chat log so they appear above it.
		switch (this.count) {
			case 4:
				this.searchPanel.drawOverlay();
				break;
			case 6:
				this.applyListScreen.drawOverlay();
				break;
			case 8:
				this.cancelPanel.drawOverlay();
				break;
		}
	}

	public void enter() {
		// Same loading as the constructor, because onStop() deletes every screen file except the
		// first.
		for (int i = 0; i < GUILD_UI_FILES.length; i++) {
			NativeUImanager.loadSsaFileB(
				ReportConfig.reportDir,
				GUILD_UI_FILES[i],
				partsFiles[0],
				1.f);
			for (int j = 1; j < partsFiles.length; j++)
				NativeUImanager.AddBmpFile(
					ReportConfig.reportDir,
					GUILD_UI_FILES[i],
					partsFiles[j]);
		}

		if (GuildInfo.getInstance().getGuildId() > 0) {
			this.dirty = true;
		} else {
			this.dirty = false;
		}

		this.scrollOffset = 0;
		this.selectedIndex = 0;
		this.mode = 0;
		// -1 matches no request, so the next applySubMenuChange() always opens the requested
		// sub-menu, even menu 0.
		this.count = -1;
		this.stage = 9;
		NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
		NativeUImanager.gotoFrame(GUILD_UI_FILES[2], 1);
		NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
		this.scrollBar.updatePartRect();
		this.dialog.hide();

		// pageIndex picks a column of selectedFlags: 2 with no guild, 1 for a guild member, 0 when
		// the member's authority level is above 2.
		this.pageIndex = 2;
		if (this.dirty) {
			this.pageIndex = 1;
			GuildMember self = GuildInfo.getInstance().getMemberList().findByJobId(
				PlayerActor.getInstance2().getJobId());
			// A guild member missing from the member list keeps column 1.
			if (self != null) {
				int authority = self.getAuthorityLevel();
				if (2 < authority) {
					this.pageIndex = 0;
				}
			}
		}

		this.updateSlotColors();
		this.visible = false;
		this.popup = null;
	}

	/**
	 * Negative requests are ignored; the change is applied on the next applySubMenuChange().
	 */
	public void requestSubMenu(int menu) {
		if (menu < 0) return;
		this.scrollOffset = menu;
	}

	/**
	 * Buttons whose flag is false for the current page are drawn with the greyed colour; with
	 * pageIndex 2 only rows 0, 4, 5, 6 and 7 stay white.
	 */
	public void updateSlotColors(){
		for (int i = 0; i < this.buttons.length; ++i)
			this.buttons[i].setColour(this.selectedFlags[i][this.pageIndex] ? -1 : -6515564);
	}
}
