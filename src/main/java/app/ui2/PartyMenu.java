/*
 * Runs the party panel: it draws up to four party rows and the action buttons, turns touches into
 * confirm dialogs and party requests, and, when the party-only area feature is on, drives the area
 * info, creation, bonus-job and warp requests through NativeConnection. Every request sets
 * controlState and a 10000 wait budget. update() then calls the poll method for that state once
 * per frame until the native side reports a result, a failure or a timeout. The chosen dialog
 * (PopupDialog or DialogWidget, fixed by GameConfig.useNewDialog at construction) is shared by all
 * flows. loadResources() must run before drawPartyList(), update() or handleTouchInput().
 */
package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.Logger;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.field.FieldScene;
import app.field.MapManager;
import app.field.RemainingTime;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import app.renbetra.GameData;
import app.renbetra.ScriptManager;
import game.battle.MobCache;

import java.util.Vector;

public class PartyMenu extends Screen
{
	/**
	 * Read only by canCreatePartyOnlyArea, where, together with an enabled Logger, it lets
	 * creation proceed before the current area has expired.
	 */
	public static boolean partyMenuVisible = false;

	/**
	 * The first entry is the part file passed to loadSsaFile; every later entry is added to the
	 * same screen file with AddBmpFile.
	 */
	private static final String[] extraPartFiles = new String[] {
		"/ui/parts03.dat",
		"/ui/parts_icon01.dat"
	};

	// Text draw positions:
	// [0..2]: member row 1  (name, level, job)
	// [3..5]: member row 2
	// [6..8]: member row 3
	// [9..11]: member row 4
	// [12]: Disband button
	// [13]: Leave button
	// [14]: Kick button
	// [15]: Back button
	// [16..19]: "Lv." label for each row
	// [20]: "Party List" title
	// [21]: Create button
	// [22]: Enter area button
	// [23]: Area info text line 1
	// [24]: Area info text line 2
	// [25]: Bonus Time text
	// [26]: Area creation remaining time text
	// [27]: Check Bonus Job button
	private int[][] textPositions = new int[28][2];

	/**
	 * Font size for all panel text, taken from the height of the first name part in loadResources.
	 */
	private int rowHeight;
	/**
	 * Holds the id of the highlighted member, compared against GuildMember.getId(), not a list
	 * position; -1 means no member is selected.
	 */
	private int selectedMemberIndex;

	// 0: idle, 1: disband confirm, 2: leave confirm, 3: kick confirm,
	// 4: area info request, 5: bonus job request, 6: message shown,
	// 7: creating area, 8: warp confirm, 9: downloading resources,
	// 10: area info after creation, 11: create confirm, 12: bonus job time request
	private int controlState;
	/**
	 * Budget set to 10000 by each request and reduced by the frame delta in every poll; for
	 * example, a delta of 16 per update runs out after 625 updates, and the request is then resent
	 * or reported as failed.
	 */
	private int waitCounter;
	private final int waitTimeout = 10000;

	/**
	 * Only one of the two dialogs is created; null checks on these fields and
	 * GameConfig.useNewDialog checks choose between them.
	 */
	private PopupDialog newPartyMenu;
	private DialogWidget legacyPartyMenu;

	/**
	 * Latest area info from the server; null until the first successful info response, after which
	 * update() advances it by the frame delta each frame.
	 */
	private RemainingTime partyOnlyArea;
	private NativeConnection.BonusJobList bonusJobList;
	private NativeConnection.BonusJobTimer bonusJobTimer;

	/**
	 * The dialog is fixed here from GameConfig.useNewDialog, and onStop, update and
	 * handleTouchInput later branch on the same flag, so it must not change while the menu exists.
	 */
	public PartyMenu()
	{
		if(GameConfig.useNewDialog == 1)
		{
			this.newPartyMenu = new PopupDialog();
		}
		else
		{
			this.legacyPartyMenu = new DialogWidget();
		}
		this.partyOnlyArea = null;
		this.bonusJobList = null;
		this.bonusJobTimer = null;
	}

	/**
	 * Polled in state 5. A com state of 0 means the list is ready, 1 keeps waiting until
	 * waitCounter runs out, and 2 resends at once.
	 */
	private void pollBonusJobList()
	{
		int state = NativeConnection.getPartyOnlyAreaComState();
		if(state == 0)
		{
			this.bonusJobList = NativeConnection.getBonusJobList();

			// Assigning the list cannot fail, so the pending timers are reset and the OK dialog is
			// shown before leaving the request state.
			cancelPendingRequests();

			showOkDialog(buildBonusJobMessage(), ISFramework.getString("ok"));
			// State 6 only waits; the dialog block at the end of update() sets the state back to 0
			// once the OK dialog is confirmed.
			this.controlState = 6;
		}
		else if(state == 1)
		{
			this.waitCounter = (int)(this.waitCounter - FrameTimer.getFrameDelta());
			if(this.waitCounter <= 0)
			{
				// requestBonusJob refuses to send unless the state is 0, so it is cleared first
				// for the resend to go through.
				this.controlState = 0;
				requestBonusJob();
			}
		}
		else if(state == 2)
		{
			this.controlState = 0;
			requestBonusJob();
		}
	}

