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
import app.island2.IslandMainScreen;
import app.account.*;
import app.config.FrameTimer;
import app.skill.IslandMenu;
import app.input.TextInput;
import java.util.Iterator;
import app.config2.FileSizeTable;
import app.skill.MessageQueue;
import app.skill.UiHitTest;
import app.ui.UiSprite;
import app.ui.MenuWindow;

// Guild menu screen: sets up its sub-menus, switches between them,
// and reads guild lists and profiles from the native side.
public class GuildMenu extends Screen {
    public static final String[] GUILD_UI_FILES = new String[]{
            "/ui/guild_introduction.dat", "/ui/guild_list.dat",
            "/ui/guild_submenu_list.dat", "/ui/guild_submenu.dat",
            "/ui/guild_searchappend_scroll.dat"
    };
    public static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private int pageIndex = 1;
	private int stage = 1;

	private boolean dirty;
	private int selectedIndex = 0;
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
	private ScoutListSection applyGuildMenu;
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
		this.applyGuildMenu = new ScoutListSection();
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
		if (GameConfig.guildSearchAppendEnabled == 1)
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

		// The fill covers the whole target.
		int w = GlTextRenderer.getTargetWidth();
		int h = GlTextRenderer.getTargetHeight();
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
						if (GameConfig.guildSearchAppendEnabled == 1)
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
		GlTextRenderer.setFontSize(this.lastIndex);
		for (TextLayout label : this.labels) label.draw();

		if (this.mode == 1) {
			GlTextRenderer.beginSprites();
			this.background.draw();
			GlTextRenderer.endSprites();
		}

		NativeUImanager.drawSsaOne(GUILD_UI_FILES[3]);
		int[] viewportRect = this.scrollBar.getViewBounds();
		int itemHeight = this.scrollBar.getItemSize();
		int numDisplay = this.buttons.length;
		int scrollOffset = this.scrollBar.getScrollOffset();
		int startIndex = this.scrollBar.getScrollIndex();
		// At most six buttons are drawn per frame, starting from the first visible one.
		int endIndex = Math.min(startIndex + 6, numDisplay);

		GlTextRenderer.setupViewportRect(viewportRect);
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
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setColor(-1);

		if (this.dialog.isShowing()) {
			this.dialog.drawWithInput();
		}

		GlTextRenderer.setFontSize(this.lastIndex);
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
		this.dialog.loadResources();
		this.dialog.hide();

		// pageIndex picks a column of selectedFlags: 2 with no guild, 1 for a guild member, 0 when
		// the member's authority level is above 2.
		this.pageIndex = 2;
		if (this.dirty) {
			this.pageIndex = 1;
			GuildMember self = GuildInfo.getInstance().getMemberList().findSlot(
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

    public static final String[] PARTS_UI_FILES = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"};
    private int panelState;
    private ColorPolygon polygon;

    public abstract class BaseSection {}

    public void update() {
        // Compares current guild membership against the state seen last update; a join or leave
        // shows the change dialog once, resets the submenu slide and records the new state.
        if ((GuildInfo.getInstance().getGuildId() > 0) != this.dirty) {
            this.dialog.showTexts(ISFramework.getStringArray("dialog_text_guild_change"));
            this.mode = 0;
            // Action 10 marks the pending dialog as the guild-change notice; its confirm branch
            // switches chat mode and banner instead of sending a profile.
            this.selectedIndex = 10;
            this.dirty = GuildInfo.getInstance().getGuildId() > 0;
        }

        // Advances the slide by one frame per update, so a full slide between frames 1 and 9 takes
        // eight updates.
        if (this.mode == 0) {
            if (this.stage < 9) {
                this.stage++;
                NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
                // Hit rectangles move with the animated frame and must be refreshed after every
                // frame change, or touches land on stale positions.
                this.scrollBar.updatePartRect();
            }
        } else if (this.stage > 1) {
            this.stage--;
            NativeUImanager.gotoFrame(GUILD_UI_FILES[3], this.stage);
            this.scrollBar.updatePartRect();
        }

        this.dialog.update();
        // A confirmed dialog is consumed here: the pending action runs only when button 0 was
        // chosen, and selectedIndex is cleared either way so the action never repeats.
        if (this.dialog.isConfirmed()) {
            int button = this.dialog.getSelection();
            switch (this.selectedIndex) {
                case 1:
                    if (button == 0) {
                        // Recruitment state lives on the guild profile; the flag is set before
                        // sendProfile so the sent profile carries the new value.
                        GuildInfo.getInstance().getGuildEmblem().setSendFlag((byte) 1);
                        GuildInfo.getInstance().getGuildEmblem().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_recruitment"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 2:
                    if (button == 0) {
                        GuildInfo.getInstance().getGuildEmblem().setSendFlag((byte) 0);
                        GuildInfo.getInstance().getGuildEmblem().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_recruitment"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 3:
                    if (button == 0) {
                        // Scout state lives on the player's own profile rather than the guild's.
                        PlayerActor.getInstance2().getEquipmentSet().setExtraFlag((byte) 1);
                        PlayerActor.getInstance2().getEquipmentSet().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_scout"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 4:
                    if (button == 0) {
                        PlayerActor.getInstance2().getEquipmentSet().setExtraFlag((byte) 0);
                        PlayerActor.getInstance2().getEquipmentSet().sendProfile();
                        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_scout"));
                    }
                    this.selectedIndex = 0;
                    break;
                case 10:
                    if (button == 0) {
                        ChatSender.setMode(4);
                        IslandMainScreen.setBannerMode(7);
                    }
                    this.selectedIndex = 0;
                    break;
                case 11:
                    if (button == 0) {
                        ChatSender.setMode(4);
                        IslandMainScreen.setBannerMode(7);
                    }
                    this.selectedIndex = 0;
                    break;
            }
            // Resetting after handling keeps the same confirmation from being processed again next
            // update.
            this.dialog.reset();
        } else if (!this.dialog.isShowing()) {
            byte pageNew;
            if (!this.dirty) {
                pageNew = 2;
            } else {
                // The player's member entry is looked up by job id; a missing entry is treated
                // like a member without authority.
                GuildMember member = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                // Only authority levels above 2 get page 0; levels 0 to 2 fall to page 1.
                if (member == null || 2 >= member.getAuthorityLevel()) {
                    pageNew = 1;
                } else {
                    pageNew = 0;
                }
            }
            // Slot colours are recomputed only when the page actually changes, not every update.
            if (this.pageIndex != pageNew) {
                this.pageIndex = pageNew;
                this.updateSlotColors();
            }
            // Colour -1 marks an enabled label and -6515564 a greyed one. In a guild, items 2 and
            // 3 toggle recruitment; outside one, items 6 and 7 toggle scouting.
            if (this.dirty) {
                if (this.pageIndex == 1) {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-6515564);
                } else if (GuildInfo.getInstance().getMemberList().getMembers().size() == this.maxItems) {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-6515564);
                } else if (GuildInfo.getInstance().getGuildEmblem().getSendFlag() == 1) {
                    this.buttons[3].setColour(-1);
                    this.buttons[2].setColour(-6515564);
                } else {
                    this.buttons[3].setColour(-6515564);
                    this.buttons[2].setColour(-1);
                }
            } else if (PlayerActor.getInstance2().getEquipmentSet().getExtraFlag() == 1) {
                this.buttons[7].setColour(-1);
                this.buttons[6].setColour(-6515564);
            } else {
                this.buttons[7].setColour(-6515564);
                this.buttons[6].setColour(-1);
            }

            this.applySubMenuChange();
            // The scroll bar is told the label count every update so its range follows the button
            // list.
            this.scrollBar.onItemCountChanged(this.buttons.length);

            // The visible flag is passed to the current section for exactly one update and then
            // cleared, so a section sees it as a one-shot "just shown" signal.
            switch (this.count) {
                case 0:
                    // Each section's update returns a section request that requestSubMenu acts on.
                    this.requestSubMenu(this.applyPanel.updateState(this.visible));
                    this.visible = false;
                    break;
                case 1:
                    this.requestSubMenu(this.applyPanel2.updateState(this.visible));
                    this.visible = false;
                    break;
                case 2:
                    this.requestSubMenu(this.recruitButtons.updateState(this.visible));
                    this.visible = false;
                    break;
                case 3:
                    this.requestSubMenu(this.confirmMenu.updateState(this.visible));
                    this.visible = false;
                    break;
                case 4:
                    this.requestSubMenu(this.searchPanel.update(this.visible));
                    this.visible = false;
                    break;
                case 5:
                    this.requestSubMenu(this.applyGuildMenu.update(this.visible));
                    this.visible = false;
                    break;
                case 6:
                    this.requestSubMenu(this.applyListScreen.updateState(this.visible));
                    this.visible = false;
                    break;
                case 7:
                    this.requestSubMenu(this.applyListPanel.updateState(this.visible));
                    this.visible = false;
                    break;
                case 8:
                    this.requestSubMenu(this.cancelPanel.update(this.visible));
                    this.visible = false;
                    break;
            }
        }
    }

    public boolean isTabEnabled() {
        // Tabs are locked while any dialog action is pending, and otherwise only when the current
        // section reports it is idle; an unknown section index locks them.
        if (this.selectedIndex != 0) {
            return false;
        } else {
            switch (this.count) {
                case 0:
                    return this.applyPanel.isIdle();
                case 1:
                    return this.applyPanel2.isIdle();
                case 2:
                    return this.recruitButtons.isIdle();
                case 3:
                    return this.confirmMenu.isIdle();
                case 4:
                    return this.searchPanel.isIdle();
                case 5:
                    return this.applyGuildMenu.isIdle();
                case 6:
                    return this.applyListScreen.isIdle();
                case 7:
                    return this.applyListPanel.currentSet();
                case 8:
                    return this.cancelPanel.isIdle();
                default:
                    return false;
            }
        }
    }

    public void handleInput() {
        // An interactive dialog takes all input; nothing below runs while it is up.
        if (this.dialog.isInteractive()) {
            this.dialog.handleTouch();
        } else {
            boolean allowMenuAction;
            // The current section receives input only while mode is 0; in mode 1 the submenu owns
            // input and menu actions are always allowed.
            if (this.mode == 0) {
                switch (this.count) {
                    case 0:
                        this.requestSubMenu(this.applyPanel.handleInput(this.mode));
                        allowMenuAction = this.applyPanel.isReady();
                        break;
                    case 1:
                        this.requestSubMenu(this.applyPanel2.handleInput(this.mode));
                        allowMenuAction = this.applyPanel2.canLeave();
                        break;
                    case 2:
                        this.requestSubMenu(this.recruitButtons.handleInput(this.mode));
                        allowMenuAction = this.recruitButtons.allDropdownsClosed();
                        break;
                    case 3:
                        this.requestSubMenu(this.confirmMenu.handleInput(this.mode));
                        allowMenuAction = this.confirmMenu.dropdownsClosed();
                        break;
                    case 4:
                        this.requestSubMenu(this.searchPanel.handleInput(this.mode));
                        allowMenuAction = this.searchPanel.allSlotsIdle();
                        break;
                    case 5:
                        this.requestSubMenu(this.applyGuildMenu.handleInput(this.mode));
                        allowMenuAction = this.applyGuildMenu.isComplete();
                        break;
                    case 6:
                        this.requestSubMenu(this.applyListScreen.handleTouch(this.mode));
                        allowMenuAction = this.applyListScreen.isActive();
                        break;
                    case 7:
                        this.requestSubMenu(this.applyListPanel.processInput(this.mode));
                        allowMenuAction = this.applyListPanel.getExtras();
                        break;
                    case 8:
                        this.requestSubMenu(this.cancelPanel.handleInput(this.mode));
                        allowMenuAction = this.cancelPanel.isReady();
                        break;
                    default:
                        allowMenuAction = true;
                }
            } else {
                allowMenuAction = true;
            }

            // Touch handling runs every call, but a selection is acted on only when the submenu is
            // fully out (mode 1, frame 1) and the section allows leaving.
            this.scrollBar.handleTouchFull(this.buttons.length);
            if (this.mode == 1 && this.stage == 1 && this.scrollBar.isChanged() && allowMenuAction) {
                int index = this.scrollBar.getSelectedIndex();
                // Only the nine submenu items 0..8 map to actions; any other index is ignored.
                if (index >= 0 && index < 9) {
                    byte recruitFlag;
                    // recruitFlag means guild recruitment when in a guild and player scouting
                    // otherwise, so items 2/3 and 6/7 read the same variable for different flags.
                    if (this.dirty) {
                        recruitFlag = GuildInfo.getInstance().getGuildEmblem().getSendFlag();
                    } else {
                        recruitFlag = PlayerActor.getInstance2().getEquipmentSet().getExtraFlag();
                    }

                    // Items disabled on the current page are ignored, even if the player selects
                    // them.
                    if (this.selectedFlags[index][this.pageIndex]) {
                        switch (index) {
                            case 0:
                                this.requestSubMenu(0);
                                this.mode = 0;
                                break;
                            case 1:
                                this.requestSubMenu(1);
                                this.mode = 0;
                                break;
                            case 2:
                                // Turning recruitment on needs it off and room under the member
                                // limit; otherwise the item does nothing and the submenu stays
                                // open.
                                if (recruitFlag == 0 && GuildInfo.getInstance().getMemberList().getMembers().size() < this.maxItems) {
                                    this.dialog.showInputs(ISFramework.getStringArray("dialog_text_recruitment_on"));
                                    this.mode = 0;
                                    this.selectedIndex = 1;
                                }
                                break;
                            case 3:
                                // Turning recruitment off also requires the guild not to be full,
                                // matching the greyed state set in update.
                                if (recruitFlag == 1 && GuildInfo.getInstance().getMemberList().getMembers().size() < this.maxItems) {
                                    this.dialog.showInputs(ISFramework.getStringArray("dialog_text_recruitment_off"));
                                    this.mode = 0;
                                    this.selectedIndex = 2;
                                }
                                break;
                            case 4:
                                // Reselecting the section already shown restarts its search
                                // instead of reopening it.
                                if (this.count == 2) {
                                    this.recruitButtons.resetSearch();
                                } else {
                                    this.requestSubMenu(2);
                                }
                                // Any accepted action sets mode 0, which slides the submenu back
                                // out of the way.
                                this.mode = 0;
                                break;
                            case 5:
                                this.requestSubMenu(3);
                                this.mode = 0;
                                break;
                            case 6:
                                if (recruitFlag == 0) {
                                    this.dialog.showInputs(ISFramework.getStringArray("dialog_text_scout_on"));
                                    this.mode = 0;
                                    this.selectedIndex = 3;
                                }
                                break;
                            case 7:
                                if (recruitFlag == 1) {
                                    this.dialog.showInputs(ISFramework.getStringArray("dialog_text_scout_off"));
                                    this.mode = 0;
                                    this.selectedIndex = 4;
                                }
                                break;
                            case 8:
                                // Same rule as item 4: a repeat selection of section 4 resets it
                                // in place.
                                if (this.count == 4) {
                                    this.searchPanel.reset();
                                } else {
                                    this.requestSubMenu(4);
                                }
                                this.mode = 0;
                                break;
                        }
                    }
                }
            }

            // The arrow is checked only when the section allows menu actions, so it cannot toggle
            // the submenu mid-edit.
            if (allowMenuAction) {
                int touchCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[3]);

                // touchNames holds pairs of part name and touch type
                for (int i = 0; i < touchCount; i += 2) {
                    String partName = NativeUImanager.touchNames[i];
                    String touchType = NativeUImanager.touchNames[i + 1];
                    // Only the DOWN event on the arrow toggles, so one press flips the mode once
                    // rather than on every move or release.
                    if (touchType.equals("DOWN") && partName.equals("arrow_hit")) {
                        ISFramework.moveToPart(i);
                        this.mode ^= 1;
                    }
                }
            }
        }
    }

    public class GuildProfileMenu extends GuildMenu.BaseSection {
        // Opening the section sets its frames and reads the profile.
        void open() {
            loadProfile();
        }

        ScrollPanel layout = new ScrollPanel();
        /**
         * The guild-profile layout frame depends on whether guild ids are shown: frame 1 when
         * enabled, frame 8 otherwise; player-profile parts always come from frame 1.
         */
        private final int frameIndex = GameConfig.guildIdEnabled == 1 ? 1 : 8;
        private int profileType;

        /** Player profile texts; index 9 holds the comment lines */
        private TextLayout[] applyTextList;
        /** Guild profile texts; index 9 holds the comment lines */
        private TextLayout[] guildComments;
        private TextLayout[] backButtons;
        /** Buttons shown on the player's own profile */
        private TextLayout[] guildButtons;
        /** Buttons shown on the guild profile */
        private TextLayout[] recruitButtonList;
        /** Enabled flags of the guild profile buttons per page */
        private boolean[][] enabledFlags;

        /** Popup dialog for confirmation prompts */
        private PopupDialog panel;

        private double elapsed;

        public GuildProfileMenu() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
            // Part positions are read from the frame currently set, so every gotoFrame here must
            // precede the reads that depend on it.
            int[][] backPositions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "back_button_center")};
            String[] backLabels = new String[]{ISFramework.getString("guild_introduction_back")};
            this.backButtons = TextLayout.fromArrays(backLabels, backPositions, new int[]{2});
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
            String[][] guildLabels = new String[][]{ISFramework.getStringArray("guild_check_recruitment_mail_split"),
                ISFramework.getStringArray("guild_change_guild_profile_split"),
                ISFramework.getStringArray("guild_member_recruitment_on_split"),
                ISFramework.getStringArray("guild_member_recruitment_off_split"),
                ISFramework.getStringArray("guild_scout_list_split"),
                ISFramework.getStringArray("guild_scout_apply_list_split")};
            String[] guildParts = new String[]{"profile_button_center0", "profile_button_center1", "profile_button_center2", "profile_button_center3", "profile_button_center4", "profile_button_center5"};
            // Rows follow the six guild buttons; columns are pages 0 and 1, so members without
            // authority may only use buttons 0 and 5.
            this.enabledFlags = new boolean[6][];
            this.enabledFlags[0] = new boolean[]{true, true};
            this.enabledFlags[1] = new boolean[]{true, false};
            this.enabledFlags[2] = new boolean[]{true, false};
            this.enabledFlags[3] = new boolean[]{true, false};
            this.enabledFlags[4] = new boolean[]{true, false};
            this.enabledFlags[5] = new boolean[]{true, true};
            this.recruitButtonList = new TextLayout[6];
            int partIndex = 0;

            for (int i = 0; i < 6; i++) {
                String[] label = guildLabels[i];
                // A label split into two strings uses parts with suffix "0" and "1"; a single
                // string uses the bare part; any other length leaves the slot null.
                if (label.length == 2) {
                    int[][] positions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex] + "0"),
                        NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex] + "1")};
                    this.recruitButtonList[partIndex] = new TextLayout(label, positions);
                } else if (label.length == 1) {
                    int[][] positions = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], guildParts[partIndex])};
                    this.recruitButtonList[partIndex] = new TextLayout(label, positions);
                }

                partIndex++;
            }

            TextLayout[] guildButtonList = this.recruitButtonList;

            for (int i = 0; i < guildButtonList.length; i++) {
                TextLayout button = guildButtonList[i];
                // This loop expects every slot filled; a label of neither one nor two strings
                // leaves a null that fails here.
                button.setMode(2);
            }

            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
            // With the search-append option, the fifth player button shows the search label
            // instead of the recruitment list label.
            String recruitListKey = GameConfig.guildSearchAppendEnabled == 1 ? "search_guild_append" : "guild_recruitment_list_split";
            String[][] playerLabels = new String[][]{ISFramework.getStringArray("guild_check_scout_mail_split"),
                ISFramework.getStringArray("guild_change_my_profile_split"),
                ISFramework.getStringArray("guild_scout_on_split"),
                ISFramework.getStringArray("guild_scout_off_split"),
                ISFramework.getStringArray(recruitListKey),
                ISFramework.getStringArray("guild_recruitment_apply_list_split")};
            String[] playerParts = new String[]{"profile_button_center0", "profile_button_center1", "profile_button_center2", "profile_button_center3", "profile_button_center4", "profile_button_center5"};
            Vector texts = new Vector();
            Vector positions = new Vector();
            int playerPartIndex = 0;

            for (int i = 0; i < 6; i++) {
                String[] label = playerLabels[i];
                // Player buttons are flattened into one layout per string, so a two-line label
                // adds two entries and the array can be longer than six.
                if (label.length == 2) {
                    texts.add(label[0]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex] + "0"));
                    texts.add(label[1]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex] + "1"));
                } else if (label.length == 1) {
                    texts.add(label[0]);
                    positions.add(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], playerParts[playerPartIndex]));
                }

                playerPartIndex++;
            }

            this.guildButtons = TextLayout.fromVectors(texts, positions);
            TextLayout[] playerButtonList = this.guildButtons;

            for (int i = 0; i < playerButtonList.length; i++) {
                TextLayout button = playerButtonList[i];
                button.setMode(2);
            }

            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
            int[][] guildCommentBoxes = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")};
            // Ten slots: 0..8 are single profile lines placed in loadProfile, 9 holds the three
            // comment lines.
            this.guildComments = new TextLayout[10];

            for (int i = 0; i < this.guildComments.length; i++) {
                this.guildComments[i] = new TextLayout();
            }

            this.guildComments[9].setBoxes(guildCommentBoxes);
            NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
            int[][] playerCommentBoxes = new int[][]{NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str0"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str1"),
                NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "comment_str2")};
            this.applyTextList = new TextLayout[10];

            for (int i = 0; i < this.applyTextList.length; i++) {
                this.applyTextList[i] = new TextLayout();
            }

            this.applyTextList[9].setBoxes(playerCommentBoxes);
            this.layout.setParts(
                GUILD_UI_FILES[0], "profile_hit", "profile_viewport", "profile_singlesize", "profile_bar", "profile_bar_holder", "profile_bar_hit");
            // Reapplied in loadProfile so the scroll is reset each time the profile opens.
            this.layout.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
            this.profileType = 0;
            this.panel = new PopupDialog();
            this.panel.setAnimated(true);
        }

        void draw() {
            GlTextRenderer.setTextColor(-1);
            TextLayout[] backList = this.backButtons;

            for (int i = 0; i < backList.length; i++) {
                TextLayout button = backList[i];
                button.draw();
            }

            int[] viewBounds = this.layout.getViewBounds();
            this.layout.getItemSize();
            int scrollOffset = this.layout.getScrollOffset();
            GlTextRenderer.setupViewportRect(viewBounds);
            GlTextRenderer.getScreenInfo().getScaleY();
            // The scroll offset is in layout units and is scaled to screen pixels for the native
            // draw; text below is offset in unscaled units.
            int offsetY = (int) -((double) scrollOffset * GlTextRenderer.getScreenInfo().getScaleY());
            NativeUImanager.setPosition(GUILD_UI_FILES[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), offsetY);
            NativeUImanager.drawSsaOne(GUILD_UI_FILES[1]);
            if (GuildInfo.getInstance().getGuildId() > 0) {
                TextLayout[] list = this.guildComments;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }

                list = this.recruitButtonList;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }
            } else {
                TextLayout[] list = this.applyTextList;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }

                list = this.guildButtons;

                for (int i = 0; i < list.length; i++) {
                    TextLayout text = list[i];
                    text.drawOffset(0, -scrollOffset);
                }
            }

            // The native part position is restored after drawing so other users of this file are
            // not left scrolled.
            NativeUImanager.setPosition(GUILD_UI_FILES[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            if (this.panel.isShowing()) {
                this.panel.drawWithInput();
            }
        }

        void loadProfile() {
            NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 1);
            this.layout.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
            // Guild members get the guild profile; players without a guild get their own profile.
            // Each path sets the matching frame before reading its part boxes.
            if (GuildInfo.getInstance().getGuildId() > 0) {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], this.frameIndex);
                NativeConnection.sendRequestGuildProfile(GuildInfo.getInstance().getGuildId());
                this.profileType = 1;
                this.guildComments[0].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str0"));
                this.guildComments[1].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str1"));
                this.guildComments[2].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str2"));
                this.guildComments[3].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str3"));
                this.guildComments[4].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str4"));
                this.guildComments[5].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str5"));
                this.guildComments[6].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str6"));
                this.guildComments[7].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str7"));
                this.guildComments[8].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str8"));

                for (int i = 0; i < this.recruitButtonList.length; i++) {
                    // Button colours follow the page the outer menu computed, using the same
                    // enabled and greyed colours.
                    this.recruitButtonList[i].setColour(
                        this.enabledFlags[i][GuildMenu.this.pageIndex] ? -1 : -6515564);
                }
            } else {
                NativeUImanager.gotoFrame(GUILD_UI_FILES[1], 1);
                NativeConnection.sendRequestPlayerProfile(PlayerActor.getInstance2().getJobId());
                this.profileType = 6;
                this.applyTextList[0].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str0"));
                this.applyTextList[1].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str1"));
                this.applyTextList[2].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str2"));
                this.applyTextList[3].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str3"));
                this.applyTextList[4].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str4"));
                // Player slot 5 onward map to parts str6..str9, so part str5 is never used for
                // player profiles.
                this.applyTextList[5].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str6"));
                this.applyTextList[6].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str7"));
                this.applyTextList[7].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str8"));
                this.applyTextList[8].setBox(NativeUImanager.getPartsPosition(GUILD_UI_FILES[1], "profile_draw_str9"));
            }

            this.panel.loadResources();
            this.elapsed = 0.0;
        }

        public void fillProfileText() {
            int guildId = GuildInfo.getInstance().getGuildId();
            if (guildId > 0) {
                GuildProfile profile = GuildInfo.getInstance().getGuildEmblem();
                if (GameConfig.guildNameColorEnabled == 1) {
                    // The native colour is added to -16777216 (0xFF000000) to force full alpha;
                    // e.g. 0x00FF00 becomes opaque green.
                    this.guildComments[0].setColour(-16777216 + NativeConnection.GetGuildNameColor());
                }

                this.guildComments[0].setText(GuildInfo.getInstance().getGuildNameText());
                this.guildComments[1].setText(String.format(ISFramework.getString("profile_guild_level"), profile.getRank()));
                if (profile.getSendFlag() == 1) {
                    this.guildComments[2].setText(ISFramework.getString("profile_recruit_wanted"));
                } else {
                    this.guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                }

                this.guildComments[4].setText(String.format(ISFramework.getString("play_time_item"), profile.getPlayTimeText()));
                this.guildComments[5].setText(String.format(ISFramework.getString("play_policy_item"), profile.getPlayPolicyText()));
                this.guildComments[3].setText(
                    String.format(
                        ISFramework.getString("profile_member_num"), GuildInfo.getInstance().getMemberList().getMembers().size(), GuildMenu.this.maxItems
                    )
                );
                this.guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), 0));
                if (GameConfig.guildIdEnabled == 1) {
                    this.guildComments[8].setText(String.format(ISFramework.getString("profile_guild_id"), GuildInfo.getInstance().getGuildId()));
                } else {
                    this.guildComments[8].setText("");
                }

                String[] profileLines = profile.getProfileLines();
                // An empty first profile line shows the default comment with two blank lines,
                // keeping three lines for the comment slot.
                if (profileLines[0].equals("")) {
                    this.guildComments[9].setTexts(new String[]{GuildProfile.DEFAULT_COMMENT, "", ""});
                } else {
                    int[] commentBox = NativeUImanager.getPartsPosition(GuildMenu.GUILD_UI_FILES[1], "comment_str0");
                    // The wrap width is the comment box width, right edge minus left edge, taken
                    // from the frame currently set.
                    String[] lines = ChatLogView.wrapChars(profileLines[0], "", commentBox[2] - commentBox[0]);
                    // Keep at most the first three wrapped lines
                    if (lines.length >= 3) {
                        String[] shownLines = new String[]{"", "", ""};
                        int shownCount = 0;
                        int lineCount = lines.length;

                        for (int i = 0; i < lineCount && shownCount < 3; i++) {
                            String line = lines[i];
                            shownLines[shownCount] = line;
                            shownCount++;
                        }

                        lines = shownLines;
                    }

                    this.guildComments[9].setTexts(lines);
                }
            } else {
                PlayerProfile profile = PlayerActor.getInstance2().getEquipmentSet();
                this.applyTextList[0].setText(PlayerActor.getInstance2().getName());
                // State 0 shows the "man" label; any other value shows "woman".
                if (PlayerActor.getInstance2().getCurrentState() == 0) {
                    this.applyTextList[2].setText(String.format(ISFramework.getString("profile_gender"), ISFramework.getString("man")));
                } else {
                    this.applyTextList[2].setText(String.format(ISFramework.getString("profile_gender"), ISFramework.getString("woman")));
                }

                this.applyTextList[1].setText(String.format(ISFramework.getString("profile_player_level"), profile.getIconId()));
                this.applyTextList[3].setText(PlayerActor.getInstance2().getActionName());
                if (profile.getExtraFlag() == 1) {
                    this.applyTextList[4].setText(ISFramework.getString("profile_scout_wanted"));
                } else {
                    this.applyTextList[4].setText(ISFramework.getString("profile_scout_stop"));
                }

                this.applyTextList[5].setText(String.format(ISFramework.getString("play_time_item"), profile.getPlayTimeName()));
                this.applyTextList[6].setText(String.format(ISFramework.getString("play_policy_item"), profile.getPlayPolicyName()));
                String[] comments = profile.getComments();
                if (comments[0].equals("")) {
                    this.applyTextList[9].setTexts(new String[]{PlayerProfile.DEFAULT_COMMENT, "", ""});
                } else {
                    int[] commentBox = NativeUImanager.getPartsPosition(GuildMenu.GUILD_UI_FILES[1], "comment_str0");
                    String[] lines = ChatLogView.wrapChars(comments[0], "", commentBox[2] - commentBox[0]);
                    // Keep at most the first three wrapped lines
                    if (lines.length >= 3) {
                        String[] shownLines = new String[]{"", "", ""};
                        int shownCount = 0;
                        int lineCount = lines.length;

                        for (int i = 0; i < lineCount && shownCount < 3; i++) {
                            String line = lines[i];
                            shownLines[shownCount] = line;
                            shownCount++;
                        }

                        lines = shownLines;
                    }

                    this.applyTextList[9].setTexts(lines);
                }
            }
        }

        boolean isReady() { return true; }
        boolean isIdle() { return this.profileType == 0; }

        // Returns the action picked by the touch, or -1 when nothing was picked
        int handleInput(int touchState) {
            int result = -1;
            int[] touchData;
            int[] viewBounds;
            int scrollBase;
            int touchX;
            int touchY;

            if (profileType == 1 || profileType == 6 || profileType == 7 || profileType == 8 || profileType == 9 || profileType == 10) {
                if (panel.isInteractive()) {
                    panel.handleTouch();
                }
            } else if ((profileType == 2 || profileType == 3 || profileType == 4 || profileType == 5) && panel.isInteractive()) {
                panel.handleTouch();
            } else if (touchState == 0) {
                layout.handleTouchFull(4);
                if (layout.isChanged()) {
                    touchData = layout.getDownPosition();
                    viewBounds = layout.getViewBounds();
                    scrollBase = layout.getScrollOffset();
                    // Converts the touch into layout-local coordinates. The Y origin is flipped
                    // against the target width, then shifted by the scroll offset, so the hit
                    // tests below use content coordinates.
                    int offsetY = GlTextRenderer.getTargetHeight() - viewBounds[1] - viewBounds[3];
                    result = 5;
                    touchData[0] -= viewBounds[0];
                    touchData[1] = touchData[1] - offsetY + scrollBase;
                    touchX = touchData[0];
                    touchY = touchData[1];

                    // The same hit areas map to different actions depending on guild membership.
                    // For example, hit0 gives 6 inside a guild and 5 outside one.
                    if (GuildInfo.getInstance().getGuildId() > 0) {
                        GuildMember guildMemberByChar = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                        result = -1;
                        if (guildMemberByChar != null) {
                            // Members with an authority level of 2 or lower only get hit0 and
                            // hit5. The recruit toggles and the other buttons are ignored for
                            // them.
                            if (2 < guildMemberByChar.getAuthorityLevel()) {
                                result = -1;
                                if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit0", touchX, touchY)) {
                                    result = 6;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit1", touchX, touchY)) {
                                    result = 1;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit2", touchX, touchY)) {
                                    int recruitFlag2 = GuildInfo.getInstance().getGuildEmblem().getRecruitFlag();
                                    result = -1;
                                    // The toggle only opens its confirm dialog when it would
                                    // change the flag and the guild is below its member cap.
                                    // Otherwise the touch is swallowed, with a result of -1.
                                    if (recruitFlag2 == 0 && GuildInfo.getInstance().getMemberList().getEntries().size() < GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                                        profileType = 2;
                                        panel.showInputs(ISFramework.getStringArray("dialog_text_recruitment_on"));
                                    }
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit3", touchX, touchY)) {
                                    int recruitFlag3 = GuildInfo.getInstance().getGuildEmblem().getRecruitFlag();
                                    result = -1;
                                    if (recruitFlag3 == 1 && GuildInfo.getInstance().getMemberList().getEntries().size() < GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                                        profileType = 3;
                                        panel.showInputs(ISFramework.getStringArray("dialog_text_recruitment_off"));
                                    }
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit4", touchX, touchY)) {
                                    result = 4;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit5", touchX, touchY)) {
                                    result = 8;
                                }
                            } else {
                                result = -1;
                                if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit0", touchX, touchY)) {
                                    result = 6;
                                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_button_hit5", touchX, touchY)) {
                                    result = 8;
                                }
                            }
                        }
                    } else {
                        String[] names = GUILD_UI_FILES;
                        result = -1;
                        if (IslandMenu.hitTest(names[1], "profile_button_hit0", touchX, touchY)) {
                            result = 5;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit1", touchX, touchY)) {
                            result = 3;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit2", touchX, touchY)) {
                            PlayerProfile equipmentSet = PlayerActor.getInstance2().getEquipmentSet();
                            result = -1;
                            if (equipmentSet.getScoutFlag() == 0) {
                                profileType = 4;
                                panel.showInputs(ISFramework.getStringArray("dialog_text_scout_on"));
                            }
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit3", touchX, touchY)) {
                            PlayerProfile equipmentSet2 = PlayerActor.getInstance2().getEquipmentSet();
                            result = -1;
                            if (equipmentSet2.getScoutFlag() == 1) {
                                profileType = 5;
                                panel.showInputs(ISFramework.getStringArray("dialog_text_scout_off"));
                            }
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit4", touchX, touchY)) {
                            result = 2;
                        } else if (IslandMenu.hitTest(names[1], "profile_button_hit5", touchX, touchY)) {
                            result = 7;
                        }
                    }
                }
                int nativePartCount = NativeUImanager.updateTouchParts(GUILD_UI_FILES[0]);
                for (int ti = 0; ti < nativePartCount; ti += 2) {
                    String nativePartName = NativeUImanager.touchNames[ti];
                    String nativePartEvent = NativeUImanager.touchNames[ti + 1];
                    boolean z = false;
                    // The back button acts on DOWN and returns at once. That skips any result
                    // already chosen by the profile hit tests in the same frame.
                    if (nativePartEvent.equals("DOWN") && nativePartName.equals("back_button_hit")) {
                        z = true;
                    }
                    if (z) {
                        ISFramework.moveToPart(ti);
                        ChatCommandSender.sendCommand(4);
                        IslandMainScreen.setBannerMode(7);
                        return -1;
                    }
                }
            }
            return result;
        }

        int updateState(boolean typewriterDone) {
            int result2 = -1;
            byte[] applyList;
            ByteArrayInputStream boughtStream;
            DataInputStream applyStream;
            boolean cantRecruit;
            switch (profileType) {
                case 1: //guild profile
                    // Profile request states, as this switch reads them: 2 means the reply has
                    // arrived, -1 aborts with 99, and any other value keeps polling. The same
                    // pattern repeats for each request below.
                    int stateGuildProfile = NativeConnection.getStateGuildProfile();
                    if (stateGuildProfile == 2) {
                        // The profile data must be applied before fillProfileText, so the text
                        // reflects the new reply. The apply-user-list request is sent now so that
                        // state 7 has something to poll next frame.
                        GuildMenu.updateGuildProfile();
                        NativeConnection.setStateGuildProfile(0);
                        NativeConnection.sendRequestApplyUserList();
                        profileType = 7;
                        fillProfileText();
                        GuildMember member2 = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
                        // Only members with an authority level above 2 may toggle recruiting. A
                        // player missing from the member list is treated as having no rights, and
                        // both buttons are greyed.
                        if (member2 == null || 2 >= member2.getAuthorityLevel()) {
                            // -6515564 is the greyed-out colour and -1 is the active colour. The
                            // button that would set the flag to its current value is always the
                            // one greyed.
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else if (GuildInfo.getInstance().getGuildEmblem().getRecruitFlag() == 1) {
                            //guild want is active
                            recruitButtonList[3].setColour(-1);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //guild want is taken down
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-1);
                        }
                        elapsed = 0.0;
                        result2 = -1;
                    } else if (stateGuildProfile == -1) {
                        NativeConnection.setStateGuildProfile(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        elapsed += FrameTimer.getFrameDelta();
                        return -1;
                    } else {
                        // On timeout the state is forced to -2 and 99 is returned. Here that is
                        // the signal to close the profile, unlike the list requests below, which
                        // open a retry dialog.
                        NativeConnection.setStateGuildProfile(-2);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    }
                    break;
                case 2: //recruitment on
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 1);
                            GuildInfo.getInstance().getGuildEmblem().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_recruitment"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 3: //recruitment off
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 0);
                            GuildInfo.getInstance().getGuildEmblem().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_recruitment"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 4: //scout want
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            PlayerActor.getInstance2().getEquipmentSet().setScoutFlag((byte) 1);
                            PlayerActor.getInstance2().getEquipmentSet().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("begin_scout"));
                            fillProfileText();
                            // fillProfileText runs twice here, unlike the other confirm cases.
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 5: //take down scout want
                    panel.update();
                    if (panel.isConfirmed()) {
                        if (panel.getSelection() == 0) {
                            PlayerActor.getInstance2().getEquipmentSet().setScoutFlag((byte) 0);
                            PlayerActor.getInstance2().getEquipmentSet().save();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stop_scout"));
                            fillProfileText();
                        }
                        profileType = 0;
                        panel.reset();
                    }
                    result2 = -1;
                    break;
                case 6:
                    int statePlayerProfile = NativeConnection.getStatePlayerProfile();
                    if (statePlayerProfile == 2) {
                        GuildMenu.updatePlayerProfile();
                        NativeConnection.setStatePlayerProfile(0);
                        fillProfileText();
                        if (PlayerActor.getInstance2().getEquipmentSet().getScoutFlag() == 1) {
                            applyTextList[3].setColour(-1);
                            applyTextList[2].setColour(-6515564);
                        } else {
                            applyTextList[3].setColour(-6515564);
                            applyTextList[2].setColour(-1);
                        }
                        NativeConnection.sendRequestScoutGuildList();
                        profileType = 10;
                        elapsed = 0.0;
                        result2 = -1;
                    } else if (statePlayerProfile == -1) {
                        NativeConnection.setStatePlayerProfile(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        elapsed += FrameTimer.getFrameDelta();
                        return -1;
                    } else {
                        NativeConnection.setStatePlayerProfile(-2);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    }
                    break;
                case 7: //if guild: packet received
                    int appliedStatus = NativeConnection.getStateApplyUserList(); //applied member status
                    // Guild chain: 1 → 7 (applications count) → 8 (scout count) → 0. Each step
                    // sends the next request only once its own reply has been read.
                    if (appliedStatus == 2) {
                        NativeConnection.setStateApplyUserList(0);
                        applyList = NativeConnection.getApplyUserList();
                        // A null list returns without changing profileType, but the state was
                        // already reset to 0. The screen then stays in 7 and keeps polling,
                        // counting no time, until the next timeout decision.
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            // Only the leading count is read from the reply. A read failure leaves
                            // the old text, shows a toast only when release mode is 1, and still
                            // moves on to the next request.
                            guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_APPLY_USER " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        NativeConnection.sendRequestWaitScoutList();
                        profileType = 8;
                        elapsed = 0.0;
                        return -1;
                    } else if (appliedStatus == -1) {
                        NativeConnection.setStateApplyUserList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        // -2 is set by the timeout branch below after the retry dialog is shown.
                        // In that state the dialog owns input, and elapsed is not advanced, so the
                        // timeout cannot fire again while it is open.
                        if (appliedStatus == -2) {
                            //error, couldn't get applied user list
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                // Selection 0 is "reconnect" and resends the same request.
                                // Selection 1 is "skip": it shows a count of 0 and moves on to the
                                // next step of the chain.
                                if (selection != 0) {
                                    if (selection == 1) {
                                        NativeConnection.sendRequestWaitScoutList();
                                        guildComments[6].setText(String.format(ISFramework.getString("profile_applications"), 0));
                                        profileType = 8;
                                    }
                                } else {
                                    NativeConnection.sendRequestApplyUserList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        // When the timeout ends a list request, the dialog is opened and the state
                        // is set to -2. The screen stays in the same profileType instead of
                        // failing the whole profile.
                        NativeConnection.setStateApplyUserList(-2);
                        //error, couldn't get applied user list
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_apply"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                case 8: //if guild: check has been scouted
                    int alreadyScouted = NativeConnection.getStateWaitScoutList(); //already scouted status
                    if (alreadyScouted == 2) {
                        NativeConnection.setStateWaitScoutList(0);
                        applyList = NativeConnection.getWaitScoutList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            guildComments[7].setText(String.format(ISFramework.getString("profile_scouts"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_SCOUT_USER " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        profileType = 0;
                        elapsed = 0.0;
                        return -1;
                    } else if (alreadyScouted == -1) {
                        NativeConnection.setStateWaitScoutList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (alreadyScouted == -2) {
                            //error, couldn't get scout list
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                if (selection != 0) {
                                    // Skipping the scout count ends the guild chain, since 8 is
                                    // the last step.
                                    if (selection == 1) {
                                        profileType = 0;
                                        guildComments[7].setText(String.format(ISFramework.getString("profile_scouts"), 0));
                                    }
                                } else {
                                    NativeConnection.sendRequestWaitScoutList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        NativeConnection.setStateWaitScoutList(-2);
                        //error, couldn't get scout list
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_scout"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                // Scout chain for a player with no guild: 6 → 10 (scout-target guilds) → 9
                // (applications) → 0. This mirrors the guild chain in reverse order.
                case 9: //if scout team: check has been applied
                    int waitApplyList = NativeConnection.getStateWaitApplyList(); //already applied status
                    if (waitApplyList == 2) {
                        NativeConnection.setStateWaitApplyList(0);
                        applyList = NativeConnection.getWaitApplyList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            applyTextList[7].setText(String.format(ISFramework.getString("profile_applications"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_APPLY_GUILD " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException e2) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        profileType = 0;
                        elapsed = 0.0;
                        return -1;
                    } else if (waitApplyList == -1) {
                        NativeConnection.setStateWaitApplyList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (waitApplyList == -2) {
                            //error
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection2 = panel.getSelection();
                                if (selection2 != 0) {
                                    if (selection2 == 1) {
                                        applyTextList[7].setText(String.format(ISFramework.getString("profile_applications"), 0));
                                        profileType = 0;
                                    }
                                } else {
                                    NativeConnection.sendRequestWaitApplyList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                            return -1;
                        }
                        // Unlike the other list cases, this falls through to the common refresh
                        // below after a dialog update. It returns -1 either way.
                        result2 = -1;
                    } else {
                        NativeConnection.setStateWaitApplyList(-2);
                        //error
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_apply"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
                case 10: //if scout team: scout target guilds
                    int targetGuildsList = NativeConnection.getStateScoutGuildList(); //target guild list
                    if (targetGuildsList == 2) {
                        NativeConnection.setStateScoutGuildList(0);
                        applyList = NativeConnection.getScoutGuildList();
                        if (applyList == null) {
                            return -1;
                        }
                        boughtStream = new ByteArrayInputStream(applyList);
                        applyStream = new DataInputStream(boughtStream);
                        try {
                            applyTextList[8].setText(String.format(ISFramework.getString("profile_scouts"), NativeConnection.readCount(applyStream)));
                        } catch (Exception e) {
                            if (ReportConfig.getReleaseMode() == 1)
                                ISFramework.showToast("STATE_CONNECT_SCOUT_GUILD " + e);
                        } finally {
                            try {
                                applyStream.close();
                            } catch (IOException ex) {
                            }
                            try {
                                boughtStream.close();
                            } catch (IOException ex2) {
                            }
                        }
                        NativeConnection.sendRequestWaitApplyList();
                        profileType = 9;
                        elapsed = 0.0;
                        return -1;
                    } else if (targetGuildsList == -1) {
                        NativeConnection.setStateScoutGuildList(0);
                        profileType = 0;
                        elapsed = 0.0;
                        result2 = 99;
                    } else if (GameConfig.networkTimeout != 1 || elapsed <= 3000.0) {
                        if (targetGuildsList == -2) {
                            //error, couldn't get scout target guilds
                            //dialog: message, reconnect, skip
                            panel.update();
                            if (panel.isConfirmed()) {
                                int selection = panel.getSelection();
                                if (selection != 0) {
                                    if (selection == 1) {
                                        NativeConnection.sendRequestWaitApplyList();
                                        applyTextList[8].setText(String.format(ISFramework.getString("profile_scouts"), 0));
                                        profileType = 9;
                                    }
                                } else {
                                    NativeConnection.sendRequestScoutGuildList();
                                }
                                elapsed = 0.0;
                                panel.reset();
                            }
                        } else {
                            elapsed += FrameTimer.getFrameDelta();
                        }
                        return -1;
                    } else {
                        NativeConnection.setStateScoutGuildList(-2);
                        //error, couldn't get scout target guilds
                        //dialog: message, reconnect, skip
                        panel.showInputsWithLabels(ISFramework.splitStrings(String.format(ISFramework.getString("connection_failes_information"), ISFramework.getString("guild_introduction_info_scout"))), ISFramework.getString("reconnect"), ISFramework.getString("skip"));
                        elapsed = 0.0;
                        return -1;
                    }
                    break;
            }

            // Common tail, reached only by breaks: every path above that returns early skips this
            // refresh of button colours and recruit and scout text.
            layout.onItemCountChanged(4);
            if (GuildInfo.getInstance().getGuildId() > 0) {
                GuildMember member = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());

                if (member == null || 2 >= member.getAuthorityLevel()) {
                    cantRecruit = true;
                } else {
                    cantRecruit = false;
                }
                // A full guild forces the recruit flag off locally without saving it. It also
                // greys both toggles, whatever the member's authority.
                if (GuildInfo.getInstance().getMemberList().getEntries().size() == GuildMenu.getGuildMemberMax(GuildMenu.this)) {
                    //guild is full: recruiting is stopped
                    recruitButtonList[3].setColour(-6515564);
                    recruitButtonList[2].setColour(-6515564);
                    GuildInfo.getInstance().getGuildEmblem().setRecruitFlag((byte) 0);
                    guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                } else {
                    if (GuildInfo.getInstance().getGuildEmblem().getRecruitFlag() == 1) {
                        //Guild has a want posted
                        guildComments[2].setText(ISFramework.getString("profile_recruit_wanted"));
                        if (cantRecruit) {
                            //Recruit is active, but you don't have perms to change it
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //Recruit is active
                            recruitButtonList[3].setColour(-1);
                            recruitButtonList[2].setColour(-6515564);
                        }
                    } else {
                        //Guild doesn't have a want posted
                        guildComments[2].setText(ISFramework.getString("profile_recruit_stop"));
                        if (cantRecruit) {
                            //Recruit isn't active, and you don't have perms to change it
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-6515564);
                        } else {
                            //Recruit isn't active
                            recruitButtonList[3].setColour(-6515564);
                            recruitButtonList[2].setColour(-1);
                        }
                    }
                }
            } else {
                //player is not in a guild
                if (PlayerActor.getInstance2().getEquipmentSet().getScoutFlag() == 1) {
                    //Scout is ON
                    applyTextList[4].setText(ISFramework.getString("profile_scout_wanted"));
                    applyTextList[3].setColour(-1);
                    applyTextList[2].setColour(-6515564);
                } else {
                    //Scout is OFF
                    applyTextList[4].setText(ISFramework.getString("profile_scout_stop"));
                    applyTextList[3].setColour(-6515564);
                    applyTextList[2].setColour(-1);
                }
            }

            return result2;
        }
    }

    public class ProfileTab extends BaseSection {
        void open() {
            requestProfileLock();
        }

        void draw() {
            updateWidgets();
        }

        private TextLayout[] buttons;
        private PopupDialog confirmDialog;
        // 0 idle, 1 waiting for the profile, 2 editing the comment, 3 update confirmation,
        // 4 waiting for the lock, 5 lock notice, 6 ng word warning
        private int state;
        private TextLayout[] labels;
        private PulldownMenu guildPulldown;
        private PulldownMenu policyPulldown;

        public ProfileTab() {
            String[] files = GuildMenu.GUILD_UI_FILES;

            // Parts positions are read from frame 2 of the introduction layout, so the frame must
            // be set before any getPartsPosition call.
            NativeUImanager.gotoFrame(files[0], 2);

            int[][] buttonPositions = {
                    NativeUImanager.getPartsPosition(files[0], "back_button_center"),
                    NativeUImanager.getPartsPosition(files[0], "enter_button_center")
            };
            buttons = TextLayout.fromArrays(new String[] {
                                    ISFramework.getString("guild_introduction_back"),ISFramework.getString("profile_update")},
                    buttonPositions,
                    new int[] { 2, 2 });

            NativeUImanager.gotoFrame(files[0], 2);

            // Slots 0, 1 and 5 start out empty and are filled by refreshProfile. Slot 5 spans the
            // three comment boxes.
            labels = new TextLayout[6];

            labels[0] = new TextLayout("", NativeUImanager.getPartsPosition(files[0], "select_title_center0"));
            labels[0].setMode(2);
            labels[3] = new TextLayout(
                        ISFramework.getString("play_time"),
                        NativeUImanager.getPartsPosition(files[0], "select_title_center2"));
            labels[3].setMode(2);
            labels[4] = new TextLayout(
                        ISFramework.getString("play_policy"),
                        NativeUImanager.getPartsPosition(files[0], "select_title_center3"));
            labels[4].setMode(2);

            labels[1] = new TextLayout("", NativeUImanager.getPartsPosition(files[0], "select_value_center0"));
            labels[1].setMode(2);
            labels[2] = new TextLayout(
                        ISFramework.getString("profile_member_num"),
                        NativeUImanager.getPartsPosition(files[0], "select_value_center1"));
            labels[2].setMode(2);

            int[][] commentPositions = {
                    NativeUImanager.getPartsPosition(files[0], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str2")
            };

            labels[5] = new TextLayout();
            labels[5].setBoxes(commentPositions);

            // The option list is cloned so the pulldown never shares the static GuildProfile
            // array.
            guildPulldown = new PulldownMenu((String[]) GuildProfile.PLAY_TIMES.clone());

            int[] pulldownRect = NativeUImanager.getPartsPosition(files[0], "pulldown2");
            guildPulldown.setPosition(pulldownRect[0], pulldownRect[1]);
            // Each pulldown is made 10 pixels larger than its layout part in both width and
            // height. The search pulldowns in layoutWidgets use the exact part size.
            guildPulldown.setSize(pulldownRect[2] - pulldownRect[0] + 10, pulldownRect[3] - pulldownRect[1] + 10);
            guildPulldown.setScrollSpeed(2f);

            policyPulldown = new PulldownMenu( (String[]) GuildProfile.PLAY_POLICIES.clone());
            pulldownRect = NativeUImanager.getPartsPosition(files[0], "pulldown3");
            policyPulldown.setPosition(pulldownRect[0], pulldownRect[1]);
            policyPulldown.setSize(pulldownRect[2] - pulldownRect[0] + 10, pulldownRect[3] - pulldownRect[1] + 10);
            policyPulldown.setScrollSpeed(2f);

            pulldownRect = NativeUImanager.getPartsPosition(files[0], "select_value_str0");
            // Both pulldowns take their font height from the value text part, so the item text
            // matches the label rows.
            policyPulldown.setFontHeight(pulldownRect[3] - pulldownRect[1]);
            guildPulldown.setFontHeight(pulldownRect[3] - pulldownRect[1]);
            confirmDialog = new PopupDialog();

            confirmDialog.setAnimated(true);
        }

        void updateWidgets() {
            GlTextRenderer.setTextColor(-1);

            for (TextLayout label : labels) {
                label.draw();
            }

            // Buttons are drawn in the muted colour while either pulldown is open, to show they
            // are inactive.
            if (!guildPulldown.isOpen() && !policyPulldown.isOpen()) {
                GlTextRenderer.setTextColor(-1);

            } else {
                GlTextRenderer.setTextColor(-6515564);
            }

            for (TextLayout button : buttons) {
                button.drawAll();
            }

            // The open list is drawn last so its expanded items sit on top of the other pulldown.
            if (guildPulldown.isOpen()) {
                policyPulldown.draw();
                guildPulldown.draw();
            } else {
                guildPulldown.draw();
                policyPulldown.draw();
            }

            if (confirmDialog.isShowing()) {
                confirmDialog.drawWithInput();
            }
        }

        /**
         * Starts an edit session. It asks for the profile lock and waits in state 4; the profile
         * itself is only requested after the lock is granted.
         */
        void requestProfileLock() {
            NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[0], 2);
            NativeConnection.sendGuildProfileLock(1);
            state = 4;
            confirmDialog.loadResources();
        }

        /**
         * Copies the current guild profile into the labels. An empty first profile line shows the
         * default comment in the muted colour instead of wrapped text.
         */
        public void refreshProfile() {
            GuildProfile guildProfile = GuildInfo.getInstance().getGuildEmblem();
            int i = GameConfig.guildNameColorMode;
            if (i == 1) {
                // Subtracting 16777216 sets the alpha byte of the 24-bit colour to 0xFF; for
                // example 0x00FF00 becomes 0xFF00FF00 as a signed int.
                labels[0].setColour(NativeConnection.GetGuildNameColor() - 16777216);
            }
            labels[0].setText(String.format(ISFramework.getString("profile_guild_name"),
                    GuildInfo.getInstance().getGuildNameText()));

            labels[1].setText(String.format(ISFramework.getString("profile_guild_level"), guildProfile.getRank()));
            labels[2].setText(String.format(ISFramework.getString("profile_member_num"),
                    GuildInfo.getInstance().getMemberList().getMembers().size(),
                    getGuildMemberMax(GuildMenu.this)));
            if (guildProfile.getProfileLines()[0].equals("")) {
                labels[5].setColour(-6515564);
                labels[5].setTexts(new String[] {ISFramework.getString("profile_edit_default_comment"), "", ""});
                return;
            }

            int[] rect = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "comment_str0");

            String[] wrappedLines = ChatLogView.wrapChars(guildProfile.getProfileLines()[0], "", rect[2] - rect[0]);

            // The comment area has three boxes. Wrapped text of three or more lines keeps only the
            // first three, and anything past that is dropped.
            if (wrappedLines.length >= 3) {
                String[] trimmed = new String[]{"", "", ""};
                int lineIndex = 0;

                for (String str : wrappedLines) {
                    if (lineIndex >= 3) {
                        break;
                    }

                    trimmed[lineIndex] = str;
                    lineIndex++;
                }

                wrappedLines = trimmed;
            }

            labels[5].setTexts(wrappedLines);
            labels[5].setColour(-1);
        }

        /**
         * Routes one frame of input by state and returns 0 when the back button is pressed, else
         * -1. While waiting for the profile (1), nothing is handled; while a dialog is up (3, 5,
         * 6), only the dialog sees touches.
         */
        int handleInput(int screenX) {
            int result = -1;
            switch (state) {
                case 1:
                    return -1;
                case 3:
                case 5:
                case 6:
                    if (confirmDialog.isInteractive()) {
                        confirmDialog.handleTouch();
                    }
                    return -1;
                default:

                    // Pulldowns, the comment field and the whole pulldown block take input only
                    // when screenX is 0. Other values still reach the back and enter buttons.
                    if (screenX == 0) {
                        // An open pulldown takes every touch until it closes, so the lists
                        // underneath cannot be hit through it. Policy is checked first, so it wins
                        // if both are open.
                        if (policyPulldown.isOpen()) {
                            if (policyPulldown.handleTouch(0)) {
                                GuildInfo.getInstance().getGuildEmblem().setPlayPolicy(policyPulldown.getSelectedIndex());
                            }
                            return -1;
                        }

                        if (guildPulldown.isOpen()) {
                            if (guildPulldown.handleTouch(0)) {
                                GuildInfo.getInstance().getGuildEmblem().setPlayTime(guildPulldown.getSelectedIndex());
                            }

                            return -1;
                        }

                        // With both lists closed, a touch that opens or picks from either list is
                        // used up here and never reaches the button parts below.
                        if (policyPulldown.handleTouch(0)) {
                            GuildInfo.getInstance().getGuildEmblem().setPlayPolicy(policyPulldown.getSelectedIndex());
                            return -1;
                        }
                        if (guildPulldown.handleTouch(0)) {
                            GuildInfo.getInstance().getGuildEmblem().setPlayTime(guildPulldown.getSelectedIndex());
                            return -1;
                        }
                    }

                    int touchCount = NativeUImanager.updateTouchParts(GuildMenu.GUILD_UI_FILES[0]);
                    // touchNames holds pairs of part name and touch state, so the count covers
                    // both entries and the loop steps by two.
                    for (int i = 0; i < touchCount; i += 2) {
                        String part = NativeUImanager.touchNames[i];
                        String touchState = NativeUImanager.touchNames[i + 1];
                        if (touchState.equals("DOWN")) {
                            if (part.equals("back_button_hit")) {
                                ISFramework.moveToPart(i);
                                // Leaving the tab releases the profile lock taken by
                                // requestProfileLock.
                                NativeConnection.sendGuildProfileLock(0);
                                result = 0;
                            } else if (part.equals("enter_button_hit")) {
                                ISFramework.moveToPart(i);
                                state = 3;
                                confirmDialog.showInputs(ISFramework.getStringArray("dialog_text_profile_update"));
                            } else if (screenX == 0 && part.equals("comment_hit")) {
                                ISFramework.moveToPart(i);
                                // Opens the text input with the current first profile line as its
                                // starting text. The 0, 131072 and 70 are passed through as given.
                                TextInput.open(GuildInfo.getInstance().getGuildEmblem().getProfileLines()[0], 0,
                                        131072, 70);
                                state = 2;
                            }
                        }
                    }
                    return result;
            }
        }

        /**
         * Advances the profile state machine one step and returns -1 to stay, 0 to leave the tab,
         * or 99 when a server request failed; a failure always drops the state back to 0 first.
         */
        int updateState(boolean z) {
            switch (state) {
                case 1: {
                    int state2 = NativeConnection.getStateGuildProfile();
                    // Once the profile has arrived, the pulldowns are set from it and closed
                    // before going idle, so stale or open selections from the last visit do not
                    // carry over.
                    if (state2 == 2) {
                        GuildMenu.updateGuildProfile();
                        NativeConnection.setStateGuildProfile(0);
                        policyPulldown.setSelectedIndex(GuildInfo.getInstance().getGuildEmblem().getPlayPolicy());
                        guildPulldown.setSelectedIndex(GuildInfo.getInstance().getGuildEmblem().getPlayTime());
                        policyPulldown.collapse();
                        guildPulldown.collapse();
                        state = 0;
                        refreshProfile();
                        return -1;
                    } else if (state2 == -1) {
                        state = 0;
                        return 99;
                    }
                    return -1;
                }
                case 4: {
                    int state2 = NativeConnection.getStateGuildProfileLock();
                    // 2 means the lock reply arrived. It is reset to 0 before acting so the same
                    // reply is not handled twice on a later frame.
                    if (state2 == 2) {
                        NativeConnection.setStateGuildProfileLock(0);
                        // A lock value of 0 means the lock was not granted. The notice is shown,
                        // and closing it (state 5) returns 0 to leave the tab.
                        if (NativeConnection.getGuildProfileLock() == 0) {
                            confirmDialog.showTexts(ISFramework.getStringArray("dialog_profile_lock"));
                            state = 5;
                            return -1;
                        }
                        // Once the lock is held, the latest profile is fetched before editing;
                        // state 1 then waits for it.
                        NativeConnection.sendRequestGuildProfile(GuildInfo.getInstance().getGuildId());
                        state = 1;
                        return -1;
                    } else if (state2 == -1) {
                        state = 0;
                        return 99;
                    }
                    return -1;
                }
                case 3:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        // Selection 0 is the confirm choice: the profile is sent and the tab waits
                        // again in state 1 for the refreshed copy. Any other choice goes back to
                        // idle without sending.
                        if (confirmDialog.getSelection() == 0) {
                            GuildInfo.getInstance().getGuildEmblem().sendProfile();
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("update_guild_profile"));
                            state = 1;
                        } else {
                            state = 0;
                        }
                        confirmDialog.reset();
                        return -1;
                    }
                    return -1;
                case 2:
                    if (TextInput.isFinished()) {
                        String text = TextInput.getText();
                        // The text is accepted only when filtering its trimmed form gives back the
                        // raw input unchanged. Leading or trailing spaces also fail this check and
                        // bring up the ng word warning, like a filtered word would.
                        if (text.equals(TextInput.filter(text.trim(), 0))) {
                            GuildInfo.getInstance().getGuildEmblem().setProfileLine(text);
                            state = 0;
                            refreshProfile();
                        } else {
                            String[] dialogContent = ISFramework.getStringArray("warning_ngword");
                            confirmDialog.showTexts(dialogContent);
                            state = 6;
                        }
                        return -1;
                    }
                    return -1;
                case 6:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        state = 0;
                        confirmDialog.reset();
                        return -1;
                    }
                    return -1;
                case 5:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        state = 0;
                        confirmDialog.reset();
                        // Unlike the ng word warning (state 6), closing the lock notice returns 0,
                        // so the caller treats it like pressing back.
                        return 0;
                    }
                    return -1;
                default:
                    return -1;
            }
        }

        boolean isIdle() {
            return state == 0;
        }

        boolean canLeave() {
            return !policyPulldown.isOpen() && !guildPulldown.isOpen();
        }
    }

    /**
     * The player's own profile, edited the way ProfileTab edits the guild's: play time and play
     * policy from pulldowns, a comment typed in, and an update sent after a confirmation. The
     * profile is fetched from the server when the section opens.
     */
    public class GuildProfilePanel extends BaseSection {
        private TextLayout[] buttons;
        private TextLayout[] labels;
        private PopupDialog confirmDialog;
        // 0 idle, 1 waiting for the profile, 2 editing the comment, 3 update confirmation,
        // 6 ng word warning
        private int state;
        private PulldownMenu timePulldown;
        private PulldownMenu policyPulldown;

        public GuildProfilePanel() {
            String[] files = GuildMenu.GUILD_UI_FILES;
            NativeUImanager.gotoFrame(files[0], 2);
            int[][] buttonPositions = {
                    NativeUImanager.getPartsPosition(files[0], "back_button_center"),
                    NativeUImanager.getPartsPosition(files[0], "enter_button_center")
            };
            buttons = TextLayout.fromArrays(new String[] {
                            ISFramework.getString("guild_introduction_back"), ISFramework.getString("profile_update")},
                    buttonPositions, new int[] { 2, 2 });
            labels = new TextLayout[4];
            labels[0] = new TextLayout("", NativeUImanager.getPartsPosition(files[0], "select_title_center0"));
            labels[0].setMode(2);
            labels[1] = new TextLayout(ISFramework.getString("play_time"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center2"));
            labels[1].setMode(2);
            labels[2] = new TextLayout(ISFramework.getString("play_policy"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center3"));
            labels[2].setMode(2);
            labels[3] = new TextLayout();
            labels[3].setBoxes(new int[][] {
                    NativeUImanager.getPartsPosition(files[0], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[0], "comment_str2")
            });
            timePulldown = new PulldownMenu((String[]) PlayerProfile.PLAY_TIME_NAMES.clone());
            int[] rect = NativeUImanager.getPartsPosition(files[0], "pulldown2");
            timePulldown.setPosition(rect[0], rect[1]);
            timePulldown.setSize(rect[2] - rect[0] + 10, rect[3] - rect[1] + 10);
            timePulldown.setScrollSpeed(2f);
            policyPulldown = new PulldownMenu((String[]) PlayerProfile.PLAY_POLICY_NAMES.clone());
            rect = NativeUImanager.getPartsPosition(files[0], "pulldown3");
            policyPulldown.setPosition(rect[0], rect[1]);
            policyPulldown.setSize(rect[2] - rect[0] + 10, rect[3] - rect[1] + 10);
            policyPulldown.setScrollSpeed(2f);
            rect = NativeUImanager.getPartsPosition(files[0], "select_value_str0");
            timePulldown.setFontHeight(rect[3] - rect[1]);
            policyPulldown.setFontHeight(rect[3] - rect[1]);
            confirmDialog = new PopupDialog();
            confirmDialog.setAnimated(true);
        }

        void open() {
            NativeUImanager.gotoFrame(GuildMenu.GUILD_UI_FILES[0], 2);
            confirmDialog.loadResources();
            NativeConnection.sendRequestPlayerProfile(PlayerActor.getInstance2().getJobId());
            state = 1;
        }

        private void refreshProfile() {
            PlayerProfile profile = PlayerActor.getInstance2().getEquipmentSet();
            labels[0].setText(profile.getDisplayName());
            String[] comments = profile.getComments();
            if (comments[0].equals("")) {
                labels[3].setColour(-6515564);
                labels[3].setTexts(new String[] {ISFramework.getString("profile_edit_default_comment"), "", ""});
                return;
            }
            int[] rect = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], "comment_str0");
            String[] wrapped = ChatLogView.wrapChars(comments[0], "", rect[2] - rect[0]);
            // Three comment boxes: lines past the third are dropped.
            String[] shown = new String[] {"", "", ""};
            for (int i = 0; i < wrapped.length && i < 3; i++) {
                shown[i] = wrapped[i];
            }
            labels[3].setTexts(shown);
            labels[3].setColour(-1);
        }

        void draw() {
            GlTextRenderer.setTextColor(-1);
            for (TextLayout label : labels) {
                label.draw();
            }
            GlTextRenderer.setTextColor(dropdownsClosed() ? -1 : -6515564);
            for (TextLayout button : buttons) {
                button.drawAll();
            }
            // The open list is drawn last so it lies over the other one.
            if (timePulldown.isOpen()) {
                policyPulldown.draw();
                timePulldown.draw();
            } else {
                timePulldown.draw();
                policyPulldown.draw();
            }
            if (confirmDialog.isShowing()) {
                confirmDialog.drawWithInput();
            }
        }

        /** Returns 0 when the back button is pressed, else -1. */
        int handleInput(int screenX) {
            if (state == 1) {
                return -1;
            }
            if (state == 3 || state == 6) {
                if (confirmDialog.isInteractive()) {
                    confirmDialog.handleTouch();
                }
                return -1;
            }
            PlayerProfile profile = PlayerActor.getInstance2().getEquipmentSet();
            if (screenX == 0) {
                // An open list takes every touch until it closes.
                if (policyPulldown.isOpen()) {
                    if (policyPulldown.handleTouch(0)) {
                        profile.setPlayPolicy(policyPulldown.getSelectedIndex());
                    }
                    return -1;
                }
                if (timePulldown.isOpen()) {
                    if (timePulldown.handleTouch(0)) {
                        profile.setPlayTime(timePulldown.getSelectedIndex());
                    }
                    return -1;
                }
                if (policyPulldown.handleTouch(0)) {
                    profile.setPlayPolicy(policyPulldown.getSelectedIndex());
                    return -1;
                }
                if (timePulldown.handleTouch(0)) {
                    profile.setPlayTime(timePulldown.getSelectedIndex());
                    return -1;
                }
            }
            int result = -1;
            int touchCount = NativeUImanager.updateTouchParts(GuildMenu.GUILD_UI_FILES[0]);
            for (int i = 0; i < touchCount; i += 2) {
                String part = NativeUImanager.touchNames[i];
                if (!NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    continue;
                }
                if (part.equals("back_button_hit")) {
                    ISFramework.moveToPart(i);
                    result = 0;
                } else if (part.equals("enter_button_hit")) {
                    ISFramework.moveToPart(i);
                    state = 3;
                    confirmDialog.showInputs(ISFramework.getStringArray("dialog_text_profile_update"));
                } else if (screenX == 0 && part.equals("comment_hit")) {
                    ISFramework.moveToPart(i);
                    TextInput.open(profile.getComments()[0], 0, 131072, 70);
                    state = 2;
                }
            }
            return result;
        }

        /** Returns -1 to stay, or 99 when the profile could not be read. */
        int updateState(boolean visible) {
            switch (state) {
                case 1: {
                    int netState = NativeConnection.getStatePlayerProfile();
                    if (netState == 2) {
                        GuildMenu.updatePlayerProfile();
                        NativeConnection.setStatePlayerProfile(0);
                        PlayerProfile profile = PlayerActor.getInstance2().getEquipmentSet();
                        policyPulldown.setSelectedIndex(profile.getPlayPolicy());
                        timePulldown.setSelectedIndex(profile.getPlayTime());
                        policyPulldown.collapse();
                        timePulldown.collapse();
                        state = 0;
                        refreshProfile();
                    } else if (netState == -1) {
                        NativeConnection.setStatePlayerProfile(0);
                        state = 0;
                        return 99;
                    }
                    return -1;
                }
                case 2:
                    if (TextInput.isFinished()) {
                        String text = TextInput.getText();
                        if (text.equals(TextInput.filter(text.trim(), 0))) {
                            PlayerActor.getInstance2().getEquipmentSet().setComment(text);
                            state = 0;
                            refreshProfile();
                        } else {
                            confirmDialog.showTexts(ISFramework.getStringArray("warning_ngword"));
                            state = 6;
                        }
                    }
                    return -1;
                case 3:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        if (confirmDialog.getSelection() == 0) {
                            PlayerActor.getInstance2().getEquipmentSet().sendProfile();
                        }
                        state = 0;
                        confirmDialog.reset();
                    }
                    return -1;
                case 6:
                    confirmDialog.update();
                    if (confirmDialog.isConfirmed()) {
                        state = 0;
                        confirmDialog.reset();
                    }
                    return -1;
                default:
                    return -1;
            }
        }

        boolean isIdle() {
            return state == 0;
        }

        boolean dropdownsClosed() {
            return !policyPulldown.isOpen() && !timePulldown.isOpen();
        }
    }

    public class GuildListPanel extends BaseSection {
        /**
         * A frame of the search: takes the server's replies (the guilds already applied to, then
         * the search result), the text typed into a filter field, and the answer to an open
         * dialog. Mode 2 is the apply dialog, 9 the search-too-soon warning.
         */
        int updateState(boolean visible) {
            int result = -1;
            this.dialog.update();
            switch (this.mode) {
                case 6: {
                    int state = NativeConnection.getStateWaitApplyList();
                    if (state == 2) {
                        NativeConnection.setStateWaitApplyList(0);
                        Vector applied = GuildMenu.loadWaitApplyList();
                        this.appendList.clear();
                        for (int i = 0; i < applied.size(); i++) {
                            this.appendList.add(Integer.valueOf(((GuildProfile) applied.get(i)).getGuildId()));
                        }
                        this.mode = 0;
                    } else if (state == -1) {
                        NativeConnection.setStateWaitApplyList(0);
                        this.mode = 0;
                    }
                    break;
                }
                case 1: {
                    int state = NativeConnection.getStateSearchGuildList();
                    if (state == 2) {
                        NativeConnection.setStateSearchGuildList(0);
                        loadSearchGuildList();
                        this.currentPage = 1;
                        // 20 rows a page: 45 guilds give 3 pages, the last with 5 rows.
                        this.lastPage = this.guildEntries.size() == 0 ? 1 : (this.guildEntries.size() - 1) / 20 + 1;
                        this.visibleCount = Math.min(20, this.guildEntries.size());
                        this.scroll.reset();
                        this.displayMode = 1;
                        NativeUImanager.gotoFrame(GUILD_UI_FILES[0], 5);
                        this.mode = 0;
                    } else if (state == -1) {
                        NativeConnection.setStateSearchGuildList(0);
                        this.mode = 0;
                    }
                    break;
                }
                case 3:
                case 4:
                case 7:
                case 8: {
                    if (!TextInput.isFinished()) {
                        break;
                    }
                    String text = TextInput.getText();
                    if (!text.equals("")) {
                        if (this.mode == 3) {
                            this.filter.setMinLevel(Short.valueOf(text));
                        } else if (this.mode == 4) {
                            this.filter.setMaxLevel(Short.valueOf(text));
                        } else if (this.mode == 7) {
                            this.filter.keyword = text;
                            this.keywordField.setText(text);
                        } else {
                            try {
                                this.filter.setFlags(Integer.parseInt(text));
                                this.infoLabel.setText(text);
                            } catch (NumberFormatException e) {
                                // An id outside the int range is ignored and the field keeps its value.
                            }
                        }
                        this.countLabel.setText(Integer.toString(this.filter.minLevel2));
                        this.maxLevelValue.setText(Integer.toString(this.filter.maxLevel2));
                    }
                    this.mode = 0;
                    break;
                }
                case 2: {
                    if (this.dialog.isConfirmed()) {
                        if (this.dialog.getSelection() == 0 && this.selectedGuild != null) {
                            NativeConnection.sendUserToGuildApply(this.selectedGuild.getGuildId());
                            this.appendList.add(Integer.valueOf(this.selectedGuild.getGuildId()));
                            this.selectedGuild.setSendFlag((byte) 1);
                        }
                        this.dialog.reset();
                        this.selectedGuild = null;
                        this.selectedRow = -1;
                        this.mode = 0;
                    }
                    break;
                }
                case 5:
                    // No native call in the tree reports a guild, so the report dialog only
                    // closes.
                case 9: {
                    if (this.dialog.isConfirmed()) {
                        this.dialog.reset();
                        this.mode = 0;
                    }
                    break;
                }
                default:
                    break;
            }
            // The current page's row count, every frame: the list moves as dragged.
            this.scroll.onItemCountChanged(this.visibleCount);
            return result;
        }

        // No search, input or dialog is waiting.
        boolean isIdle() {
            return this.mode == 0;
        }

        boolean allDropdownsClosed() {
            for (int i = 0; i < this.dropdownCount; i++) {
                if (this.dropdowns[i] != null && this.dropdowns[i].isOpen()) {
                    return false;
                }
            }
            return true;
        }

        void open() {
            resetSearch();
        }

        void draw() {
            update();
        }


        public class SearchFilter {
            public byte playTime;
            public byte playPolicy;
            public short minLevel;
            public short maxLevel;
            public String guildName;
            public int guildId;
            public byte searchMode;

            SearchFilter() {
                this.reset();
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

            public void setGuildId(int guildId) {
                this.guildId = guildId;
            }

            public void setGuildName(String guildName) {
                this.guildName = guildName;
            }

            public void setSearchMode(byte searchMode) {
                this.searchMode = searchMode;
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

            public void setPlayPolicy(byte playPolicy) {
                this.maxLevel = playPolicy;
            }

            public void setPlayTime(byte minLevel) {
                this.minLevel = (byte) minLevel;
            }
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
        }

        private int currentPage;
        private int lastPage;
        private boolean canClaim;
        ScrollPanel scroll;
        private TextLayout[] listLabels;
        private TextLayout[] buttons;
        private TextLayout[] footerButtons;
        private TextLayout headerLabel;
        private TextLayout pageCountLabel;
        private TextLayout countLabel;
        private TextLayout maxLevelValue;
        private TextLayout keywordField;
        private TextLayout infoLabel;
        private ColorPolygon headerBox;
        private ColorPolygon commentBox;
        private ColorPolygon matchBox;
        private ColorPolygon emptyBox;
        private int displayMode;
        private int mode;
        private Vector guildEntries;
        private Vector appendList;
        private PulldownMenu[] dropdowns;
        private int dropdownCount;
        private GuildProfile selectedGuild;
        private int selectedRow;
        private SearchFilter filter;
        private PopupDialog dialog;
        private int visibleCount;
        private boolean loaded = false;
        private int lastSearchTime = 0;
        private final String[] hideLabelKeys = new String[] {
                ISFramework.getString("profile_guild_level_hide"),
                ISFramework.getString("profile_guild_id_hide"),
                ISFramework.getString("profile_member_num_hide"),
                ISFramework.getString("play_time_item_hide"),
                ISFramework.getString("play_policy_item_hide"),
                ISFramework.getString("play_policy_comment_hide") };

        /**
         * GameConfig.guildSearchAppendEnabled picks between two layouts. Only a value of 1 uses
         * initLayout.
         */
        public GuildListPanel() {
            if (GameConfig.guildSearchAppendEnabled == 1) {
                initLayout();
            } else {
                layoutWidgets();
            }
        }

        /**
         * Builds the search and list widgets. It moves between frames 4 and 3 of the introduction
         * file and frame 6 of the list file, because each set of parts is read from the frame that
         * holds it.
         */
        private void layoutWidgets() {
            dropdownCount = 2;
            scroll = new ScrollPanel();
            guildEntries = new Vector();
            appendList = new Vector();

            String[] files = GUILD_UI_FILES;

            NativeUImanager.gotoFrame(files[0], 4);

            int[][] searchPositions = {
                    NativeUImanager.getPartsPosition(files[0], "select_title_center0"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center1"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center2"),
                    NativeUImanager.getPartsPosition(files[0], "select_title_center3"),
                    NativeUImanager.getPartsPosition(files[0], "serch_button_center")
            };
            footerButtons = TextLayout.fromArrays(new String[] {
                                    ISFramework.getString("play_time"),
                                    ISFramework.getString("play_policy"),
                                    ISFramework.getString("serch_guild_min_lv"),
                                    ISFramework.getString("serch_guild_max_lv"),
                                    ISFramework.getString("guild_introduction_search") },
                    searchPositions,
                    new int[] { 2, 2, 2, 2, 2 });

            countLabel = new TextLayout(NativeUImanager.getPartsPosition(files[0], "select_value_center2"),
                    2);
            maxLevelValue = new TextLayout(NativeUImanager.getPartsPosition(files[0], "select_value_center3"),
                    2);

            NativeUImanager.gotoFrame(files[0], 4);
            int[][] backButtonPositions = {
                    NativeUImanager.getPartsPosition(files[0], "back_button_center")
            };
            buttons = TextLayout.fromArrays(new String[] { ISFramework.getString("guild_introduction_back") },
                    backButtonPositions,
                    new int[] { 2 });

            NativeUImanager.gotoFrame(files[1], 6);

            // Slots are filled out of order. Slot 8 holds the guild id title, and slots 6 and 7
            // are the apply and report buttons.
            listLabels = new TextLayout[9];
            listLabels[0] = new TextLayout(
                    ISFramework.getString("profile_guild_name"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str0"));
            listLabels[1] = new TextLayout(
                    ISFramework.getString("play_time_item"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str2"));
            listLabels[2] = new TextLayout(
                    ISFramework.getString("play_policy_item"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str2"));
            listLabels[3] = new TextLayout(
                    ISFramework.getString("profile_guild_level"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str0"));
            listLabels[4] = new TextLayout(
                    ISFramework.getString("profile_member_num"),
                    NativeUImanager.getPartsPosition(files[1], "select_draw_str1"));

            listLabels[8] = new TextLayout(
                    ISFramework.getString("profile_guild_id"),
                    NativeUImanager.getPartsPosition(files[1], "title_draw_str1"));

            int[][] commentPositions = {
                    NativeUImanager.getPartsPosition(files[1], "comment_str0"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str1"),
                    NativeUImanager.getPartsPosition(files[1], "comment_str2")
            };
            listLabels[5] = new TextLayout();
            listLabels[5].setBoxes(commentPositions);

            listLabels[6] = new TextLayout(
                    ISFramework.getString("introduction_apply"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center0"));
            listLabels[6].setMode(2);

            listLabels[7] = new TextLayout(
                    ISFramework.getString("guild_introduction_report"),
                    NativeUImanager.getPartsPosition(files[1], "profile_list_button_center1"));
            listLabels[7].setMode(2);

            NativeUImanager.gotoFrame(files[0], 3);

            scroll.setParts(files[0],
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_hit",
                    "serch_scroll_bar",
                    "serch_scroll_bar_holder",
                    "serch_scroll_bar_holder_hit");

            scroll.setup(1, ScrollPanel.TouchMode.TOUCH_UP);
            headerLabel = new TextLayout(
                    ISFramework.getString("guild_introduction_search"),
                    NativeUImanager.getPartsPosition(files[0], "enter_button_center"),
                    2);

            pageCountLabel = new TextLayout(
                    ISFramework.getString("page_count"),
                    NativeUImanager.getPartsPosition(files[0], "nowpage_str"));
            dialog = new PopupDialog();

            dialog.setAnimated(true);
            selectedGuild = null;
            selectedRow = -1;
            filter = new SearchFilter();
            NativeUImanager.gotoFrame(files[0], 4);
            dropdowns = new PulldownMenu[dropdownCount];
            String[] playTimeOptions = GuildProfile.PLAY_TIMES;
            // The time filter options are the play times with "all" prepended, so pulldown index 0
            // means no filter and index n is play time n-1.
            String[] timeFilterOptions = new String[playTimeOptions.length + 1];
            timeFilterOptions[0] = ISFramework.getString("pulldown_all");
            int index = 1;
            for (String str : playTimeOptions) {
                timeFilterOptions[index] = str;
                index++;
            }
            dropdowns[0] = new PulldownMenu(timeFilterOptions);
            int[] playTimeRect = NativeUImanager.getPartsPosition(files[0], "pulldown0");
            dropdowns[0].setPosition(playTimeRect[0], playTimeRect[1]);
            dropdowns[0].setSize(playTimeRect[2] - playTimeRect[0], playTimeRect[3] - playTimeRect[1]);
            dropdowns[0].setScrollSpeed(2f);
            String[] policyOptions = GuildProfile.PLAY_POLICIES;
            // The policy filter options get the same "all" entry first, so every index is one more
            // than the policy it stands for.
            String[] policyFilterOptions = new String[policyOptions.length + 1];
            policyFilterOptions[0] = ISFramework.getString("pulldown_all");
            index = 1;
            for (String str : policyOptions) {
                policyFilterOptions[index] = str;
                index++;
            }
            dropdowns[1] = new PulldownMenu(policyFilterOptions);
            String[] files2 = GUILD_UI_FILES;
            int[] policyRect = NativeUImanager.getPartsPosition(files2[0], "pulldown1");
            dropdowns[1].setPosition(policyRect[0], policyRect[1]);
            dropdowns[1].setSize(policyRect[2] - policyRect[0], policyRect[3] - policyRect[1]);
            dropdowns[1].setScrollSpeed(2f);
            String[] files3 = files2;
            int[] fontRect = NativeUImanager.getPartsPosition(files3[0], "select_value_center0");
            dropdowns[0].setFontHeight(fontRect[3] - fontRect[1]);
            dropdowns[1].setFontHeight(fontRect[3] - fontRect[1]);
            int[] guildRect = NativeUImanager.getPartsPosition(files3[0], "pulldown2");
            headerBox = new ColorPolygon(
                    guildRect[0],
                    guildRect[1],
                    guildRect[2] - guildRect[0],
                    guildRect[3] - guildRect[1]);

            // -16777216 is opaque black (0xFF000000). Both boxes fill the pulldown2 and pulldown3
            // areas of this frame.
            headerBox.setAllColors(-16777216);
            int[] iconRect = NativeUImanager.getPartsPosition(files3[0], "pulldown3");
            commentBox = new ColorPolygon(
                    iconRect[0],
                    iconRect[1],
                    iconRect[2] - iconRect[0],
                    iconRect[3] - iconRect[1]);

            commentBox.setAllColors(-16777216);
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
         * displayMode 1 draws the result list and 0 the search form;
         * GameConfig.guildSearchAppendEnabled picks between two drawing variants of each. The
         * dialog is drawn last so it appears above either.
         */
        void update() {
            switch (this.displayMode) {

                case 1:
                    if (GameConfig.guildSearchAppendEnabled == 1) {
                        this.drawList2();
                    } else {
                        this.drawList();
                    }
                    break;

                case 0:
                    if (GameConfig.guildSearchAppendEnabled == 1) {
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
                if(app.config.GameConfig.guildSearchAppendEnabled == 1) return handleAppendTouch(action, -1);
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
                        if(app.config.GameConfig.guildSearchAppendEnabled == 1) {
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
                int onScreenOffset = app.ui.GlTextRenderer.getTargetHeight() - onScreenPos[1] - onScreenPos[3];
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
                boolean matchResult = app.config.GameConfig.guildSearchAppendEnabled == 1 ? isConfirmed & !((GuildProfile)guildEntries.get((currentPage - 1) * 20 + position)).isPublished() : isConfirmed;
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
                        boolean canReport = app.config.GameConfig.guildSearchAppendEnabled != 1 || !selectedGuild.isPublished();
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
                    if(!(app.config.GameConfig.guildSearchAppendEnabled == 1 && (selectedGuild.isPublished() || selectedGuild.isMyGuild())))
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
                    if(app.config.GameConfig.guildSearchAppendEnabled == 1 && guildId == -1)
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
                    // The color int is always read; it is applied only when the option is on.
                    int nameColor = NativeConnection.readInt(dataStream);
                    if(app.config.GameConfig.nameColorEnabled == 1)
                    {
                        GuildProfile profile;
                        for(Iterator iterator = guildEntries.iterator(); iterator.hasNext();)
                        {
                            profile = (GuildProfile)iterator.next();
                            if(guildId == profile.getGuildId())
                                profile.setColor(nameColor);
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
            if(app.config.GameConfig.guildSearchAppendEnabled == 1)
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
            if(app.config.GameConfig.guildSearchAppendEnabled == 1)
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
    private int tabIndex;
    private boolean busy;
    private boolean[][] checkStates;
    private ScrollPanel scroll;
	public static final String GUILD_INTRODUCTION = "/ui/guild_introduction.dat";
	public static final String GUILD_PROFILE = "/ui/guild_list.dat";
	public static final String GUILD_LIST = "/ui/guild_submenu_list.dat";
	public static final String GUILD_APPLY = "/ui/guild_submenu.dat";
	public static final String GUILD_SCROLL = "/ui/guild_searchappend_scroll.dat";
	private int state;
	private boolean waiting;
	private int nextState;
	private boolean closing;
	private GuildMemberPanel memberPanel;
	private boolean[][] flags;
	private int cursorIndex;
    private TextLayout[] titleLabels;
	private SkillData scrollList;
	private TextLayout buttonLabels[];

	public class GuildMemberPanel extends BaseSection {
        // The profile popup opened from this section is drawn over the chat log.
        void drawOverlay() {
            if (GuildMenu.getPopup(GuildMenu.this) != null) {
                GuildMenu.getPopup(GuildMenu.this).draw();
            }
        }

		void open() {
			reset();
		}

		void draw() {
			update();
		}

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

		ScrollPanel scroll = new ScrollPanel();
		private Vector members = new Vector();
		private Vector candidates = new Vector();

		private TextLayout searchLabels[];
		private TextLayout nameLabel, levelLabel, backLabels[];
		private TextLayout cellButtons[];
		private TextLayout okLabel;
		private TextLayout cancelLabel;

		private PopupDialog cursor;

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

			public void setMaxLevelCode(byte level) {
				maxLevel = level;
			}

			public void setMinLevelCode(byte level) {
				minLevel = level;
			}

            public void setMaxLevelIndex(byte value) {
                this.maxLevel = value;
            }

            public void setMinLevelIndex(byte value) {
                this.minLevel = value;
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
			scroll.setParts(GUILD_UI_FILES[0], PARTS_SEARCH_SCROLL_HIT,
					PARTS_SEARCH_SCROLL_HIT, PARTS_SEARCH_SCROLL_HIT,
					PARTS_SEARCH_SCROLL_BAR, PARTS_SEARCH_SCROLL_BAR_HOLDER,
					PARTS_SEARCH_SCROLL_BAR_HOLDER_HIT);
			scroll.setup(1, SkillData.TouchMode.TOUCH_UP);

			okLabel = new TextLayout(
					ISFramework.getString("guild_introduction_search"),
					NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
							PARTS_ENTER_BUTTON_CENTER), 0x00000002);
			cancelLabel = new TextLayout(ISFramework.getString("page_count"),
					NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
							PARTS_NOWPAGE_STR));

			dialog = cursor = new PopupDialog();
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
			int partPos[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN0);
			// In this mode the pulldowns are widened by 30%, centred on their parts
			int extraWidth = 0;
			// extraWidth is the 30% growth; for a part 100 wide it is 30, and shifting left by 15
			// keeps the widened box centred.
			if (ReportConfig.getTestMode() == 1)
				extraWidth = (int) (1.3F * (partPos[2] - partPos[0]))
						- (partPos[2] - partPos[0]);
			dropdowns[0] = new Dropdown(strings);
			dropdowns[0].setPosition(partPos[0] - extraWidth / 2,
					partPos[1]);
			dropdowns[0].setSize(partPos[2] - partPos[0] + extraWidth, partPos[3] - partPos[1]);
			dropdowns[0].setScrollSpeed(2F);
			src = GuildProfile.PLAY_POLICIES;
			strings = new String[src.length + 1];
			strings[0] = ISFramework.getString("pulldown_all");
			j = 1;
			for (int i = 0; i < src.length; i++)
				strings[j++] = src[i];
			dropdowns[1] = new Dropdown(strings);
			partPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN1);
			dropdowns[1].setPosition(partPos[0] - extraWidth / 2, partPos[1]);
			dropdowns[1].setSize(partPos[2]
					- partPos[0] + extraWidth, partPos[3] - partPos[1]);
			dropdowns[1].setScrollSpeed(2F);
			src = FileSizeTable.jobKeys;
			strings = new String[src.length + 1];
			strings[0] = ISFramework.getString("pulldown_all");
			j = 1;
			for (int i = 0; i < src.length; i++)
				strings[j++] = src[i];
			dropdowns[2] = new Dropdown(strings);
			partPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0], PARTS_PULLDOWN2);
			dropdowns[2].setPosition(partPos[0] - extraWidth / 2, partPos[1]);
			dropdowns[2].setSize(partPos[2]
					- partPos[0] + extraWidth, partPos[3] - partPos[1]);
			dropdowns[2].setScrollSpeed(2F);
			int valuePos[] = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_VALUE_CENTER0);
			int fontHeight = valuePos[3] - valuePos[1];
			dropdowns[0].setFontHeight(fontHeight);
			dropdowns[1].setFontHeight(fontHeight);
			dropdowns[2].setFontHeight(fontHeight);
			partPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_PULLDOWN3);
			cursorA = new ColorPolygon(partPos[0] - extraWidth / 2, partPos[1],
					partPos[2] - partPos[0] + extraWidth, partPos[3] - partPos[1]);
			cursorA.setAllColors(0xFF000000);
			partPos = NativeUImanager.getPartsPosition(GUILD_UI_FILES[0],
					PARTS_PULLDOWN4);
			commentBox = new ColorPolygon(partPos[0] - extraWidth / 2, partPos[1],
					partPos[2] - partPos[0] + extraWidth, partPos[3] - partPos[1]);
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
				int firstRow = scroll.getScrollIndex();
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
        private PopupDialog dialog;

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
                                // the target height, so the touch Y is flipped into the renderer's
                                // axis before being made local.
                                int offsetY = GlTextRenderer.getTargetHeight() - viewBounds[1] - viewBounds[3];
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
                if (GuildInfo.getInstance().getMemberList().getApplicantList().size() == GuildMenu.getGuildMemberMax(GuildMenu.this)) {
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
    private int selectedTab;
    private boolean loaded;
    private int pageCount;
    private int currentPage = 1;
    private int prevMode;
    private int nextMode;
    private GuildProfileMenu guildProfileMenu;
    private ProfileTab profileTab;
    private GuildListPanel guildListPanel;
    private GuildMemberPanel guildMemberPanel;
    private ApplicantList applicantList;
    private ScoutListSection scoutListView;
    private ScoutListPanel scoutListPanel;
    private boolean[][] tabFlags;
    private int guildMemberMax;
    private TextLayout[] tabLabels;

    /**
     * Section listing players who applied to join the guild. Applications are shown 20 per page.
     * pendingState tracks the outstanding server request (0 idle, 1 list, 3 accept, 5 reject).
     * stateCode tracks the open confirm or warning dialog (0 none). mode 8 means a profile
     * ButtonBar popup owns input.
     */
    public class ApplicantList extends BaseSection {
        // The profile popup opened from this section is drawn over the chat log.
        void drawOverlay() {
            if (GuildMenu.getPopup(GuildMenu.this) != null) {
                GuildMenu.getPopup(GuildMenu.this).draw();
            }
        }

        void open() {
            reloadApplications();
        }

        void draw() {
            refreshList();
        }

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
            pageLabel.drawText(String.format(pageLabel.getText(), this.pageNo, this.pageTotal));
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
                    int viewOffsetY = (GlTextRenderer.getTargetHeight() - viewBounds[1]) - viewBounds[3];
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

    private int menuState;
    private boolean initialized;
    private int cursor = 0;
    private int step = 1;
    private int maxCount = 100;
    private int waitFrames;
    private int frame;
    private ScoutListSection scoutListSection;
    private boolean[][] enabledFlags;
    private ScrollPanel listScroll;
    private TextLayout[] menuLabels;
    private UiSprite icon;

    /**
     * List of guilds that sent the player a scout invitation, with accept and reject buttons per row.
     */
    public class ScoutListSection extends BaseSection
    {
        void open() {
            requestData();
        }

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
        private PopupDialog dialog;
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
            dialog = new PopupDialog();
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
            int row = scrollPanel.getScrollIndex();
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
                    GlTextRenderer.setFontSize(GuildMenu.getBackButtonHeight(GuildMenu.this));
                    GlTextRenderer.drawText(ISFramework.getString("no_guild_invitation"), 0, 0);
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
                        rowLabels[0].setColour(profile.getNameColor() - 16777216);
                    }
                    TextLayout nameLabel = rowLabels[0];
                    nameLabel.drawTextOffset(String.format(nameLabel.getText(), profile.getName()), 0, rowY);
                    TextLayout memberLabel = rowLabels[4];
                    memberLabel.drawTextOffset(String.format(memberLabel.getText(), profile.getMemberCount(),
                            GuildMenu.getGuildMemberMax(GuildMenu.this)), 0, rowY);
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
                        rowLabels[5].drawLines(profile.getCommentLines(), 0, rowY);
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
                    int nameColor = NativeConnection.readInt(dataInput);
                    for (GuildProfile profile : (Vector<GuildProfile>) guildList)
                    {
                        if (profile.getGuildId() != guildId)
                        {
                            continue;
                        }
                        profile.setNameColor(nameColor);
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
                    guildList = GuildMenu.loadScoutGuildList();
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
            scrollPanel.onItemCountChanged(visibleCount);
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
    private int listTop = 0;
    private int listPage = 1;
    private int currentSection;
    private int nextSection;

    private ScoutListPanel scoutPanel;

    private boolean[][] sectionFlags;
    private PopupDialog confirmDialog;
    private MenuWindow menuWindow;

    /**
     * Scout list panel: shows the guild's waiting scouts 20 per page, with cancel and profile
     * buttons on each row. state is 0 idle, 1 waiting for the list, 2 confirm dialog open, 3
     * waiting for a cancel reply, 4 profile popup open.
     */
    public class ScoutListPanel extends BaseSection {
        // The profile popup opened from this section is drawn over the chat log.
        void drawOverlay() {
            if (GuildMenu.getPopup(GuildMenu.this) != null) {
                GuildMenu.getPopup(GuildMenu.this).draw();
            }
        }

        void open() {
            loadScouts();
        }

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
            this.dialog.loadResources();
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
                        NativeConnection.sendRequestWaitScoutList();
                        // Switches to the waiting state, which blocks further input until the
                        // list's reply arrives.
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
                int[] touch = this.scroll.getDownPosition();
                int[] bounds = this.scroll.getViewBounds();
                int scrollOffset = this.scroll.getScrollOffset();
                // Convert the touch point into coordinates local to the selected row
                int bottomMargin = GlTextRenderer.getTargetHeight() - bounds[1] - bounds[3];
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
                        setPopup(GuildMenu.this, new ButtonBar(((PlayerProfile) this.scouts.get(selected + (this.pageIndex - 1) * 20)).getCharaId()));
                        getPopup(GuildMenu.this).open();
                        this.state = 4;
                    }
                } else if (IslandMenu.hitTest(GUILD_UI_FILES[1], "profile_list_button_hit1", touch[0], touch[1])) {
                    setPopup(GuildMenu.this, new ButtonBar(((PlayerProfile) this.scouts.get(selected + (this.pageIndex - 1) * 20)).getCharaId()));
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
            this.scroll.onItemCountChanged(this.pageItemCount);
            return result;
        }

        boolean isIdle() {
            return this.state == 0;
        }

        boolean isReady() {
            return true;
        }
    }

    public class ApplyListPanel extends BaseSection {
        void open() {
            reset();
        }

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
                    // int is always read and applied to any entry with that id in the list.
                    int guildSize = NativeConnection.readInt(dis);

                    for (int i = 0; i < guildSize; i++) {
                        int guildId = NativeConnection.readInt(dis);
                        NativeConnection.readValue(dis);
                        NativeConnection.readValue(dis);
                        NativeConnection.readValue(dis);
                        int nameColor = NativeConnection.readInt(dis);
                        for (GuildProfile guildProfile : (Vector<GuildProfile>) applications) {
                            if (guildProfile.getGuildId() == guildId) {
                                guildProfile.setColor(nameColor);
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
                            NativeConnection.sendRequestWaitApplyList();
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
                    int bottomPadding = GlTextRenderer.getTargetHeight() - viewInfo[1] - viewInfo[3];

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
}