	/**
	 * Shared by states 4 and 10; returns true only on the frame the info arrives, which lets state
	 * 10 finish its own cleanup.
	 */
	private boolean pollPartyOnlyAreaInfo()
	{
		int state = NativeConnection.getPartyOnlyAreaComState();
		if(state == 0)
		{
			this.partyOnlyArea = NativeConnection.loadPartyOnlyAreaInfo();

			cancelPendingRequests();

			// A successful info load chains straight into the bonus-job time request, which moves
			// the state to 12.
			requestBonusJobTime();
			return true;
		}
		else if(state == 1)
		{
			this.waitCounter = (int)(this.waitCounter - FrameTimer.getFrameDelta());
			if(this.waitCounter <= 0)
			{
				// The state is saved and restored around the resend because
				// requestPartyOnlyAreaInfo needs state 0 and would otherwise leave state 4, which
				// would lose the state-10 completion handling.
				int resumeState = this.controlState;
				this.controlState = 0;
				requestPartyOnlyAreaInfo();
				this.controlState = resumeState;
			}
		}
		else if(state == 2)
		{
			int resumeState = this.controlState;
			this.controlState = 0;
			requestPartyOnlyAreaInfo();
			this.controlState = resumeState;
		}
		return false;
	}

	/**
	 * Handles the answer to the warp dialog in state 8; selection or result 0 is the first (yes)
	 * button.
	 */
	private void onWarpConfirmState()
	{
		if(this.newPartyMenu != null)
		{
			if(this.newPartyMenu.isConfirmed())
			{
				if(this.newPartyMenu.getSelection() == 0)
				{
					this.controlState = 0;
					// The display mode is set to the current area id before loading the party
					// area; only the new-dialog path does this.
					MapManager.getInstance().setDisplayMode(MapManager.getInstance().getAreaId());
					unzipAndLoadPartyArea();
				}
				else
				{
					this.controlState = 0;
					// On "no", the area info is requested again when entry is no longer allowed,
					// so the panel shows fresh data.
					if(!canEnterPartyOnlyArea())
					{
						requestPartyOnlyAreaInfo();
					}
				}
				this.newPartyMenu.reset();
			}
		}
		else if(this.legacyPartyMenu != null)
		{
			if(this.legacyPartyMenu.isFinished())
			{
				if(this.legacyPartyMenu.getResult() == 0)
				{
					this.controlState = 0;
					unzipAndLoadPartyArea();
				}
				else
				{
					this.controlState = 0;
					if(!canEnterPartyOnlyArea())
					{
						requestPartyOnlyAreaInfo();
					}
				}
				this.legacyPartyMenu.reset();
			}
		}
	}

	/**
	 * Needs partyOnlyArea to be non-null; the only ways here are the warp dialog, which is shown
	 * only after canEnterPartyOnlyArea confirms an area with a non-zero id, and the download state
	 * it leads to.
	 */
	private void unzipAndLoadPartyArea()
	{
		String[] bgmFiles = FieldScene.getBgmFiles(this.partyOnlyArea.getId());
		// A non-null entry in the returned array marks a file to fetch, and the whole array is
		// handed to startDownload.
		String[] processed = NativeUnzip.checkZipVersions(bgmFiles);
		boolean needsDownload = false;
		for(int i = 0; i < processed.length; i++)
		{
			if(processed[i] != null)
			{
				needsDownload = true;
				break;
			}
		}
		if(needsDownload)
		{
			NativeConnection.startDownload(processed, true);
			// State 9 polls the download; on success pollHttpState calls this method again, and
			// the second check normally finds nothing missing and moves on to the area.
			this.controlState = 9;
		}
		else
		{
			ScriptManager.getInstance().setAreaTarget(700000, 0, 0);
		}
	}

	/**
	 * The area flag takes precedence: frame 2 when the party-only area feature is enabled,
	 * otherwise frame 1 for the new dialog and frame 0 for the legacy one.
	 */
	private void openPartyFrame()
	{
		if(GameConfig.partyOnlyAreaEnabled == 1)
		{
			NativeUImanager.gotoFrame("/ui/party.dat", 2);
		}
		else if(GameConfig.useNewDialog == 1)
		{
			NativeUImanager.gotoFrame("/ui/party.dat", 1);
		}
		else
		{
			NativeUImanager.gotoFrame("/ui/party.dat", 0);
		}
	}

	private void showWarpDialog()
	{
		String[] messages = ISFramework.getStringArray("warp_party_only_area");
		showYesNoDialog(messages, ISFramework.getString("yes"), ISFramework.getString("no"));
		this.controlState = 8;
	}

	/**
	 * Builds the three job names for the bonus-job message from the selected job's type. The job
	 * list is read in blocks of three: offset 1 for physical, 2 for magic and 0 otherwise. For
	 * example, a magic job reads list indices 6, 7 and 8.
	 */
	private String[] buildBonusJobMessage()
	{
		String[] jobNames = new String[3];
		short playerJob = getSelectedJobId();
		int offset;
		if(GameData.isPhysicalType(playerJob))
		{
			offset = 1;
		}
		else if(GameData.isMagicType(playerJob))
		{
			offset = 2;
		}
		else
		{
			offset = 0;
		}

		for(int i = 0; i < 3; i++)
		{
			short jobId = ((Short)this.bonusJobList.getJobIds().get(offset * 3 + i)).shortValue();
			// Jobs that match a member of the party are wrapped in a FONT colour tag so they stand
			// out in the dialog text.
			if(GuildInfo.getInstance().hasMatchingMember(jobId))
			{
				jobNames[i] = "<FONT color=#FFFF0000>";
				jobNames[i] = jobNames[i] + FileSizeTable.jobKeys[jobId];
				jobNames[i] = jobNames[i] + "</FONT>";
			}
			else
			{
				jobNames[i] = FileSizeTable.jobKeys[jobId];
			}
		}

		String format = ISFramework.getString("check_bonus_job_dialog");
		String message = String.format(format, jobNames[0], jobNames[1], jobNames[2]);
		return ISFramework.splitStrings(message);
	}

	/**
	 * Splits a second count into h/m/s for the bonus-time line; for example, 3725 gives 1 hour,
	 * 125 remaining, then 2 minutes and 5 seconds.
	 */
	private String formatRemainingTime(int seconds)
	{
		int hours = seconds / 3600;
		int remaining = seconds % 3600;
		int minutes = remaining / 60;
		int secs = remaining % 60;
		String format = ISFramework.getString("party_only_area_bonus_job_update_info");
		return String.format(format, hours, minutes, secs);
	}

	/**
	 * Uses the title index of the first member whose status bit 0 is set, and falls back to the
	 * local player's job when no member has it, including when the list is empty.
	 */
	private short getSelectedJobId()
	{
		Vector members = GuildInfo.getInstance().getInviteList().getMembers();
		for(int i = 0; i < members.size(); i++)
		{
			if(((GuildMember)members.get(i)).hasStatusBit0())
			{
				return ((GuildMember)members.get(i)).getTitleIndex();
			}
		}
		return (short) PlayerActor.getInstance2().getJobId();
	}

	/**
	 * The conditions, in order: no live mobs, info already loaded, current area expired (unless
	 * the Logger is enabled and partyMenuVisible is set), a normal field, and a non-empty mob
	 * list.
	 */
	private boolean canCreatePartyOnlyArea()
	{
		if(MobCache.getInstance().hasLiveMobs()) return false;
		if(this.partyOnlyArea == null) return false;
		if(!this.partyOnlyArea.isExpired())
		{
			if(!(Logger.getInstance().isEnabled() && partyMenuVisible)) return false;
		}
		if(!MapManager.getInstance().isNormalField()) return false;
		return MobCache.getInstance().getMobs().size() != 0;
	}

	/**
	 * A loaded info with id 0 counts as having no area.
	 */
	private boolean hasPartyOnlyArea()
	{
		return this.partyOnlyArea != null && this.partyOnlyArea.getId() != 0;
	}

	/**
	 * Entry is refused when there is no area, while live mobs exist, when already inside a
	 * party-only area, or when not on a normal field.
	 */
	private boolean canEnterPartyOnlyArea()
	{
		if(!hasPartyOnlyArea()) return false;
		if(MobCache.getInstance().hasLiveMobs()) return false;
		if(MapManager.getInstance().isPartyOnlyArea()) return false;
		if(!MapManager.getInstance().isNormalField()) return false;
		return true;
	}

	/**
	 * Finds the local player's own entry in the invite list and returns its status bit 0; a player
	 * missing from the list is never treated as leader.
	 */
	private boolean isPartyLeader()
	{
		Vector members = GuildInfo.getInstance().getInviteList().getMembers();
		for(int i = 0; i < members.size(); i++)
		{
			if(((GuildMember)members.get(i)).getId() == PlayerActor.getInstance2().getPlayerId())
			{
				return ((GuildMember)members.get(i)).hasStatusBit0();
			}
		}
		return false;
	}

	/**
	 * Calls resetRemainder on whichever of the two timers has been loaded; null timers are
	 * skipped.
	 */
	private void cancelPendingRequests()
	{
		if(this.bonusJobTimer != null)
		{
			this.bonusJobTimer.resetRemainder();
		}
		if(this.partyOnlyArea != null)
		{
			this.partyOnlyArea.resetRemainder();
		}
	}

	/**
	 * Unlike the other requests this one has no state guard; it is reached from state 11 after the
	 * user confirms. The loading indicator it shows is hidden by pollCreatePartyResult on failure
	 * or by state 10 on success.
	 */
	private void requestCreatePartyOnlyArea()
	{
		NativeConnection.createPartyOnlyArea(MapManager.getInstance().getAreaId());
		this.controlState = 7;
		this.waitCounter = 10000;
		ISFramework.showLoading();
	}

	private void requestBonusJobTime()
	{
		NativeConnection.requestBonusJobRemainingTime();
		this.controlState = 12;
		this.waitCounter = 10000;
	}

	/**
	 * Sends nothing unless the menu is idle, so a bonus request cannot overlap another request; in
	 * release mode 1 a toast reports the state that blocked it.
	 */
	private void requestBonusJob()
	{
		if(this.controlState != 0)
		{
			if(ReportConfig.getReleaseMode() == 1)
			{
				ISFramework.showToast("sendRequestPartyOnlyAreaBonusJob controlState not None " + this.controlState);
			}
			return;
		}
		NativeConnection.requestPartyOnlyAreaBonusJob();
		this.controlState = 5;
		this.waitCounter = 10000;
	}

	private void requestPartyOnlyAreaInfo()
	{
		if(this.controlState != 0)
		{
			if(ReportConfig.getReleaseMode() == 1)
			{
				ISFramework.showToast("sendRequestPartyOnlyAreaInfo controlState not None " + this.controlState);
			}
			return;
		}
		NativeConnection.requestPartyOnlyAreaInfo();
		this.controlState = 4;
		this.waitCounter = 10000;
	}

	/**
	 * The legacy dialog is reset before setup, while the popup only reloads resources, because
	 * each type prepares its own contents.
	 */
	private void showOkDialog(String[] messages, String okLabel)
	{
		if(this.newPartyMenu != null)
		{
			this.newPartyMenu.loadResources();
			this.newPartyMenu.showTextsWithLabel(messages, okLabel);
		}
		else
		{
			this.legacyPartyMenu.loadResources();
			this.legacyPartyMenu.reset();
			this.legacyPartyMenu.setupMessage(messages, okLabel);
		}
	}

	private void showYesNoDialog(String[] messages, String yesLabel, String noLabel)
	{
		if(this.newPartyMenu != null)
		{
			this.newPartyMenu.loadResources();
			this.newPartyMenu.showInputsWithLabels(messages, yesLabel, noLabel);
		}
		else
		{
			this.legacyPartyMenu.loadResources();
			this.legacyPartyMenu.reset();
			this.legacyPartyMenu.setupInputDialog(messages, yesLabel, noLabel);
		}
	}

	/**
	 * Polled in state 12; on success it replaces any earlier timer with a new one built from the
	 * server's remaining seconds and returns the menu to idle.
	 */
	private boolean pollBonusJobTime()
	{
		int state = NativeConnection.getPartyOnlyAreaComState();
		if(state == 0)
		{
			this.bonusJobTimer = new NativeConnection.BonusJobTimer();
			this.bonusJobTimer.setRemainingSeconds(NativeConnection.getBonusJobRemainingTime());

			cancelPendingRequests();

			this.controlState = 0;
			return true;
		}
		else if(state == 1)
		{
			this.waitCounter = (int)(this.waitCounter - FrameTimer.getFrameDelta());
			if(this.waitCounter <= 0)
			{
				// requestBonusJobTime has no guard, so it resends directly and restarts the 10000
				// budget.
				requestBonusJobTime();
			}
		}
		else if(state == 2)
		{
			requestBonusJobTime();
		}
		return false;
	}

	/**
	 * Handles the create-confirm dialog in state 11: yes sends the create request and moves to
	 * state 7, no returns to idle.
	 */
	private void pollCreatePartyResponse()
	{
		if(this.newPartyMenu != null)
		{
			if(this.newPartyMenu.isConfirmed())
			{
				if(this.newPartyMenu.getSelection() == 0)
				{
					requestCreatePartyOnlyArea();
				}
				else
				{
					this.controlState = 0;
				}
				this.newPartyMenu.reset();
			}
		}
		else if(this.legacyPartyMenu != null)
		{
			if(this.legacyPartyMenu.isFinished())
			{
				if(this.legacyPartyMenu.getResult() == 0)
				{
					requestCreatePartyOnlyArea();
				}
				else
				{
					this.controlState = 0;
				}
				this.legacyPartyMenu.reset();
			}
		}
	}

	/**
	 * Waits for the create response in state 7. A result of 1, a timeout or a com state of 2 all
	 * show the communication error, move to state 6 and hide the loading indicator.
	 */
	private void pollCreatePartyResult()
	{
		int state = NativeConnection.getPartyOnlyAreaComState();
		if(state == 0)
		{
			if(NativeConnection.getCreatePartyOnlyAreaResult() == 1)
			{
				showOkDialog(ISFramework.getStringArray("communi_error"), ISFramework.getString("ok"));
				this.controlState = 6;
				ISFramework.hideLoading();
			}
			else
			{
				// The state is cleared so the info request passes its guard and is then forced to
				// 10, so the loading indicator stays up until the new area info arrives.
				this.controlState = 0;
				requestPartyOnlyAreaInfo();
				this.controlState = 10;
			}
		}
		else if(state == 1)
		{
			this.waitCounter = (int)(this.waitCounter - FrameTimer.getFrameDelta());
			if(this.waitCounter <= 0)
			{
				showOkDialog(ISFramework.getStringArray("communi_error"), ISFramework.getString("ok"));
				this.controlState = 6;
				ISFramework.hideLoading();
			}
		}
		else if(state == 2)
		{
			showOkDialog(ISFramework.getStringArray("communi_error"), ISFramework.getString("ok"));
			this.controlState = 6;
			ISFramework.hideLoading();
		}
	}

	/**
	 * State 0 of the HTTP check means the download finished and state 2 means it failed; any other
	 * value leaves the menu in state 9 for the next frame.
	 */
	private void pollHttpState()
	{
		if(NativeConnection.checkHttpState() == 0)
		{
			unzipAndLoadPartyArea();
		}
		else if(NativeConnection.checkHttpState() == 2)
		{
			showOkDialog(ISFramework.getStringArray("miss_download_resource"), ISFramework.getString("ok"));
			this.controlState = 6;
		}
	}

	@Override
	public void onStart()
	{
		// Calling onStop first removes any screen file and dialog left from an earlier showing
		// before this one starts.
		onStop();
		if(ISFramework.isLoadingVisible())
		{
			ISFramework.hideLoading();
		}
	}

	@Override
	public void onStop()
	{
		NativeUImanager.deleteSsaFile("/ui/party.dat");
		if(GameConfig.useNewDialog == 1)
		{
			this.newPartyMenu.dismiss();
		}
		else
		{
			this.legacyPartyMenu.onStop();
		}
	}

	/**
	 * Draws the title, the buttons with colours that mark whether each is usable, the area lines
	 * when the feature is on, the member rows and finally the dialog, so the dialog is drawn over
	 * the panel.
	 */
	public void drawPartyList()
	{
		GlTextRenderer.setFontSize(this.rowHeight);
		GlTextRenderer.setTextColor(-1);

		Vector members = GuildInfo.getInstance().getInviteList().getMembers();
		GlTextRenderer.drawText(ISFramework.getString("party_list"), this.textPositions[20][0], this.textPositions[20][1]);
		GlTextRenderer.drawTextCentered(ISFramework.getString("back"), this.textPositions[15][0], this.textPositions[15][1]);

		// Disband, leave and kick are all offered only on a normal field or inside a party-only
		// area; -1 marks a usable button and -6515564 one that is not.
		boolean canLeave = MapManager.getInstance().isNormalField() || MapManager.getInstance().isPartyOnlyArea();

		boolean amLeader = isPartyLeader();
		boolean hasMembers = (GuildInfo.getInstance().getInviteList().getMembers().size() > 0);

		if(canLeave && amLeader)
		{
			GlTextRenderer.setTextColor(-1);
		}
		else
		{
			GlTextRenderer.setTextColor(-6515564);
		}
		GlTextRenderer.drawTextCentered(ISFramework.getString("party_disband"), this.textPositions[12][0], this.textPositions[12][1]);

		// Leave is usable only by a non-leader who is in a party, which is the reverse of the
		// leader-only disband and kick buttons.
		if(amLeader || !canLeave || !hasMembers)
		{
			GlTextRenderer.setTextColor(-6515564);
		}
		else
		{
			GlTextRenderer.setTextColor(-1);
		}
		GlTextRenderer.drawTextCentered(ISFramework.getString("party_out"), this.textPositions[13][0], this.textPositions[13][1]);

		if(amLeader && canLeave)
		{
			GlTextRenderer.setTextColor(-1);
		}
		else
		{
			GlTextRenderer.setTextColor(-6515564);
		}
		GlTextRenderer.drawTextCentered(ISFramework.getString("party_kick"), this.textPositions[14][0], this.textPositions[14][1]);

		if(GameConfig.partyOnlyAreaEnabled == 1)
		{
			GlTextRenderer.setTextColor(-1);
			if(hasPartyOnlyArea())
			{
				String areaName = String.format(
					ISFramework.getString("party_only_area_name_and_remining_time"),
					this.partyOnlyArea.getLabel(),
					Integer.valueOf(this.partyOnlyArea.getRemainingMinutes()),
					Integer.valueOf(this.partyOnlyArea.getRemainingSeconds()));
				GlTextRenderer.drawText(areaName, this.textPositions[23][0], this.textPositions[23][1]);

				// Test mode draws the bonus line at 85% of the row font size; for example, a row
				// height of 20 gives 17, and the size is restored right after.
				if(ReportConfig.getTestMode() == 1)
				{
					GlTextRenderer.setFontSize((int)(0.85f * this.rowHeight));
					String bonusText = String.format(
						ISFramework.getString("party_only_area_bonus"),
						Integer.valueOf(this.partyOnlyArea.getCount()),
						Integer.valueOf(this.partyOnlyArea.getRank()));
					GlTextRenderer.drawText(bonusText, this.textPositions[24][0], this.textPositions[24][1]);
					GlTextRenderer.setFontSize(this.rowHeight);
				}
				else
				{
					String bonusText = String.format(
						ISFramework.getString("party_only_area_bonus"),
						Integer.valueOf(this.partyOnlyArea.getCount()),
						Integer.valueOf(this.partyOnlyArea.getRank()));
					GlTextRenderer.drawText(bonusText, this.textPositions[24][0], this.textPositions[24][1]);
				}
			}

			if(this.bonusJobTimer != null)
			{
				String timerText = formatRemainingTime(this.bonusJobTimer.getRemainingSeconds());
				GlTextRenderer.drawText(timerText, this.textPositions[25][0], this.textPositions[25][1]);
			}

			if(this.partyOnlyArea != null)
			{
				String createTimeText = String.format(
					ISFramework.getString("create_party_only_area_remaining_time"),
					Integer.valueOf(this.partyOnlyArea.getHours()),
					Integer.valueOf(this.partyOnlyArea.getMinutes()),
					Integer.valueOf(this.partyOnlyArea.getSeconds()));
				GlTextRenderer.drawText(createTimeText, this.textPositions[26][0], this.textPositions[26][1]);
			}

			if(canCreatePartyOnlyArea())
			{
				GlTextRenderer.setTextColor(-1);
			}
			else
			{
				GlTextRenderer.setTextColor(-6515564);
			}
			GlTextRenderer.drawTextCentered(ISFramework.getString("create_party_only_area"), this.textPositions[21][0], this.textPositions[21][1]);

			if(canEnterPartyOnlyArea())
			{
				GlTextRenderer.setTextColor(-1);
			}
			else
			{
				GlTextRenderer.setTextColor(-6515564);
			}
			GlTextRenderer.drawTextCentered(ISFramework.getString("enter_party_only_area"), this.textPositions[22][0], this.textPositions[22][1]);

			GlTextRenderer.setTextColor(-1);
			GlTextRenderer.drawTextCentered(ISFramework.getString("check_bonus_job"), this.textPositions[27][0], this.textPositions[27][1]);
		}

		int size = members.size();
		// With no members, the "not in party" text is drawn in the first row's name position.
		if(size == 0)
		{
			GlTextRenderer.setTextColor(-6515564);
			GlTextRenderer.drawText(ISFramework.getString("not_party"), this.textPositions[0][0], this.textPositions[0][1]);
		}
		else
		{
			// Rows are capped at four because textPositions only has slots for four rows; row i
			// uses name, level and job at i*3 to i*3+2 and its "Lv." label at 16+i. For example,
			// row 2 uses 6, 7, 8 and 18.
			for(int i = 0; i < size && i < 4; i++)
			{
				GuildMember member = (GuildMember)members.get(i);

				// The selected member is drawn in the highlight colour; the local player and
				// members where hasExtra() is true use -1, and all others are dimmed.
				if(member.getId() == this.selectedMemberIndex)
				{
					GlTextRenderer.setTextColor((int)-16711681);
				}
				else if(member.hasExtra() || member.getId() == PlayerActor.getInstance2().getPlayerId())
				{
					GlTextRenderer.setTextColor(-1);
				}
				else
				{
					GlTextRenderer.setTextColor(-6515564);
				}

				GlTextRenderer.drawText(member.getFormattedName(), this.textPositions[i * 3][0], this.textPositions[i * 3][1]);

				// In test mode with the new dialog, the level, job and label x positions are
				// scaled by 0.9; for example, x 200 becomes 180.
				if(GameConfig.useNewDialog == 1 && ReportConfig.getTestMode() == 1)
				{
					String levelFmt = String.format("%d", member.getPower());
					GlTextRenderer.drawText(levelFmt, (int)(this.textPositions[i * 3 + 1][0] * 0.9), this.textPositions[i * 3 + 1][1]);
					GlTextRenderer.drawText(member.getTitle(), (int)(this.textPositions[i * 3 + 2][0] * 0.9), this.textPositions[i * 3 + 2][1]);
					GlTextRenderer.drawText("Lv.", (int)(this.textPositions[i + 16][0] * 0.9), this.textPositions[i + 16][1]);
				}
				else
				{
					String levelFmt = String.format("%d", member.getPower());
					GlTextRenderer.drawText(levelFmt, this.textPositions[i * 3 + 1][0], this.textPositions[i * 3 + 1][1]);
					GlTextRenderer.drawText(member.getTitle(), this.textPositions[i * 3 + 2][0], this.textPositions[i * 3 + 2][1]);
					GlTextRenderer.drawText("Lv.", this.textPositions[i + 16][0], this.textPositions[i + 16][1]);
				}
			}
		}

		if(GameConfig.useNewDialog == 1)
		{
			this.newPartyMenu.drawSimple();
		}
		else
		{
			this.legacyPartyMenu.draw();
		}
	}

	public void loadResources()
	{
		// The screen file must be loaded before openPartyFrame and the part position lookups
		// below, which all refer to it.
		NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/party.dat", extraPartFiles[0], 2.0f);
		for(int i = 1; i < extraPartFiles.length; i++)
		{
			NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/party.dat", extraPartFiles[i]);
		}

		openPartyFrame();

		// Slots 21 to 27 stay all-zero arrays when the area feature is off, so the copy loop below
		// gives those text positions (0, 0); they are only drawn when the feature is on.
		int[][] positions = new int[28][4];
		positions[0] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_name_str");
		positions[1] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str");
		positions[2] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_job_str");
		positions[3] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_name_str");
		positions[4] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str");
		positions[5] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_job_str");
		positions[6] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_name_str");
		positions[7] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str");
		positions[8] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_job_str");
		positions[9] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_name_str");
		positions[10] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str");
		positions[11] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_job_str");
		positions[12] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_break_center");
		positions[13] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_escape_center");
		positions[14] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_kick_center");
		positions[15] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_back_center");
		positions[16] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str1");
		positions[17] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str1");
		positions[18] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str1");
		positions[19] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str1");
		positions[20] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_name_str");

		if(GameConfig.partyOnlyAreaEnabled == 1)
		{
			positions[21] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_create_center");
			positions[22] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_enter_center");
			positions[23] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_name_str");
			positions[24] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_time_str");
			positions[25] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_bonus_str");
			positions[26] = NativeUImanager.getPartsPosition("/ui/party.dat", "area_create_str");
			positions[27] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_bonus_center");
		}

		for(int i = 0; i < this.textPositions.length; i++)
		{
			this.textPositions[i][0] = positions[i][0];
			this.textPositions[i][1] = positions[i][1];
		}

		// The row height is the fourth value minus the second value of the first name part's
		// position.
		this.rowHeight = positions[0][3] - positions[0][1];
		this.selectedMemberIndex = -1;

		if(GameConfig.useNewDialog == 1)
		{
			this.newPartyMenu.loadResources();
		}
		else
		{
			this.legacyPartyMenu.reset();
			this.legacyPartyMenu.loadResources();
		}

		// The state is cleared before the first info request because requestPartyOnlyAreaInfo
		// sends nothing unless the menu is idle.
		this.controlState = 0;
		if(GameConfig.partyOnlyAreaEnabled == 1)
		{
			requestPartyOnlyAreaInfo();
		}
	}

	public void update()
	{
		// When GuildInfo reports the player as not eligible, the menu leaves through the same mode
		// and banner calls as the Back button.
		if(!GuildInfo.getInstance().isEligible())
		{
			ChatSender.changeMode(4);
			IslandMainScreen.setBannerMode(7);
		}

		// States 1, 2 and 3 have no poll step; they are answered by the dialog block below, which
		// runs after this switch every frame.
		switch(this.controlState)
		{
			case 0:
				break;
			case 4:
				pollPartyOnlyAreaInfo();
				break;
			case 5:
				pollBonusJobList();
				break;
			case 6:
				break;
			case 10:
				// State 10 comes from a successful create, so the loading shown by
				// requestCreatePartyOnlyArea is hidden once the new info arrives.
				if(pollPartyOnlyAreaInfo())
				{
					this.controlState = 0;
					ISFramework.hideLoading();
				}
				break;
			case 9:
				pollHttpState();
				break;
			case 7:
				pollCreatePartyResult();
				break;
			case 11:
				pollCreatePartyResponse();
				break;
			case 8:
				onWarpConfirmState();
				break;
			case 12:
				pollBonusJobTime();
				break;
		}

		// The timers advance every frame whatever the state, so the panel's countdown text keeps
		// moving while requests are pending.
		if(this.partyOnlyArea != null)
		{
			this.partyOnlyArea.advance(FrameTimer.getFrameDelta());
		}
		if(this.bonusJobTimer != null)
		{
			this.bonusJobTimer.tick();
		}

		if(GameConfig.useNewDialog == 1)
		{
			this.newPartyMenu.update();
			// Any confirmed dialog lands here: states 1 to 3 send their party command on yes, and
			// every state, including 6 after an OK, returns to 0 and resets the dialog.
			if(this.newPartyMenu.isConfirmed())
			{
				if(this.controlState == 1)
				{
					if(this.newPartyMenu.getSelection() == 0)
					{
						NativeConnection.partyDissolution();
					}
				}
				else if(this.controlState == 2)
				{
					if(this.newPartyMenu.getSelection() == 0)
					{
						NativeConnection.partyRemove();
					}
				}
				else if(this.controlState == 3)
				{
					GuildMember target = GuildInfo.getInstance().getInviteList().findSlot(this.selectedMemberIndex);
					// With keepKickTargetOnCancel set to 1, the selection survives a "no" or a
					// missing target; otherwise it is cleared whatever the answer.
					if(GameConfig.keepKickTargetOnCancel == 1)
					{
						if(this.newPartyMenu.getSelection() == 0 && target != null)
						{
							NativeConnection.partyKick(this.selectedMemberIndex);
							this.selectedMemberIndex = -1;
						}
					}
					else
					{
						if(this.newPartyMenu.getSelection() == 0 && target != null)
						{
							NativeConnection.partyKick(this.selectedMemberIndex);
						}
						this.selectedMemberIndex = -1;
					}
				}
				this.controlState = 0;
				this.newPartyMenu.reset();
			}
		}
		else
		{
			this.legacyPartyMenu.update();
			if(this.legacyPartyMenu.isFinished())
			{
				if(this.controlState == 1)
				{
					if(this.legacyPartyMenu.getResult() == 0)
					{
						NativeConnection.partyDissolution();
					}
				}
				else if(this.controlState == 2)
				{
					if(this.legacyPartyMenu.getResult() == 0)
					{
						NativeConnection.partyRemove();
					}
				}
				else if(this.controlState == 3)
				{
					GuildMember target = GuildInfo.getInstance().getInviteList().findSlot(this.selectedMemberIndex);
					if(GameConfig.keepKickTargetOnCancel == 1)
					{
						if(this.legacyPartyMenu.getResult() == 0 && target != null)
						{
							NativeConnection.partyKick(this.selectedMemberIndex);
							this.selectedMemberIndex = -1;
						}
					}
					else
					{
						if(this.legacyPartyMenu.getResult() == 0 && target != null)
						{
							NativeConnection.partyKick(this.selectedMemberIndex);
						}
						this.selectedMemberIndex = -1;
					}
				}
				this.controlState = 0;
				this.legacyPartyMenu.reset();
			}
		}
	}

	/**
	 * An open dialog takes every touch. Otherwise panel touches are ignored while creating (7),
	 * downloading (9) or waiting for info after creation (10), so none of those flows can be
	 * interrupted.
	 */
	public void handleTouchInput()
	{
		if(GameConfig.useNewDialog == 1)
		{
			if(this.newPartyMenu.isShowing())
			{
				this.newPartyMenu.handleTouch();
				return;
			}
		}
		else if(this.legacyPartyMenu.isShown())
		{
			this.legacyPartyMenu.processTouch();
			return;
		}

		if(this.controlState == 7 || this.controlState == 9 || this.controlState == 10)
		{
			return;
		}

		int count = NativeUImanager.updateTouchParts("/ui/party.dat");
		// touchNames holds pairs of part name and action, so the loop steps by two and acts only
		// on "DOWN".
		for(int i = 0; i < count; i += 2)
		{
			String partName = NativeUImanager.touchNames[i];
			String action = NativeUImanager.touchNames[i + 1];
			if(!action.equals("DOWN"))
			{
				continue;
			}

			GuildMember selected = null;
			// The player's own row only moves focus; slots 1 to 3 select a member whose id becomes
			// selectedMemberIndex at the end of the loop.
			if(partName.equals("pl_hit"))
			{
				ISFramework.moveToPart(i);
			}
			else if(partName.equals("pm1_hit"))
			{
				ISFramework.moveToPart(i);
				selected = GuildInfo.getInstance().getInviteList().getSlot(1);
			}
			else if(partName.equals("pm2_hit"))
			{
				ISFramework.moveToPart(i);
				selected = GuildInfo.getInstance().getInviteList().getSlot(2);
			}
			else if(partName.equals("pm3_hit"))
			{
				ISFramework.moveToPart(i);
				selected = GuildInfo.getInstance().getInviteList().getSlot(3);
			}
			else if(partName.equals("mw_break_hit"))
			{
				if(MapManager.getInstance().isNormalField() || MapManager.getInstance().isPartyOnlyArea())
				{
					ISFramework.moveToPart(i);
					if(isPartyLeader())
					{
						if(GameConfig.useNewDialog == 1)
						{
							this.newPartyMenu.showInputs(new String[] {
								ISFramework.getString("party_disband_simasu"),
								ISFramework.getString("are_you_ok_normal")});
						}
						else
						{
							this.legacyPartyMenu.setupInputDialog(
								new String[] {
									ISFramework.getString("party_disband_simasu"),
									ISFramework.getString("are_you_ok_normal")},
								ISFramework.getString("yes"),
								ISFramework.getString("no"));
						}
						this.controlState = 1;
					}
				}
			}
			else if(partName.equals("mw_escape_hit"))
			{
				if(MapManager.getInstance().isNormalField() || MapManager.getInstance().isPartyOnlyArea())
				{
					ISFramework.moveToPart(i);
					if(!isPartyLeader() && GuildInfo.getInstance().getInviteList().getMembers().size() > 0)
					{
						if(GameConfig.useNewDialog == 1)
						{
							this.newPartyMenu.showInputs(new String[] {
								ISFramework.getString("party_out_simasu"),
								ISFramework.getString("are_you_ok_normal")});
						}
						else
						{
							this.legacyPartyMenu.setupInputDialog(
								new String[] {
									ISFramework.getString("party_out_simasu"),
									ISFramework.getString("are_you_ok_normal")},
								ISFramework.getString("yes"),
								ISFramework.getString("no"));
						}
						this.controlState = 2;
					}
				}
			}
			else if(partName.equals("mw_kick_hit"))
			{
				if(MapManager.getInstance().isNormalField() || MapManager.getInstance().isPartyOnlyArea())
				{
					ISFramework.moveToPart(i);
					if(isPartyLeader())
					{
						// Kick uses the member picked by an earlier row touch; with no valid
						// selection, a notice is shown instead and the state stays idle.
						selected = GuildInfo.getInstance().getInviteList().findSlot(this.selectedMemberIndex);
						if(selected != null)
						{
							if(GameConfig.useNewDialog == 1)
							{
								this.newPartyMenu.showInputs(new String[] {
									String.format(ISFramework.getString("format_partymenu_kick"), selected.getFormattedName()),
									ISFramework.getString("are_you_ok_normal")});
							}
							else
							{
								this.legacyPartyMenu.setupInputDialog(
									new String[] {
										String.format(ISFramework.getString("format_partymenu_kick"), selected.getFormattedName()),
										ISFramework.getString("are_you_ok_normal")},
									ISFramework.getString("yes"),
									ISFramework.getString("no"));
							}
							this.controlState = 3;
						}
						else
						{
							if(GameConfig.useNewDialog == 1)
							{
								this.newPartyMenu.showTextsWithLabel(
									new String[] {ISFramework.getString("party_kick_menber")},
									ISFramework.getString("understanding"));
							}
							else
							{
								this.legacyPartyMenu.setupMessage(
									new String[] {ISFramework.getString("party_kick_menber")},
									ISFramework.getString("understanding"));
							}
							this.controlState = 0;
						}
					}
				}
			}
			else if(partName.equals("mw_back_hit"))
			{
				ISFramework.moveToPart(i);
				ChatSender.changeMode(4);
				IslandMainScreen.setBannerMode(7);
			}
			else if(partName.equals("mw_create_hit"))
			{
				ISFramework.moveToPart(i);
				if(canCreatePartyOnlyArea())
				{
					// An area that already exists gets the error dialog (state 6) instead of the
					// create confirmation (state 11).
					if(hasPartyOnlyArea())
					{
						showOkDialog(
							ISFramework.getStringArray("create_party_only_area_dialog_error"),
							ISFramework.getString("ok"));
						this.controlState = 6;
					}
					else
					{
						showYesNoDialog(
							ISFramework.getStringArray("create_party_only_area_dialog"),
							ISFramework.getString("yes"),
							ISFramework.getString("no"));
						this.controlState = 11;
					}
				}
			}
			else if(partName.equals("mw_enter_hit"))
			{
				ISFramework.moveToPart(i);
				if(canEnterPartyOnlyArea())
				{
					showWarpDialog();
				}
			}
			else if(partName.equals("mw_bonus_hit"))
			{
				ISFramework.moveToPart(i);
				// Goes through requestBonusJob's idle guard, so a tap during another request does
				// nothing.
				requestBonusJob();
			}

			if(selected != null)
			{
				this.selectedMemberIndex = selected.getId();
			}
			// The party frame is selected again after each handled touch, using the same choice
			// rules as loadResources.
			openPartyFrame();
		}
	}
}
