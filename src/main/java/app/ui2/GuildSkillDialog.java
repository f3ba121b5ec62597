/*
 * Runs a guild skill screen. It shows the learned levels of four levelled skills, lets members
 * with authority queue level increases against a point budget, and opens a nested popup,
 * GuildSkillMenu, to use or set the portal, use rationing, open storage or reset the skills. Each
 * frame, update() advances a state machine held in the state field, handleInput() turns touches on
 * the loaded layout into state changes, and render() draws only after update() has set ready.
 * Requests go out through NativeConnection, then state 9 polls GuildInfo for a reply and resends
 * after a timeout. The outer screen and its popup share dialogBox and the queued pending levels,
 * and setActive(true) must run first because it loads the layouts, popup and dialog that the other
 * methods use.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.BuffStatus;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import game.battle.MobCache;

import java.util.Vector;

/**
 * Guild skill screen object: its fields hold the values copied from GuildInfo for display, the
 * level increases queued on top of them, and the request and retry bookkeeping used by the state
 * machine in update().
 */
public class GuildSkillDialog extends Screen{

	/**
	 * Popup opened over the skill screen for one menu entry. open() loads its layout and picks a
	 * layout frame or a confirm dialog. updateInput() and update() then run a touch, confirm and
	 * check flow, and update() reports 6 to the owner once it has sent a request, after which the
	 * popup unloads itself.
	 */
	public class GuildSkillMenu {
		private int targetLevel;
		/**
		 * Set while the dialog shows a warning, so the next answer only acknowledges the warning
		 * instead of running the checks again.
		 */
		private boolean alreadyWarned;
		/**
		 * Set once a request has gone to the server; update() turns it into the return value 6 for
		 * the owner.
		 */
		private boolean actionDone;
		/**
		 * Progress of the popup: 1 after choosing use, 2 after choosing set or edit, 7 to close.
		 * update() unloads on 7, and draw() skips drawing while it is 6.
		 */
		private int frame = 0;
		private int menuId;
		private boolean visible;
		/**
		 * Layout frame of the popup file: 1 shows three buttons (rows 0-2), 2 shows two (rows
		 * 3-4), and 0 draws no layout, only the confirm dialog when it is open.
		 */
		private int subState;
		/**
		 * One position per buttonKeys row, indexed like buttonKeys; open() replaces the rows that
		 * the layout frames provide.
		 */
		private int[][] buttonPositions;
		private String label;
		/**
		 * Entry shown, numbered as in getButtonLabel: 0 portal, 1 rationing, 2 storage, 3 link, 4
		 * tactics, 5 gathering, 6 reset, and -1 when closed.
		 */
		private int menuKind;
		/**
		 * Button touched most recently. A second touch on the same button runs it, and colorButton
		 * highlights it.
		 */
		private int lastButton;
		private boolean dialogOpen;

		/**
		 * partId becomes menuId, which draw() passes to setFontSize, so the owner hands its font
		 * size in here.
		 */
		public GuildSkillMenu(int partId) {
			this.menuId = partId;
			this.visible = false;
			this.subState = 0;
			this.buttonPositions = new int[GuildSkillDialog.buttonKeys.length][2];
			this.label = "";
			this.menuKind = -1;
			this.lastButton = -1;
			this.dialogOpen =false;
		}
		
		public void draw() {
			// Nothing is drawn until setVisible(true), and nothing while frame is 6.
			if (this.frame !=6 && this.visible) {
				GlTextRenderer.setFontSize(this.menuId);
				// The layout is drawn first so the text drawn below lands on top of it.
				if (subState !=0) { NativeUImanager.drawSsaOne(GuildSkillDialog.dataFiles[1]); }
				switch(subState) {
				case 1: {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
					// Row 16 places the title; open() reads it again in each frame it visits.
					int[] pos16 = getButtonPos(16);
					GlTextRenderer.drawText(this.label, pos16[0], pos16[1]);
					int[] pos0 =getButtonPos(0);
					// colorButton runs before each label so the last touched button keeps its
					// highlight.
					colorButton(0);
					GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_close"), pos0[0], pos0[1]);
					int[] pos1 = getButtonPos(1);
					colorButton(1);
					GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_use"), pos1[0], pos1[1]);
					int[] pos2 = getButtonPos(2);
					colorButton(2);
					if (this.menuKind==0) { // portal uses only edit
						GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_edit"), pos2[0], pos2[1]);
					} else { // others use level up
						GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_level_up"), pos2[0], pos2[1]);
					}
					switch(this.menuKind) {
					case 0: {
						GlTextRenderer.setTextColor(0xFFFFFFFF);
						int[] pos10 = getButtonPos(10);
						// Shows where the portal currently leads, naming the area of GuildInfo
						// point A.
						String portalName = ISFramework.getString("guild_skill_portal_set_place_text")+" "+MapManager.getInstance().getAreaName(GuildInfo.getInstance().getPointA());
						GlTextRenderer.drawText(portalName, pos10[0], pos10[1]);
						break;
					}
					case 1: {
						GlTextRenderer.setTextColor(0xFFFFFFFF);
						int[] pos10 = getButtonPos(10);
						// The status line follows the same rationing check that checkPrerequisites
						// uses before sending.
						if (hasRationingUsed()) {
							GlTextRenderer.drawText(ISFramework.getString("guild_skill_used_ration_already"),pos10[0], pos10[1]);
						} else { GlTextRenderer.drawText(ISFramework.getString("guild_skill_used_ration_not_yet"),pos10[0], pos10[1]); }
						break;
					}
					case 2: {
						GlTextRenderer.setTextColor(0xFFFFFFFF);
						int[] pos10 = getButtonPos(10);
						GlTextRenderer.drawText(ISFramework.getString("guild_skill_storage_use_warning_1"),pos10[0], pos10[1]);
						int[] pos12 = getButtonPos(12);
						GlTextRenderer.drawText(ISFramework.getString("guild_skill_storage_use_warning_2"),pos12[0], pos12[1]);
						int[] pos14 = getButtonPos(14);
						GlTextRenderer.drawText(ISFramework.getString("guild_skill_storage_use_warning_3"),pos14[0], pos14[1]);
						break;
					}
					}
					break;
				}
				case 2: {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
					int[] pos16 = getButtonPos(16);
					GlTextRenderer.drawText(this.label, pos16[0], pos16[1]);
					int[] pos3 =getButtonPos(3);
					colorButton(3);
					GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_close"), pos3[0], pos3[1]);
					int[] pos4 = getButtonPos(4);
					colorButton(4);
					// In the two-button layout the right button edits for members with authority,
					// except on reset, and uses otherwise. handleButtonPress makes the same
					// choice, so the label matches the action.
					if (hasAuthority() && menuKind !=6) {
						GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_edit"), pos4[0], pos4[1]);
					} else { GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_use"), pos4[0], pos4[1]); }
					break;
				}
				}
				// The confirm dialog is drawn last so it covers the popup buttons.
				if (this.dialogOpen) {
					dialogBox.draw();
				}
			}
		}
		
		/**
		 * Clears popup state without touching loaded resources. alreadyWarned is left as it is
		 * here and cleared by open().
		 */
		public void reset() {
			this.menuKind = -1;
			this.frame = 0;
			this.visible = false;
			this.subState = 0;
			this.label = "";
			this.dialogOpen = false;
			this.targetLevel = 0;
			this.lastButton = -1;
			this.actionDone = false;
		}
		
		public boolean isVisible() { return this.visible; }
		
		/**
		 * Reloads the popup layout on every open and reads button positions from frames 1 and 2.
		 * Index 16, the title, is read in every frame. Authority holders get the reset confirm
		 * directly or the requested portal state. Otherwise the portal needs member permission 1
		 * when guildPermissionEnabled is on, storage opens as requested, and every other case goes
		 * straight to a confirm dialog with subState 0.
		 */
		public void open(int menuKind, int targetLevel, int partId, int initialState) {
			// Starts from a cleared popup, so values from the previous entry, such as frame 7 or a
			// stale lastButton, cannot carry over.
			this.reset();
			this.alreadyWarned = false;
			String dir = ReportConfig.reportDir;
			// The popup layout and its two bitmap files are loaded on each open, and unload()
			// deletes them again.
			NativeUImanager.loadSsaFile(dir, GuildSkillDialog.dataFiles[1], GuildSkillDialog.partFiles[0],2.0F);
		    NativeUImanager.AddBmpFile(dir, GuildSkillDialog.dataFiles[1], GuildSkillDialog.partFiles[1]);
		    NativeUImanager.AddBmpFile(dir, GuildSkillDialog.dataFiles[1], GuildSkillDialog.partFiles[2]);
			int[] partsDummy = new int[GuildSkillDialog.buttonKeys.length];
		    for (int i =0; i<GuildSkillDialog.buttonKeys.length; i++) { partsDummy[i] =0; }
			// Rows 0-2, 10, 12, 14 and 15 come from frame 1 and rows 3-4 from frame 2. The loop
			// leaves the layout on frame 3 until setVisible() moves it to subState.
			for (int i =0; i<4;++i) {
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[1],i);
				// Rewritten on every pass, so the position from frame 3, the last one visited, is
				// the one kept.
				this.buttonPositions[16] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 16));
				switch(i) {
				case 1:
					this.buttonPositions[0] =NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 0));
					this.buttonPositions[1] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 1));
					this.buttonPositions[2] =NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 2));
					this.buttonPositions[10] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 10));
					this.buttonPositions[12] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 12));
					this.buttonPositions[14] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 14));
					this.buttonPositions[15] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1, 15));
				break;
				case 2:
					this.buttonPositions[3] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1,3));
					this.buttonPositions[4] = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[1], getButtonName(1,4));
					break;
				default:
					break;
				}
			}
			this.label =getButtonLabel(menuKind);
			this.menuKind =menuKind;
			this.targetLevel = targetLevel;
			if (hasAuthority()) {
				if (this.menuKind ==6) {
					this.subState = 0;
					showConfirmDialog(this.menuKind);
					this.frame=1;
					GuildSkillDialog.this.logEvent("Initialized Guild Skill Dialog");
					return;
				}
				if (this.menuKind == 0) {
					this.subState=initialState;
					GuildSkillDialog.this.logEvent("Initialized Guild Skill Dialog");
					return;
				}
			}
			if (GameConfig.guildPermissionEnabled ==1 && this.menuKind ==0) {
				// The member list is indexed by the player's job id, the same lookup
				// hasAuthority() uses.
				GuildMember caster = GuildInfo.getInstance().getMemberList().get(PlayerActor.getInstance2().getJobId());
				if (caster.isAllowed(1)) {
					this.subState=initialState;
				} else {
					this.subState =0;
					showConfirmDialog(this.menuKind);
					this.frame=1;
				}
			} else if (this.menuKind ==2) {
				this.subState=initialState;
			} else {
				this.subState = 0;
				// frame is set to 1 as if use had been chosen, so a 0 answer in update() goes
				// through checkPrerequisites as a use.
				showConfirmDialog(this.menuKind);
				this.frame=1;
			}
			GuildSkillDialog.this.logEvent("Initialized Guild Skill Dialog");
		}
		
		/**
		 * Must follow open(): it moves the popup layout to subState, since open() left it on frame
		 * 3.
		 */
		public void setVisible(boolean visible) {
			this.visible = visible;
			NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[1], this.subState);
			GuildSkillDialog.this.logEvent("Set Guild Skill Dialog Active: Frame = "+subState);
		}
		
		/**
		 * Clears state and deletes the popup layout. open() loads it again, so open and unload
		 * have to stay paired.
		 */
		public void unload() {
			this.reset();
			NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[1],0);
			NativeUImanager.deleteSsaFile(GuildSkillDialog.dataFiles[1]);
		}
		
		/**
		 * While the confirm dialog is open it takes every touch. Otherwise touches on the popup
		 * layout are matched against the buttonKeys hit names.
		 */
		public void updateInput() {
			if (this.dialogOpen) {
				GuildSkillDialog.this.dialogBox.processTouch();
			} else {
				int count = NativeUImanager.updateTouchParts(GuildSkillDialog.dataFiles[1]);
				// touchNames holds count entries as pairs of part name and event, so i steps by 2,
				// and only DOWN events act.
				for (int i=0; i<count; i +=2) {
					String hitResult = NativeUImanager.touchNames[i];
					String eventType = NativeUImanager.touchNames[i+1];
					if (eventType.equals("DOWN")) {
						// Several rows share a hit name (rows 0 and 3, rows 1, 4 and 5, rows 2 and
						// 6), so rows are tried in order until handleButtonPress accepts one for
						// the current layout. For example, in subState 2 a touch on
						// gskill_btn_0_hit is refused as row 0 and accepted as row 3.
						for (int buttonIndex=0; buttonIndex<GuildSkillDialog.buttonKeys.length; buttonIndex++) {
							String buttonHit = getButtonName(0, buttonIndex);
							if (hitResult.equals(buttonHit) && handleButtonPress(buttonIndex, i)) break;
						}
					}
				}
			}
		}
		
		/**
		 * Returns true when buttonIndex belongs to the current layout. The action runs only when
		 * buttonIndex equals lastButton: normally the first touch only selects and the second
		 * acts, while in single-select mode lastButton is set first so one touch acts. regionHint
		 * is the touch's index in touchNames and is passed on to moveToPart.
		 */
		private boolean handleButtonPress(int buttonIndex, int regionHint) {
			boolean actualHit =false;
			int[] interests = null;
			switch(this.subState) {
			case 1: interests = new int[] {0,1,2}; break;
			case 2: interests = new int[] {3,4}; break;
			default: break;
			}
			// Set before the match, which is what lets a single touch act in single-select mode.
			if (GameConfig.singleSelectMode ==1) this.lastButton = buttonIndex;
			if (interests !=null) {
				for (int i =0; i<interests.length; i++) {
					if (interests[i] ==buttonIndex) {
						actualHit = true;
						if (buttonIndex == this.lastButton) {
							switch(buttonIndex) {
							// Close button: frame 7 makes the next update() unload the popup.
							case 0: this.frame=7; break;
							// frame 1 records a use and frame 2 a set or edit, which
							// checkPrerequisites reads when the dialog is answered.
							case 1: showUseConfirm(); this.frame = 1; break;
							case 2: showSetPortalConfirm(); this.frame = 2; break;
							case 3: this.frame=7; break;
							case 4:
								if (hasAuthority() && this.menuKind != 6) {
									showSetPortalConfirm();
									this.frame=2;
								} else {
									showUseConfirm();
									this.frame=1;
								}
							}
						}
					}
				}
			}
			if (actualHit) {
				// Only accepted buttons are recorded, so a touch outside the current layout never
				// arms a later second touch.
				if (GameConfig.singleSelectMode !=1) this.lastButton = buttonIndex;
				ISFramework.moveToPart(regionHint);
				return true;
			}
		return false;
		}
		
		private void closeDialog() {
			GuildSkillDialog.this.dialogBox.reset();
			this.dialogOpen = false;
		}
		
		/**
		 * In single-select mode every button is white. Otherwise only lastButton is white and the
		 * rest are grey (0xFF777777).
		 */
		private void colorButton(int buttonIndex) {
			if (GameConfig.singleSelectMode ==1) {
				GlTextRenderer.setTextColor(0xFFFFFFFF); return;
			} else if (this.lastButton == buttonIndex) {
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				return;
			} else { GlTextRenderer.setTextColor(0xFF777777); return; }
		}
		
		/**
		 * Refreshes targetLevel, settles a finished confirm dialog, and returns 6 when a request
		 * has been sent and 0 otherwise. The owner calls it each frame while the popup is up and
		 * treats a popup that is no longer visible as closed.
		 */
		public int update() {
			switch(this.menuKind) {
			case 0: case 6: break;
			// The target is the server level plus the levels queued on the owner; for example,
			// slot B at 2 with 1 pending gives 3. Portal, link and reset keep the value from
			// open().
			case 1: this.targetLevel = GuildInfo.getInstance().getSlotB()+GuildSkillDialog.this.pendingRationing; break;
			case 2: this.targetLevel = GuildInfo.getInstance().getSlotD()+GuildSkillDialog.this.pendingStorage; break;
			case 3: break;
			case 4: this.targetLevel = GuildInfo.getInstance().getSlotA()+GuildSkillDialog.this.pendingTactics; break;
			case 5: this.targetLevel = GuildInfo.getInstance().getSlotC()+GuildSkillDialog.this.pendingGathering; break;
			}
			if (this.dialogOpen && GuildSkillDialog.this.dialogBox.isFinished()) {
				int result = GuildSkillDialog.this.dialogBox.getResult();
				// A result of 0 runs the checks for the chosen action; any other result closes the
				// popup.
				if (result == 0) {
					// A warning was showing, so this 0 only acknowledges it and closes without
					// checking again.
					if (this.alreadyWarned) {
						this.alreadyWarned = false;
						closeDialog();
						this.frame = 7;
					} else if (checkPrerequisites()) {
						this.frame = 7;
						closeDialog();
					}
				} else {
				this.frame = 7;
				closeDialog();
				}
			}
			if (this.dialogOpen) {
				GuildSkillDialog.this.dialogBox.update();
			}
			// 6 tells the owner that a request was sent to the server
			int menuAction = 0;
			// Read before the unload below, because unload() resets actionDone.
			if (this.actionDone) {
				menuAction = 6;
			}
			// Unloading also clears visible, so the owner sees 6 on this frame and a closed popup
			// on the next.
			if (this.frame ==7) { this.unload(); }
		return menuAction;
		}
		
		/**
		 * Returns true when the popup may close, sending the request where there is one, and false
		 * after loading a warning into the dialog and setting alreadyWarned. For the portal the
		 * request depends on frame: 1 sends a use, 2 sends a set.
		 */
		private boolean checkPrerequisites() {
			switch(this.menuKind) {
			case 0:
				// The portal is refused while MobCache reports live mobs, and rationing below
				// checks the same thing.
				if (MobCache.getInstance().hasLiveMobs()) {
					String[] text = new String[] { "", ISFramework.getString("guild_skill_cannot_use")};
					GuildSkillDialog.this.dialogBox.setupSimpleList(text);
					this.dialogOpen = true;
					this.alreadyWarned = true;
					return false;
				} else if (this.frame == 1) {
					GuildSkillDialog.this.sendUsePortal();
					this.actionDone =true;
					return true;
				} else if (this.frame ==2) {
					// Setting the portal needs the current map to have an area name; otherwise two
					// warning lines are shown.
					if (!MapManager.getInstance().hasAreaName()) {
						String[] text = new String[] {ISFramework.getString("guild_skill_portal_not_in_town_1"), ISFramework.getString("guild_skill_portal_not_in_town_2")};
						GuildSkillDialog.this.dialogBox.setupSimpleList(text);
						this.dialogOpen = true;
						this.alreadyWarned = true;
						return false;
					} else {
					GuildSkillDialog.this.sendSetPortal();
					this.actionDone = true;
					return true;
					}
				}
				break;
			case 1:
				if (MobCache.getInstance().hasLiveMobs()) {
					String[] text = new String[] { "", ISFramework.getString("guild_skill_cannot_use")};
					GuildSkillDialog.this.dialogBox.setupSimpleList(text);
					this.dialogOpen = true;
					this.alreadyWarned = true;
					return false;
				} else if (hasRationingUsed()) {
					if (this.frame !=2) {
					String[] text = new String[] { "", ISFramework.getString("guild_skill_used_ration_already")};
					GuildSkillDialog.this.dialogBox.setupSimpleList(text);
					this.dialogOpen = true;
					this.alreadyWarned = true;
					return false;
					}
				} else {
					GuildSkillDialog.this.sendUseRationing();
					this.actionDone =true;
					return true;
				}
			// Storage needs no check, so the popup just closes.
			case 2: return true;
			case 6:
				// A reset while all four levels are 0 is refused with a message.
				if (GuildSkillDialog.this.gatheringLv == 0 && GuildSkillDialog.this.rationingLv == 0 && GuildSkillDialog.this.storageLv == 0 && GuildSkillDialog.this.tacticsLv ==0) {
					String[] text = new String[] {"", ISFramework.getString("guild_skill_no_need_to_use_reset"), ""};
					GuildSkillDialog.this.dialogBox.setupSimpleList(text);
					this.dialogOpen = true;
					GuildSkillDialog.this.logEvent("not enough money!!");
					this.alreadyWarned = true;
					return false;
				}
				// The value from getDelay is compared with 1,000,000: at or above it the reset
				// request goes out, and below it a shortage warning is shown once.
				int cash = PlayerActor.getInstance2().getDelay();
				if (cash >= 1000000) {
					GuildSkillDialog.this.sendReset();
					this.actionDone = true;
					GuildSkillDialog.this.logEvent("resetting skill!!");
				}
				else if (!this.alreadyWarned) {
					String[] text = new String[] {ISFramework.getString("guild_skill_not_enough_supina_1"), ISFramework.getString("guild_skill_not_enough_supina_2")};
					GuildSkillDialog.this.dialogBox.setupSimpleList(text);
					this.dialogOpen = true;
					GuildSkillDialog.this.logEvent("not enough money!!");
					this.alreadyWarned = true;
					return false;
				}
			}
		return true;
		}
		
		/**
		 * Portal only: asks whether to set the portal at the current area, named from getAreaId(),
		 * and opens the yes/no dialog.
		 */
		private void showSetPortalConfirm() {
			if (this.menuKind != 0) return;
			String[] text = new String[] {ISFramework.getString("guild_skill_portal_check_set_current_position"), MapManager.getInstance().getAreaName( MapManager.getInstance().getAreaId())};
			GuildSkillDialog.this.dialogBox.setupInputDialog(text, ISFramework.getString("yes"), ISFramework.getString("no"));
			this.dialogOpen = true;
		}
		
		/**
		 * Opens the use confirm only for the portal, for rationing with a target level above 0,
		 * and for reset with authority. Other kinds return without a dialog.
		 */
		private void showUseConfirm() {
			switch(this.menuKind) {
			case 0:
				break;
			case 1:
				if (this.targetLevel <=0) return;
				break;
			case 6: if (!hasAuthority()) return; break;
			default: return;
			}
			this.showConfirmDialog(this.menuKind);
		}
		
		private int[] getButtonPos(int index) { return this.buttonPositions[index]; }
		
		/**
		 * Rationing counts as used when BattleState's pending list holds a BuffStatus of kind 201;
		 * an empty list gives false.
		 */
		public boolean hasRationingUsed() {
			Vector pending = BattleState.getInstance().getPending();
			for (int i=0; i<pending.size(); i++) {
				if (((BuffStatus)pending.get(i)).getKind() ==201) { return true; }
			}
		return false;
		}
		
		/**
		 * Column 0 of a buttonKeys row is its touch hit name and column 1 its position part name;
		 * an index above 2 yields an empty name.
		 */
		private String getButtonName(int index, int id) {
			if (index>2) return "";
			return GuildSkillDialog.buttonKeys[id][index];
		}
		
		/**
		 * Maps a menu kind to its title string; unknown kinds give an empty title.
		 */
		private String getButtonLabel(int buttonId) {
			switch(buttonId) {
			case 0: return ISFramework.getString("guild_skill_portal");
			case 1: return ISFramework.getString("guild_skill_rationing");
			case 2: return ISFramework.getString("guild_skill_storage");
			case 3: return ISFramework.getString("guild_skill_link");
			case 4: return ISFramework.getString("guild_skill_tactics");
			case 5: return ISFramework.getString("guild_skill_gathering");
			case 6: return ISFramework.getString("guild_skill_reset");
			}
			return "";
		}

		/**
		 * Builds the confirm dialog from this.menuKind. The portal shows its current destination,
		 * rationing shows either an already-used notice or a yes/no prompt, and reset asks for
		 * confirmation. dialogOpen is then set for every kind.
		 */
		private void showConfirmDialog(int menuType) {
			String[] texts = new String[] {"", "", ""};
			switch(this.menuKind) {
			case 0:
				texts[0] = ISFramework.getString("guild_sklll_portal_dialog_text");
				texts[1] = ISFramework.getString("guild_skill_portal_set_place_text");
				texts[2] = MapManager.getInstance().getAreaName(GuildInfo.getInstance().getPointA());
				GuildSkillDialog.this.dialogBox.reset();
				GuildSkillDialog.this.dialogBox.setupInputDialog(texts, ISFramework.getString("yes"), ISFramework.getString("no"));
				GuildSkillDialog.this.dialogBox.update();
				break;
			case 1:
				// The already-used notice sets alreadyWarned, so the first answer closes the
				// popup.
				if (hasRationingUsed()) {
					texts[1] = ISFramework.getString("guild_skill_used_ration_already");
					GuildSkillDialog.this.dialogBox.reset();
					GuildSkillDialog.this.dialogBox.setupSimpleList(texts);
					this.alreadyWarned = true;
					GuildSkillDialog.this.dialogBox.update();
				} else {
					texts[0] = ISFramework.getString("guild_skill_rationing_dialog_text");
					texts[1] = ISFramework.getString("guild_skill_used_ration_not_yet");
					GuildSkillDialog.this.dialogBox.reset();
					GuildSkillDialog.this.dialogBox.setupInputDialog(texts, ISFramework.getString("yes"), ISFramework.getString("no"));
					GuildSkillDialog.this.dialogBox.update();
				}
				break;
			case 6:
				texts[0] = ISFramework.getString("guild_skill_reset_use");
				GuildSkillDialog.this.dialogBox.reset();
				GuildSkillDialog.this.dialogBox.setupInputDialog(texts, ISFramework.getString("yes"), ISFramework.getString("no"));
				GuildSkillDialog.this.dialogBox.update();
				break;
			}
			this.dialogOpen = true;
		}
	}
	
	/**
	 * Read once when the class loads: 1 enables storage use and its description, and other values
	 * present storage as not available.
	 */
	public static final int mode = GameConfig.guildSkillMode;
	/**
	 * Index 0 is the main skill screen layout and index 1 the popup layout.
	 */
	private static final String[] dataFiles = new String[] {"/ui/guild_skill.dat", "/ui/guild_dialog.dat"};
	private static final String[] partFiles = new String[] {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
	/**
	 * Touch targets on the main screen. The array index becomes pressed and selectedMenu in
	 * handleInput: 0-6 are the menu entries, 7 edit level or confirm, 8 return, 9 minus and 10
	 * plus.
	 */
	private static final String[] buttonHitNames =
		new String[] { "gskill_btn_portal_hit", "gskill_btn_rationing_hit", "gskill_btn_storage_hit",
				"gskill_btn_link_hit", "gskill_btn_tactics_hit", "gskill_btn_gathering_hit",
				"gskill_btn_reset_hit", "gskill_btn_edit_level_hit", "gskill_btn_return_hit",
				"level_up_info_btn_minus_hit", "level_up_info_btn_plus_hit"};
	/**
	 * Part names whose positions load() caches in partPositions. Indices 0-22 come from the main
	 * frame and 23 onward from the edit frame, and drawScreen draws index k at partPositions[2k]
	 * and [2k+1].
	 */
	private static final String[] textNames =
		new String[] { "gskill_text_level_center", "gskill_text_title_center", "gskill_text_points_left_center",
				"gskill_text_points_center", "gskill_btn_portal_center", "gskill_btn_rationing_center",
				"gskill_btn_storage_center", "gskill_btn_link_center", "gskill_btn_tactics_center",
				"gskill_btn_gathering_center", "gskill_btn_reset_center", "gskill_text_portal_lv_center",
				"gskill_text_rationing_lv_center", "gskill_text_storage_lv_center", "gskill_text_link_lv_center",
				"gskill_text_tactics_lv_center", "gskill_text_gathering_lv_center", "gskill_text_details_0_str",
				"gskill_text_details_1_str", "gskill_text_details_2_str", "gskill_text_details_3_str",
				"gskill_btn_return_center", "gskill_btn_edit_level_center", "gskill_btn_rationing_center",
				"gskill_btn_storage_center", "gskill_btn_tactics_center", "gskill_btn_gathering_center",
				"gskill_btn_edit_level_center", "gskill_btn_return_center", "gskill_text_rationing_lv_center",
				"gskill_text_storage_lv_center", "gskill_text_tactics_lv_center", "gskill_text_gathering_lv_center",
				"gskill_info_text_0_str", "gskill_info_text_1_str", "gskill_info_text_2_str", "level_up_info_title_str",
				"level_up_info_level_change_str", "level_up_info_text_0_str", "level_up_info_text_1_str",
				"level_up_info_text_2_str", "level_up_info_text_3_str", "level_up_info_req_pt_str",
				"level_up_info_current_pt_str", "level_up_info_remain_pt_str" };
	private static final String[] stateNames = new String[] { "menu", "select portal", "select link", "select tactics", "select gathering",
			"select rationing", "select storage", "select reset", "confirm", "wait response from server", "display result",
			"level up", "confirm return", "use storage warning", "end" };
	/**
	 * levelCosts[n] is the point cost of raising a skill from level n to n+1. The first ten
	 * entries add up to 25, the flat cost getPointCost returns for level 10, and entry 10 is 0 so
	 * index 10 can be read at the cap.
	 */
	private static final int[] levelCosts = new int[] {4, 3, 3, 3, 3, 2, 2, 2, 2, 1, 0};
	/**
	 * Popup parts as {hit name, position name}. Rows 0-2 are the three-button layout, 3-4 the
	 * two-button layout, 10, 12 and 14 text lines, and 16 the title; rows from 7 on are drawing
	 * slots with placeholder hit names.
	 */
	static final String[][] buttonKeys =
		new String[][] { { "gskill_btn_0_hit", "gskill_btn_0_center" },
				{ "gskill_btn_1_hit", "gskill_btn_1_center" }, { "gskill_btn_2_hit", "gskill_btn_2_center" }, 
				{ "gskill_btn_0_hit", "gskill_btn_0_center" }, { "gskill_btn_1_hit", "gskill_btn_1_center" }, 
				{ "gskill_btn_1_hit", "gskill_btn_1_center" },	{ "gskill_btn_2_hit", "gskill_btn_2_center" },
				{ "-", "gskill_current_level_center" }, { "", "gskill_level_symbol_center" }, { "", "gskill_next_level_center" },
				{ "-", "gskill_details_1_str" }, { "-", "gskill_details_1_1_str" }, { "-", "gskill_details_2_str" },
				{ "-", "gskill_details_2_1_str" }, { "-", "gskill_details_3_str" }, { "-", "gskill_details_4_str" },
				{ "-", "gskill_title_str" } };

	static final String[] authorityStates =
		new String[] { "none", "has authority", "has no authority", "level up" };
	static final String[] menuNames = new String[] { "main", "use", "edit", "end" };

	private boolean active;
	private boolean ready;
	/**
	 * Screen state read by update(), handleInput() and render(): 0 main list, 1, 3, 4, 5 and 7
	 * popup, 6 reset menu, 8 level-up confirm, 9 waiting for the server, 10 result message, 11
	 * edit view, 12 return confirm, 13 storage warning, 14 plain message, 15 closing.
	 */
	private int state;
	/**
	 * State to return to when a message or wait ends; resetTarget() restores it.
	 */
	private int savedState;
	private GuildSkillMenu skillMenu;
	private DialogWidget dialogBox;
	private boolean dialogOpen;
	/**
	 * Point budget, refreshed from GuildInfo.getPositionX() on every update.
	 */
	private int maxPoints;
	/**
	 * The four level fields are server levels copied from GuildInfo slots each update: A is
	 * tactics, B rationing, C gathering and D storage.
	 */
	private int rationingLv;
	private int gatheringLv;
	private int tacticsLv;
	private int storageLv;
	private int selectedMenu;
	/**
	 * The four pending fields are levels queued on top of the server levels by plus and minus.
	 * They are cleared when sent, on return, or when the server levels change.
	 */
	private int pendingRationing;
	private int pendingGathering;
	private int pendingTactics;
	private int pendingStorage;
	/**
	 * Time since the request was sent or last resent, summed from FrameTimer.getFrameDelta().
	 */
	private double elapsedTime;
	/**
	 * Last request sent: 1 use portal, 2 set portal, 3 use rationing, 4 level up, 5 reset.
	 * retryRequest resends by this value.
	 */
	private int pendingAction;
	private int retryCount;
	/**
	 * Absolute levels of the last level-up request, kept because the pending values are cleared as
	 * soon as it is sent.
	 */
	private int[] sentLevels = new int[4];
	/**
	 * Scales a size of 12 from a target height of 320; for example, a height of 640 gives 640 /
	 * 320 * 12 = 24.
	 */
	private int fontSize = (int) (GlTextRenderer.getTargetHeight() / 320.0F*12);
	/**
	 * Main layout frame: 1 is the main list, 2 the edit view with an editable entry selected, and
	 * 3 the edit view without one.
	 */
	private int frameIndex;
	private GuildResetMenu resetMenu;
	private boolean disposed;
	/**
	 * x, y pairs per textNames entry, cached by load() so drawScreen needs no lookups per part.
	 */
	private int[] partPositions = new int[textNames.length * 2];

	/**
	 * Shows a one-line message chosen by messageId in the shared dialog and enters state 10. When
	 * it is dismissed, update() returns to returnState through resetTarget(). An unknown id shows
	 * blank lines.
	 */
	private void showMessage(int messageId, int returnState) {
		String[] texts = new String[] { "", "", "" };
		this.savedState = returnState;
		switch(messageId) {
		case 1: texts[1] = ISFramework.getString("guild_skill_rationing_got_item"); break;
		case 3: texts[1] = ISFramework.getString("guild_skill_portal_set_confirm"); break;
		case 4: texts[1] = ISFramework.getString("timeouted_signal"); break;
		case 5: texts[1] = ISFramework.getString("guild_skill_confirm_text_need_set_level"); break;
		case 6: texts[1] = ISFramework.getString("guild_skill_failed_to_level_up_skill"); break;
		case 7: texts[1] = ISFramework.getString("guild_skill_cannot_use"); break;
		case 8: texts[1] = ISFramework.getString("guild_skill_max_level_is_10"); break;
		case 9: texts[1] = ISFramework.getString("guild_skill_rationing_failed"); break;
		case 10: texts[1] = ISFramework.getString("guild_skill_failed_to_reset_guild_skill"); break;
		}
		this.dialogBox.setupSimpleList(texts);
		this.dialogBox.update();
		this.dialogOpen = true;
		this.state = 10;
	}

	/**
	 * Type 0 shows a skill level: red "not learned" at 0, otherwise "Lv n". Types 1 and 2 show
	 * whether level, which callers pass as the point budget, reaches 10 or 20, in red below and
	 * white at or above.
	 */
	private void drawSkillLevel(int type, int level, int x, int y) {
		String output = "";
		switch(type) {
		case 0:
			if(level ==0) {
				GlTextRenderer.setTextColor(0xFFFF0000); //red
				output = ISFramework.getString("guild_skill_not_learned");
			} else {
				GlTextRenderer.setTextColor(0xFFFFFFFF); //white
				output = "Lv " + level;
			}
			break;
		case 1:
			if(level <10) {
				GlTextRenderer.setTextColor(0xFFFF0000);
				output = ISFramework.getString("guild_skill_not_enough_levels");
			} else {
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				output = ISFramework.getString("guild_skill_available");
			}
			break;
		case 2:
			if(level <20) {
				GlTextRenderer.setTextColor(0xFFFF0000);
				output = ISFramework.getString("guild_skill_not_enough_levels");
			} else {
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				output = ISFramework.getString("guild_skill_activated");
			}
		}
		GlTextRenderer.drawTextCentered(output, x, y);
	}

	/**
	 * For type 0 shows the change from current to queued level: 0 and 0 give red "not learned", 3
	 * and 3 give white "Lv 3", 3 and 5 give green "Lv 3 >> 5", and 0 and 2 give green "not learned
	 * >> 2". Type -1 draws nothing, and other types go to drawSkillLevel with currentLv.
	 */
	private void drawLevelChange(int type, int currentLv, int nextLv, int x, int y) {
		String output = "";
		if (type == -1) return;
		if (type == 0) {
			if(currentLv ==0 && nextLv ==0) { //not learned
				GlTextRenderer.setTextColor(0xFFFF0000); //red
				output = ISFramework.getString("guild_skill_not_learned");
			} else if (currentLv > 0 && nextLv == currentLv) { //learned
				GlTextRenderer.setTextColor(0xFFFFFFFF); //white
				output = "Lv "+currentLv;
			} else {
				GlTextRenderer.setTextColor(0xFF00FF00); // green
				if(currentLv == 0) { output = ISFramework.getString("guild_skill_not_learned") + " >> " + nextLv; }
				else output = "Lv " + currentLv + " >> " + nextLv;
			}
			GlTextRenderer.drawTextCentered(output, x, y);
			return;
		}
		drawSkillLevel(type, currentLv, x, y);
	}

	/**
	 * Returns four description lines for the entry in selectedMenu; lines that are not set stay
	 * empty. The storage text depends on mode.
	 */
	private String[] getMenuText(int menu) {
		String[] texts = new String[] {"", "", "", ""};
		switch(this.selectedMenu) {
		case 0: //portal
			texts[0] = ISFramework.getString("guild_skill_portal_text_top");
			texts[3] = ISFramework.getString("guild_skill_portal_text_bottom");
			break;
		case 1: //rationing
			texts[0] = ISFramework.getString("guild_skill_rationing_text_top");
			texts[3] = ISFramework.getString("guild_skill_rationing_text_bottom");
			break;
		case 2: // storage
			if(mode==1) {
				texts[0] = ISFramework.getString("guild_skill_storage_text_top1");
				texts[1] = ISFramework.getString("guild_skill_storage_text_top2");
			} else {
				texts[0] = ISFramework.getString("guild_skill_storage_not_yet_not_yet_available");
				texts[3] = ISFramework.getString("guild_skill_storage_text_top1");
			}
			break;
		case 3: //link
			texts[0] = ISFramework.getString("guild_skill_link_text_top");
			texts[3] = ISFramework.getString("guild_skill_link_text_bottom");
			break;
		case 4: //tactics
			texts[0] = ISFramework.getString("guild_skill_tactics_text_top1");
			texts[1] = ISFramework.getString("guild_skill_tactics_text_top2");
			break;
		case 5: //gathering
			texts[0] = ISFramework.getString("guild_skill_gathering_text_top1");
			texts[1] = ISFramework.getString("guild_skill_gathering_text_top2");
			break;
		case 6: //reset
			texts[0] = ISFramework.getString("guild_skill_reset_text_top");
			texts[3] = ISFramework.getString("guild_skill_reset_text_bottom");
			break;
		case 7:
			texts[0] = ISFramework.getString("guild_skill_confirm_text_top");
			break;
		}
		return texts;
	}

	/**
	 * Authority means level 3 or above on the player's member entry, looked up by job id.
	 */
	private boolean hasAuthority() {
		GuildMember caster = GuildInfo.getInstance().getMemberList().get(PlayerActor.getInstance2().getJobId());
		return (caster.getAuthorityLevel() >=3);
	}

	/**
	 * Frames 2 and 3 are both the edit view; they differ only in whether an editable entry is
	 * selected.
	 */
	private boolean isEditLayout() {
		return this.frameIndex ==2 || this.frameIndex ==3;
	}

	/**
	 * True for entries 0-6. -1 (nothing selected) and 7 or more count as not editable, and
	 * update() uses this to switch between edit frames 2 and 3.
	 */
	private boolean isEditableMenu() {
		switch(this.selectedMenu) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6:
			return true;
		default: return false;
		}
	}

	/**
	 * The portal needs a budget of at least 10, the same threshold that drawSkillLevel type 1
	 * shows.
	 */
	private boolean hasMinimumPoints() { return this.maxPoints >=10; }

	/**
	 * Skips drawing until update() has finished a pass, and while closing in state 15. The screen,
	 * popup and dialog are drawn in that order, so later ones overlay earlier ones.
	 */
	public void render() {
		if (this.ready && this.state != 15) {
			this.drawScreen();
			this.renderOverlay();
			switch(this.state) {
			case 1: case 3: case 4: case 5: case 7: if (this.skillMenu.isVisible()) this.skillMenu.draw(); break;
			default: break;
			}
			if (this.dialogOpen) {
				this.dialogBox.draw();
			}
		}
	}

	public void renderOverlay() {
	}

	/**
	 * Budget left after the cost of every skill at server level plus queued level. For example, a
	 * budget of 20 with rationing at 1 and 1 queued costs getPointCost(2) = 7 and leaves 13.
	 */
	private int getRemainingPoints() {
		int totalUsed = 0;
		totalUsed += getPointCost(this.tacticsLv + this.pendingTactics);
		totalUsed += getPointCost(this.gatheringLv + this.pendingGathering);
		totalUsed += getPointCost(this.rationingLv + this.pendingRationing);
		totalUsed += getPointCost(this.storageLv + this.pendingStorage);
		return (this.maxPoints - totalUsed);
	}

	/**
	 * Same sum as getRemainingPoints, without subtracting it from the budget.
	 */
	private int getUsedPoints() {
		int totalUsed = 0;
		totalUsed += getPointCost(this.tacticsLv + this.pendingTactics);
		totalUsed += getPointCost(this.gatheringLv + this.pendingGathering);
		totalUsed += getPointCost(this.rationingLv + this.pendingRationing);
		totalUsed += getPointCost(this.storageLv + this.pendingStorage);
		return totalUsed;
	}

	/**
	 * Total cost to reach a level from 0. Levels 1-9 sum the first entries of levelCosts, so level
	 * 3 costs 4 + 3 + 3 = 10; 0 or less costs nothing, and 10 or more costs 25.
	 */
	private int getPointCost(int level) {
		if(level <=0) return 0;
		if(level >= 10) return 25;
		int totalCost = 0;
		int index = 0;
		while(index < level) {
			totalCost += levelCosts[index];
			index++;
		}
		return totalCost;
	}

	/**
	 * In state 6 closes the reset menu unless it has already ended (state -1), redraws the chat
	 * log, and submits when autoSubmit is 1.
	 */
	public void finishReset() {
		if (this.state == 6) {
			if (this.resetMenu.getState()==-1) return;
			this.resetMenu.close();
			ChatLogView.getInstance().draw();
			if (GameConfig.autoSubmit ==1) this.resetMenu.submit();
		}
	}

	/**
	 * Draws the guild name, the points left and every cached text part of the current layout:
	 * indices 0-22 in the main frame, and 23 to the end of textNames in the edit frames.
	 * selectedButtonIndex maps selectedMenu to the part that gets the selected colour.
	 */
	private void drawScreen() {
		String[] menuTexts = this.getMenuText(this.selectedMenu);
		int remainingPoints = this.getRemainingPoints();
		int numIconStart;
		int loopEnd;
		int selectedButtonIndex;
		int iconId;
		int currentPending;
		String menuTitle;
		if (this.isEditLayout()) {
			loopEnd = GuildSkillDialog.textNames.length;
			switch (this.selectedMenu) {
			case 1: //rationing
				menuTitle = ISFramework.getString("guild_skill_rationing");
				iconId = this.rationingLv;
				currentPending = this.pendingRationing + iconId;
				break;
			case 2: //storage
				menuTitle = ISFramework.getString("guild_skill_storage");
				iconId = this.storageLv;
				currentPending = this.pendingStorage + iconId;
				break;
			case 4: //tactics
				menuTitle = ISFramework.getString("guild_skill_tactics");
				iconId = this.tacticsLv;
				currentPending = this.pendingTactics + iconId;
				break;
			case 5: //gathering
				menuTitle = ISFramework.getString("guild_skill_gathering");
				iconId = this.gatheringLv;
				currentPending = this.pendingGathering + iconId;
				break;
			default:
				menuTitle = "";
				currentPending = 0;
				iconId = 0;
				break;
			}
			switch (this.selectedMenu) {
			case 1: selectedButtonIndex = 23; break;
			case 2: selectedButtonIndex = 24; break;
			case 4: selectedButtonIndex = 25; break;
			case 5: selectedButtonIndex = 26; break;
			case 7: selectedButtonIndex = 27; break;
			default: selectedButtonIndex = -1; break;
			}
			// Levels are capped at 10 so that levelCosts[currentPending] in the required-points
			// line stays inside the table.
			if (iconId>10) iconId = 10;
			if (currentPending>10) currentPending = 10;
			numIconStart = 23;
		} else {
			switch (this.selectedMenu) {
			case 0: selectedButtonIndex = 4; break;
			case 1: selectedButtonIndex = 5; break;
			case 2: selectedButtonIndex = 6; break;
			case 3: selectedButtonIndex = 7; break;
			case 4: selectedButtonIndex = 8; break;
			case 5: selectedButtonIndex = 9; break;
			case 6: selectedButtonIndex = 10; break;
			case 7: selectedButtonIndex = 22; break;
			default: selectedButtonIndex = -1; break;
			}
			menuTitle = "";
			currentPending = 0;
			iconId = 0;
			numIconStart = 0;
			loopEnd = 23;
		}
		GlTextRenderer.setTextColor(0xFFFFFFFF);
		GlTextRenderer.setFontSize(this.fontSize);
		// The title position is looked up live from textNames[1] rather than from partPositions.
		int[] partPos = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], GuildSkillDialog.textNames[1]);
		if (GameConfig.useTouchSelect ==1) {
			GuildInfo.getInstance().drawGuildNameLarge(partPos[0], partPos[1]);
			GlTextRenderer.setTextColor(0xFFFFFFFF);
		} else {
			String name = GuildInfo.getInstance().getGuildNameText();
			GlTextRenderer.drawTextCentered(name, partPos[0], partPos[1]);
		}
		partPos = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], GuildSkillDialog.textNames[2]);
		GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_points_left")+" "+remainingPoints, partPos[0], partPos[1]);
		// Displayed totals per skill, capped at 10: levelNext is rationing, levelActive tactics,
		// levelPending gathering and levelTarget storage.
		int levelNext = rationingLv+pendingRationing;
		int levelActive = tacticsLv + pendingTactics;
		int levelPending = gatheringLv + pendingGathering;
		int levelTarget = storageLv + pendingStorage;
		if (levelNext>10) levelNext = 10;
		if (levelActive>10) levelActive = 10;
		if (levelPending>10) levelPending = 10;
		if (levelTarget>10) levelTarget = 10;
		for (int k=numIconStart; k<loopEnd; k++) {
			int[] position = new int[] { this.partPositions[k*2], this.partPositions[k*2+1] };
			// The colour is set before each part is drawn; single-select mode uses the edit colour
			// scheme.
			if (GameConfig.singleSelectMode == 1) { this.setButtonColorEdit(k, selectedButtonIndex); }
			else { this.setButtonColor(k, selectedButtonIndex); }
			if (this.isEditLayout()) {
				switch(k) {
				case 23: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_rationing"), position[0], position[1]); break;
				case 24: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_storage"), position[0], position[1]); break;
				case 25: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_tactics"), position[0], position[1]); break;
				case 26: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_gathering"), position[0], position[1]); break;
				case 27: GlTextRenderer.drawTextCentered(ISFramework.getString("determine"), position[0], position[1]); break;
				case 28: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_return"), position[0], position[1]); break;
				case 29: this.drawLevelChange(0, rationingLv, levelNext, position[0], position[1]); break;
				case 30: this.drawLevelChange(0, storageLv, levelTarget, position[0], position[1]); break;
				case 31: this.drawLevelChange(0, tacticsLv, levelActive, position[0], position[1]); break;
				case 32: this.drawLevelChange(0, gatheringLv, levelPending, position[0], position[1]); break;
				case 33: GlTextRenderer.drawText(menuTexts[0], position[0], position[1]); break;
				case 34: GlTextRenderer.drawText(menuTexts[1], position[0], position[1]); break;
				case 35: GlTextRenderer.drawText(menuTexts[3], position[0], position[1]); break;
				case 36: {
					int[] drawPart = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], "level_up_info_skill_center");
					// The skill title sits above the part's centre by half of drawPart[3] minus
					// drawPart[1], and the level line in case 37 sits the same distance below.
					GlTextRenderer.drawTextCentered(menuTitle, drawPart[0], drawPart[1] - (drawPart[3] - drawPart[1]) / 2);
					break;
				}
				case 37: {
					int[] drawPart2 = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], "level_up_info_skill_center");
					// Without a selected entry (-1 or 8) the edit view asks the user to pick a
					// skill.
					if (selectedMenu != -1 && selectedMenu != 8) { this.drawLevelChange(0, iconId, currentPending, drawPart2[0], drawPart2[1]+(drawPart2[3] - drawPart2[1]) / 2); }
					else { GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_select_skill"), drawPart2[0], drawPart2[1]); }
					break;
				}
				case 38: GlTextRenderer.drawText(ISFramework.getString("guild_skill_text_required_points"), position[0], position[1]); break;
				case 39: GlTextRenderer.drawText(ISFramework.getString("guild_skill_text_current_points"), position[0], position[1]); break;
				// Required points for the next level of the selected skill: a total of 3 shows
				// levelCosts[3] = 3, and at 10 it shows 0.
				case 42: if (selectedMenu !=-1) { GlTextRenderer.drawText("" + levelCosts[currentPending], position[0], position[1]); } else { GlTextRenderer.drawText("0", position[0], position[1]); } break;
				case 43: GlTextRenderer.drawText(getUsedPoints() + "/" + this.maxPoints + "   (" + ISFramework.getString("guild_skill_points_left") + getRemainingPoints() + ")", position[0], position[1]); break;
				default: break;
				}
			} else {
				switch(k) {
				case 4: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_portal"), position[0], position[1]); break;
				case 5: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_rationing"), position[0], position[1]); break;
				case 6: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_storage"), position[0], position[1]); break;
				case 7: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_link"), position[0], position[1]); break;
				case 8: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_tactics"), position[0], position[1]); break;
				case 9: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_gathering"), position[0], position[1]); break;
				case 10:
					// In single-select mode the reset entry is greyed for members without
					// authority, and white is restored afterwards for later parts.
					if (GameConfig.singleSelectMode ==1) {
						if (!this.hasAuthority()) {
							GlTextRenderer.setTextColor(0xFF777777); // grey
							GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_reset"), position[0], position[1]);
							GlTextRenderer.setTextColor(0xFFFFFFFF); // white
						} else { GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_reset"), position[0], position[1]); }
						break;
					} else { GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_reset"), position[0], position[1]); break; }
				case 11: drawSkillLevel(1, maxPoints, position[0], position[1]); break;
				case 12: drawSkillLevel(0, rationingLv, position[0], position[1]); break;
				case 13: drawSkillLevel(0, storageLv, position[0], position[1]); break;
				case 14: drawSkillLevel(2, maxPoints, position[0], position[1]); break;
				case 15: drawSkillLevel(0, tacticsLv, position[0], position[1]); break;
				case 16: drawSkillLevel(0, gatheringLv, position[0], position[1]); break;
				case 17: GlTextRenderer.drawText(menuTexts[0], position[0], position[1]); break;
				case 18: GlTextRenderer.drawText(menuTexts[1], position[0], position[1]); break;
				case 19: GlTextRenderer.drawText(menuTexts[2], position[0], position[1]); break;
				case 20: GlTextRenderer.drawText(menuTexts[3], position[0], position[1]); break;
				case 21: GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_return"), position[0], position[1]); break;
				case 22:
					if (GameConfig.singleSelectMode ==1) {
						if (!hasAuthority()) {
							GlTextRenderer.setTextColor(0xFF777777);
							GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_edit_skill_level"), position[0], position[1]);
							GlTextRenderer.setTextColor(0xFFFFFFFF);
						}
						else {
							GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_edit_skill_level"), position[0], position[1]);
						}
						break;
					} else { 
						GlTextRenderer.drawTextCentered(ISFramework.getString("guild_skill_edit_skill_level"), position[0], position[1]); 
						break; 
					}
				default: break;
				}
			}
		}
	}

	public int getState() { return this.state; }

	public boolean isActive() { return this.active; }

	/**
	 * Must run before the other methods: it opens the reset menu, clears pending guild data, loads
	 * the main layout, creates the popup and dialog, caches part positions and clears the screen
	 * state. active ends up false, and setActive() sets it afterwards.
	 */
	public void load() {
		this.resetMenu = new GuildResetMenu();
		this.resetMenu.open();
		GuildInfo.getInstance().clearPending();
		String dir = ReportConfig.reportDir;
		NativeUImanager.loadSsaFile(dir, GuildSkillDialog.dataFiles[0], GuildSkillDialog.partFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(dir, GuildSkillDialog.dataFiles[0], GuildSkillDialog.partFiles[1]);
		NativeUImanager.AddBmpFile(dir, GuildSkillDialog.dataFiles[0], GuildSkillDialog.partFiles[2]);
		this.skillMenu = new GuildSkillMenu(this.fontSize);
		this.dialogBox = new DialogWidget();
		this.dialogBox.loadResources();
		this.disposed = false;
		int[] partPos;
		// frame 1 holds the main layout parts, frame 2 the edit layout parts
		for (int frame=1; frame<4; frame++) {
			NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], frame);
			// Index 23 splits textNames between the main frame and the edit frame.
			int buttonOffset = 23;
			switch(frame) {
			case 1:
				for (int j=0; j<buttonOffset; j++) {
					partPos = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], GuildSkillDialog.textNames[j]);
					this.partPositions[j*2] = partPos[0];
					this.partPositions[j*2+1] = partPos[1];
				}
				break;
			case 2:
				for (int j=buttonOffset; j<GuildSkillDialog.textNames.length; j++) {
					partPos = NativeUImanager.getPartsPosition(GuildSkillDialog.dataFiles[0], GuildSkillDialog.textNames[j]);
					this.partPositions[j*2] = partPos[0];
					this.partPositions[j*2+1] = partPos[1];
				}
				break;
			}
		}
		// After caching, the layout goes back to the main list frame.
		this.frameIndex = 1;
		NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
		// resetState clears active, which is why setActive() sets it only after load() returns.
		this.resetState();
	}

	/**
	 * Only true has an effect: it reloads everything through load() and then activates the screen;
	 * false is ignored.
	 */
	public void setActive(boolean active) {
        if(active) {
            NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], 1);
            load();
            this.active = true;
        }

	}

	public void logEvent(String message) {
	}

	/**
	 * Runs once per frame before render(). ready is cleared first, so an early return leaves
	 * render() idle for that frame.
	 */
	public void update() {
		this.ready = false;
		if (!this.active) return;
		// A member who loses authority is sent from the edit view back to the main list, with the
		// queued levels dropped.
		if (!this.hasAuthority() && this.isEditLayout()) {
			this.state = 0;
			this.frameIndex = 1;
			NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			this.dialogOpen = false;
			this.pendingRationing = 0;
			this.pendingGathering = 0;
			this.pendingTactics = 0;
			this.pendingStorage = 0;
			this.selectedMenu = -1;
			return;
		}
		this.maxPoints = GuildInfo.getInstance().getPositionX();
		// When any server level differs from the stored copy, the queued levels are discarded
		// because they were counted from the old values.
		if (this.rationingLv !=  GuildInfo.getInstance().getSlotB() || this.gatheringLv != GuildInfo.getInstance().getSlotC() || this.tacticsLv != GuildInfo.getInstance().getSlotA() || this.storageLv != GuildInfo.getInstance().getSlotD()) {
			this.pendingRationing =0;
			this.pendingGathering =0;
			this.pendingTactics =0;
			this.pendingStorage =0;
		}
		this.rationingLv = GuildInfo.getInstance().getSlotB();
		this.gatheringLv = GuildInfo.getInstance().getSlotC();
		this.tacticsLv = GuildInfo.getInstance().getSlotA();
		this.storageLv = GuildInfo.getInstance().getSlotD();
		switch (this.state) {
		case 0: break;
		case 2: break;
		// While the reset menu runs it is updated here, and its state -1 means it has ended, which
		// returns to the main list.
		case 6:
			this.resetMenu.update();
			if (this.resetMenu.getState() == -1) {
				this.state = 0;
				this.frameIndex = 1;
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			}
			break;
		// Level-up confirm: 0 sends the request and waits with state 11 to return to; any other
		// answer goes back to the edit view.
		case 8:
			if (this.dialogOpen && this.dialogBox.isFinished()) {
				this.dialogOpen = false;
				if (this.dialogBox.getResult() == 0) {
					this.sendLevelUp();
					this.showTransmitting(11);
				}
				else {
					this.state = 11;
				}
			}
			break;
		// Waiting for a reply. A nonzero value from takePendingCount ends the wait: 2 shows a
		// failure message chosen by pendingAction (reset or level up), and any other value zeroes
		// the count and returns to savedState.
		case 9:
			this.elapsedTime += FrameTimer.getFrameDelta();
			int pendingCount = GuildInfo.getInstance().takePendingCount();
			int responseCode = GuildInfo.getInstance().getLastValue();
			if (pendingCount != 0) {
				this.pendingRationing = this.pendingGathering = this.pendingTactics = this.pendingStorage = 0;
				switch (pendingCount) {
				case 2:
					if (this.pendingAction == 5) {
						this.showMessage(10, this.savedState);
					}
					else {
						this.showMessage(6, this.savedState);
					}
					break;
				default:
					GuildInfo.getInstance().setPendingCount(0);
					this.dialogOpen = false;
					this.resetTarget();
				}
			}
			// After a rationing request, a nonzero last value picks the message: 2 gives the
			// failure message and other values the item message.
			if (responseCode != 0 && this.pendingAction == 3) {
				if (responseCode == 2) this.showMessage(9, this.savedState);
				else this.showMessage(1, this.savedState);
			}
			// The flag in GuildInfo ends the wait; after a level up the queued levels are cleared
			// again.
			if (GuildInfo.getInstance().isFlagged()) {
				this.dialogOpen = false;
				this.resetTarget();
				GuildInfo.getInstance().setFlagged(false);
				this.elapsedTime = 0.0;
				if (this.pendingAction == 4) {
					this.pendingRationing = 0;
					this.pendingGathering = 0;
					this.pendingTactics = 0;
					this.pendingStorage = 0;
				}
			}
			else if (this.elapsedTime >= 7000.0) {
				this.retryRequest();
			}
			// The transmitting or result dialog keeps animating while the wait goes on.
			this.dialogBox.update();
			break;
		// A result message returns to savedState once it is dismissed.
		case 10:
			if (this.dialogOpen && this.dialogBox.isFinished()) {
				this.dialogOpen = false;
				this.resetTarget();
			}
			break;
		// Return confirm: 0 leaves the edit view and drops the queued levels, and any answer ends
		// in state 0.
		case 12:
			if (this.dialogOpen && this.dialogBox.isFinished()) {
				this.dialogOpen = false;
				this.state = 0;
				if (this.dialogBox.getResult() == 0) {
					this.frameIndex = 1;
					NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
					this.state = 0;
					this.pendingGathering = 0;
					this.pendingRationing = 0;
					this.pendingStorage = 0;
					this.pendingTactics = 0;
				}
			}
			break;
		// Once the storage warning is acknowledged, resetMenu is opened again and state 6 hands
		// updates and input to it.
		case 13:
			if (this.dialogOpen && this.dialogBox.isFinished()) {
				this.resetMenu.open();
				this.state = 6;
				this.dialogOpen = false;
			}
			break;
		case 14:
			if (this.dialogOpen && this.dialogBox.isFinished()) {
				this.state = 0;
				this.dialogOpen = false;
			}
			break;
		
		// Popup states. A return of 6 means a request went out, so the wait starts with this state
		// to return to. A popup that is no longer visible returns to state 0. In both cases the
		// main layout is set back to frameIndex.
		case 1: case 3: case 4: case 5: case 7:
			int menuAction = this.skillMenu.update();
			if (6 == menuAction) {
				this.showTransmitting(this.state);
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			} else if (!this.skillMenu.isVisible()) {
				this.state = 0;
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			}
			break;
		// State 15 only deactivates; render() already skips it.
		case 15:
			this.active = false;
			break;
		}
		// Keeps the edit view in step with the selection: frame 2 when an editable entry is
		// selected, frame 3 otherwise.
		if (this.isEditLayout()) {
			if (this.isEditableMenu() && this.frameIndex == 3) {
				this.frameIndex = 2;
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			} else if (!this.isEditableMenu() && this.frameIndex == 2) {
				this.frameIndex = 3;
				NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
			} 
		}
		this.ready = true;
	}

	/**
	 * Main colour scheme: the selected part is white, other buttons grey, text parts white, and
	 * the storage description line (17 or 33) red when mode is 0.
	 */
	void setButtonColor(int index, int selectedButtonIndex) {
		if (index == selectedButtonIndex) {
			GlTextRenderer.setTextColor(0xFFFFFFFF);
		} else {
			switch (index) {
			case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 22: case 23: case 24: case 25: case 26:
				GlTextRenderer.setTextColor(0xFF777777);
				break;
			default:
				if (index == selectedButtonIndex && selectedButtonIndex == 10) {
					GlTextRenderer.setColorRgb(247, 171, 166);
					return;
				}
				if (this.selectedMenu == 2 && mode == 0 && (index == 17 || index == 33)) {
					GlTextRenderer.setTextColor(0xFFFF0000);
				} else {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
				}
			}
		}
	}

	/**
	 * Single-select colour scheme: the selected part is cyan and all other buttons white; text
	 * parts follow the same rules as setButtonColor.
	 */
	void setButtonColorEdit(int index, int selectedButtonIndex) {
		if (index == selectedButtonIndex) {
			GlTextRenderer.setTextColor(0xFF00FFFF);
		} else {
			switch (index) {
			case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 22: case 23: case 24: case 25: case 26:
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				break;
			default:
				if (index == selectedButtonIndex && selectedButtonIndex == 10) {
					GlTextRenderer.setColorRgb(247, 171, 166);
					return;
				}
				if (this.selectedMenu == 2 && mode == 0 && (index == 17 || index == 33)) {
					GlTextRenderer.setTextColor(0xFFFF0000);
				} else {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
				}
			}			
		} 
	}


	/**
	 * Returns the screen to an inactive, empty state. It does not touch loaded resources,
	 * frameIndex or savedState.
	 */
	private void resetState() {
		this.active = false;
		this.ready = false;
		this.state = 0;
		this.maxPoints = 0;
		this.rationingLv = 0;
		this.gatheringLv = 0;
		this.tacticsLv = 0;
		this.storageLv = 0;
		this.pendingRationing = 0;
		this.pendingGathering = 0;
		this.pendingTactics = 0;
		this.pendingStorage = 0;
		this.selectedMenu = -1;
		this.dialogOpen = false;
		this.pendingAction = 0;
		this.retryCount = 0;
		this.elapsedTime = 0.0;
	}

	/**
	 * Sends absolute target levels, each the server level plus the queued levels capped at 10, in
	 * the order A tactics, B rationing, C gathering, D storage; tactics at 2 with 3 queued sends
	 * 5. pendingAction 4 lets retryRequest and state 9 treat the reply as a level up.
	 */
	private void sendLevelUp() {
		int epLv = GuildInfo.getInstance().getSlotA()+this.pendingTactics;
		int purgeLv = GuildInfo.getInstance().getSlotB()+this.pendingRationing;
		int winLv = GuildInfo.getInstance().getSlotC()+this.pendingGathering;
		int hooseLv = GuildInfo.getInstance().getSlotD()+this.pendingStorage;
		if (epLv >10) epLv = 10;
		if (purgeLv >10) purgeLv = 10;
		if (winLv >10) winLv = 10;
		if (hooseLv >10) hooseLv = 10;
		this.pendingAction =4;
		this.logEvent("Level up skill: "+epLv+" "+purgeLv+" "+winLv+" "+hooseLv);
		this.sentLevels = new int[] {epLv, purgeLv, winLv, hooseLv};
		NativeConnection.guildSkillLevelUpSkill(epLv, purgeLv, winLv, hooseLv);
		// Queued levels are cleared right away, so the screen shows server levels while waiting.
		this.pendingGathering = 0;
		this.pendingRationing = 0;
		this.pendingStorage = 0;
		this.pendingTactics =0;
	}

	private void sendReset() {
		this.pendingAction = 5;
		NativeConnection.guildSkillResetSkill();
	}

	/**
	 * Resends the request recorded in pendingAction. The pending values were cleared after the
	 * first send, so a level-up retry resends the levels recorded by sendLevelUp.
	 */
	private void retryRequest() {
		switch(this.pendingAction) {
		case 1: this.sendUsePortal(); break;
		case 2: this.sendSetPortal(); break;
		case 3: this.sendUseRationing(); break;
		case 4: NativeConnection.guildSkillLevelUpSkill(this.sentLevels[0], this.sentLevels[1], this.sentLevels[2], this.sentLevels[3]); break;
		case 5: this.sendReset(); break;
		}
		// Each timeout counts one retry. On the third, after three waits of 7000, the timeout
		// message replaces the wait with state 10.
		this.retryCount++;
		if (this.retryCount >=3) { this.showMessage(4, this.savedState); }
		this.elapsedTime=0.0;
	}

	/**
	 * Recording the action before sending lets retryRequest resend a portal setting; the two
	 * senders below do the same for portal use and rationing.
	 */
	private void sendSetPortal() {
		this.pendingAction = 2;
		NativeConnection.guildSkillSetPortal();
	}

	private void sendUsePortal() {
		this.pendingAction = 1;
		NativeConnection.guildSkillUsePortal();
	}

	private void sendUseRationing() {
		this.pendingAction = 3;
		NativeConnection.guildSkillUseRationing();
	}

	/**
	 * Returns to the state saved by showMessage or showTransmitting.
	 */
	private void resetTarget() {
		this.state = this.savedState;
		this.savedState = this.state;
	}

	/**
	 * Starts waiting for the server: it remembers returnState, resets the retry count and timer,
	 * and shows a transmitting message in state 9, where the popup is neither updated nor drawn.
	 */
	private void showTransmitting(int returnState) {
		this.savedState = returnState;
		this.skillMenu.frame = 7;
		this.retryCount = 0;
		this.elapsedTime=0.0;
		// The flag is cleared before the wait so that a leftover flag cannot end it at once.
		GuildInfo.getInstance().setFlagged(false);
		String[] texts = new String[] {"", ISFramework.getString("guild_skill_transmitting"), ""};
		this.dialogOpen = true;
		this.dialogBox.setupSimpleList(texts);
		this.dialogBox.update();
		this.state = 9;
	}

	/**
	 * Opens and shows the popup. A non-portal entry asked for with frame 1 and level 0 gets frame
	 * 2, the two-button layout, instead.
	 */
	private void openDialog(int skillType, int level, int partId, int state) {
		if(state ==1 && level ==0 && skillType !=0) {this.skillMenu.open(skillType, level, partId, 2);
		} else {this.skillMenu.open(skillType, level, partId, state); }
		this.skillMenu.setVisible(true);
	}

	/**
	 * Turns touches into actions for the current state. A waiting screen ignores input, an open
	 * dialog takes it all, popup and reset states pass it on, and only states 0 and 11 reach the
	 * main touch handling below.
	 */
	public void handleInput() {
		switch(this.state) {
		case 9: break;
		default:
			// With strictTouch on, the return button also dismisses an open dialog and goes back
			// to state 0.
			if (GameConfig.strictTouch == 1) {
				if (this.dialogOpen) {
					if (isConfirmPressed()) {
						this.dialogBox.reset();
						this.dialogOpen = false;
						this.state = 0;
					}
					this.dialogBox.processTouch();
					return;
				}
			} else if (this.dialogOpen) {
				this.dialogBox.processTouch();
				return;
			}
			switch(this.state) {
			case 0: case 11:
				break;
			case 1: case 2: case 3: case 4: case 5: case 7:
				this.skillMenu.updateInput();
				// With strictTouch on, the return button closes the popup by setting its frame to
				// 7.
				if (GameConfig.strictTouch == 1 && isConfirmPressed()) {
					this.skillMenu.frame = 7;
				}
				return;
			case 6:
				this.resetMenu.processInput();
				return;
			default:
				return;
			}
			int yesLevel; int rationingPending; int gatheringPending;
			int tacticsPending; int storagePending;
			// Every DOWN touch on a hit name is checked, and the last accepted match sets pressed.
			int count = NativeUImanager.updateTouchParts(GuildSkillDialog.dataFiles[0]);
			int pressed = -1;
			for (int i=0; i<count; i +=2) {
				String hitResult = NativeUImanager.touchNames[i];
				String eventType = NativeUImanager.touchNames[i+1];
				if (eventType.equals("DOWN")) {
					for (int j=0; j<GuildSkillDialog.buttonHitNames.length; j++) {
						if (hitResult.equals(GuildSkillDialog.buttonHitNames[j])) {
							// Reset (6) and edit level (7) require authority level 3 or more.
							// Because this branch takes j 6, the guildPermissionEnabled branch below
							// it never runs for reset.
							if (j==6 || j==7) {
								if (!hasAuthority()) {
									 // A refused touch clears pressed and moves on to the next hit
									 // name.
									 pressed = -1;
									 continue;
								}
								ISFramework.moveToPart(i);
								pressed=j;
							} else if (GameConfig.guildPermissionEnabled ==1 && j==6) {
								GuildMember caster = GuildInfo.getInstance().getMemberList().get(PlayerActor.getInstance2().getJobId());
								if (caster.getAuthorityLevel()<=1 && !(caster.isAllowed(2))) {
									pressed = -1;
									continue;
								}
								ISFramework.moveToPart(i);
								pressed=j;
							} else { ISFramework.moveToPart(i); pressed=j; }
						}
					}
				}
			}
			// In the edit view, button 7 confirms. With any level queued it asks for confirmation
			// in state 8; otherwise a message asks for a level to be set and returns to state 11.
			if (this.isEditLayout() && pressed == 7) {
				rationingPending = this.pendingRationing; gatheringPending = this.pendingGathering;
				tacticsPending = this.pendingTactics; storagePending = this.pendingStorage;
				yesLevel = rationingPending+gatheringPending+tacticsPending+storagePending;
				if (yesLevel>0) {
					String[] texts = new String[] { "", ISFramework.getString("guild_skill_level_up_check"), "" };
					dialogBox.setupInputDialog(texts, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.dialogOpen = true;
					this.logEvent("Confirm skill level up");
					this.state = 8;
					this.dialogBox.update();
					return;
				} else { this.showMessage(5, 11);
				return; }
			}
			int previousMenu = this.selectedMenu;
			// the first touch selects an entry, touching the selected entry again uses it
			if (pressed != previousMenu && pressed != 10 && pressed != 9 && (this.frameIndex == 1 || pressed != 7)) {
				if (pressed != -1 && pressed != 10 && pressed != 9) {
					this.selectedMenu = pressed;
				}
			} else {
				switch(pressed) {
				case 0: // portal
					// The portal opens only with a budget of at least 10; the layout frame
					// requested depends on authority and on permission 1.
					if (this.hasMinimumPoints()) {
						if (this.hasAuthority()) {
							this.openDialog(0, 0, this.fontSize, 1);
							this.logEvent("Portal dialog with edit authority");
						} else if (GameConfig.guildPermissionEnabled ==1) {
							GuildMember caster = (GuildInfo.getInstance().getMemberList()).get(PlayerActor.getInstance2().getJobId());
							if (caster.isAllowed(1)) {
								this.openDialog(0, 0, this.fontSize, 1);
								this.logEvent("Portal dialog with edit authority");
							} else {
								this.openDialog(0, 0, this.fontSize, 2);
								this.logEvent("Portal dialog without edit authority");
							}
						} else { this.openDialog(0, 0, this.fontSize, 2); this.logEvent("Portal dialog without edit authority"); }
						this.state = 1;
					}
					break;
				case 1: // rationing
					// Rationing opens only from the main list and once learned, and for rationing
					// open() always goes straight to its confirm dialog.
					if (this.rationingLv > 0 && !this.isEditLayout()) {
						this.openDialog(1, this.rationingLv, this.fontSize, 2);
						this.state = 5;
					}
					break;
				case 2: { // storage
					// Storage is used only when mode is 1 and only from the main list.
					if (mode != 1 || this.isEditLayout()) break;
					GuildMember caster = PlayerActor.getInstance2().getSummonDefinition();
					boolean test = false;
					if (caster != null) test = caster.isAllowed(2);
					// When isNotHidden is true and hasAllFlags false, storage needs permission 2
					// if permissions are enabled and is blocked by any active mob; otherwise a
					// trade-ban message is shown. A null member entry counts as not allowed.
					if (FileSizeTable.getInstance().isNotHidden() && !FileSizeTable.getInstance().hasAllFlags()) {
						if (GameConfig.guildPermissionEnabled ==1 && !test) {
							String[] texts = new String[] { "", ISFramework.getString("guild_authority_forbid"), "", "" };
							dialogBox.reset();
							dialogBox.setupMessage(texts, ISFramework.getString("ok"));
							this.dialogOpen = true;
							this.state = 14;
							this.dialogBox.update();
						} else if (!MobCache.getInstance().hasActiveMob()) {
							String[] texts = new String[] { ISFramework.getString("guild_skill_storage_use_warning_1" ), ISFramework.getString("guild_skill_storage_use_warning_2"), ISFramework.getString("guild_skill_storage_use_warning_3"), ISFramework.getString("guild_skill_storage_use_warning_4") };
							dialogBox.reset();
							dialogBox.setupMessage(texts, ISFramework.getString("ok"));
							this.dialogOpen = true;
							this.logEvent("display use storage warning");
							this.state = 13;
							this.dialogBox.update();
						} else {
							String[] texts = new String[] { "", ISFramework.getString("guild_skill_storage_current_area_not_available"), "", "" };
							dialogBox.reset();
							dialogBox.setupMessage(texts, ISFramework.getString("ok"));
							this.dialogOpen = true;
							this.logEvent("cannot open guild storage while monster is in area");
							this.state = 14;
							this.dialogBox.update();
						}
					} else {
						String[] texts = new String[] { "", ISFramework.getString("guild_skill_storage_currently_trade_banned1"), ISFramework.getString("guild_skill_storage_currently_trade_banned2"), "" };
						dialogBox.reset();
						dialogBox.setupMessage(texts, ISFramework.getString("ok"));
						this.dialogOpen = true;
						this.logEvent("cannot open guild storage while youre banned trading");
						this.state = 14;
						this.dialogBox.update();
					}
					break;
				}
				case 6:
					// Reset needs authority; the popup then goes straight to its confirm dialog.
					if (!this.hasAuthority()) break;
					this.openDialog(6, 0, this.fontSize, 2);
					this.state=7;
					break;
				case 7:
					// Edit-level entry: enters the edit view on frame 3 in state 11 with nothing
					// selected.
					if (this.isEditLayout() || !this.hasAuthority()) break;
					this.frameIndex =3;
					NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
					this.state = 11;
					this.selectedMenu = -1;
					break;
				// Minus lowers only the queued levels of the previously selected skill, so a skill
				// never drops below its server level. Portal, link and reset have no queued level.
				case 9: // minus
					if (previousMenu != -1) {
						// When mode is not 1, storage cannot be edited; returning here also skips
						// the return-button check.
						if (mode != 1 && previousMenu == 2) return;
						switch (previousMenu) {
						case 1:
							if (this.pendingRationing > 0) this.pendingRationing--;
							break;
						case 2:
							if (this.pendingStorage > 0) this.pendingStorage--;
							break;
						case 4:
							if (this.pendingTactics > 0) this.pendingTactics--;
							break;
						case 5:
							if (this.pendingGathering > 0) this.pendingGathering--;
							break;
						}
					}
					break;
				// Plus adds a level only below 10 and only when the next step fits the budget. For
				// example, a budget of 10 with nothing spent and rationing at 0 takes
				// levelCosts[0] = 4 and leaves 6.
				case 10: { // plus
					if (mode != 1 && previousMenu == 2) return;
					int currentValue;
					switch (previousMenu) {
					case 1:
						currentValue = this.rationingLv + this.pendingRationing;
						if (currentValue < 10 && getRemainingPoints() - levelCosts[currentValue] >= 0) {
							this.pendingRationing++;
						}
						break;
					case 2:
						currentValue = this.storageLv + this.pendingStorage;
						if (currentValue < 10 && getRemainingPoints() - levelCosts[currentValue] >= 0) {
							this.pendingStorage++;
						}
						break;
					case 4:
						currentValue = this.tacticsLv + this.pendingTactics;
						if (currentValue<10 && getRemainingPoints()-levelCosts[currentValue] >= 0) { this.pendingTactics++; }
						break;
					case 5:
						currentValue = this.gatheringLv + this.pendingGathering;
						if (currentValue < 10 && getRemainingPoints() - levelCosts[currentValue] >= 0) {
							this.pendingGathering++;
						}
						break;
					default:
						currentValue = 0;
						break;
					}
					// The test uses the level before this press, so 9 rises to 10 without a
					// message and the next press at 10 shows the max-level message.
					if (currentValue >=10) this.showMessage(8, 11);
					break;
				}
				}
			}
			// Return: from the edit view, queued levels need confirmation in state 12, and
			// otherwise it goes straight back to the main list; from the main list it closes the
			// screen.
			if (pressed == 8) {
				if (this.isEditLayout()) {
					yesLevel = this.pendingGathering + this.pendingTactics + this.pendingRationing + this.pendingStorage;
					if (yesLevel > 0) {
						String[] texts = new String[] { ISFramework.getString("guild_skill_skill_edit_return_confirm_1"),
								ISFramework.getString("guild_skill_skill_edit_return_confirm_2"),
								ISFramework.getString("guild_skill_skill_edit_return_confirm_3") };
						dialogBox.setupInputDialog(texts, ISFramework.getString("yes"), ISFramework.getString("no"));
						this.dialogOpen = true;
						this.logEvent("Confirm return");
						this.state = 12;
						this.dialogBox.update();
						return;
					}
					this.frameIndex = 1;
					NativeUImanager.gotoFrame(GuildSkillDialog.dataFiles[0], this.frameIndex);
					this.state = 0;
					this.pendingGathering = 0;
					this.pendingRationing = 0;
					this.pendingStorage = 0;
					this.pendingTactics = 0;
					return;
				}
				this.active = false;
			}
		}
	}

	/**
	 * True when a DOWN touch on the main layout hits the return button (index 8). It reads the
	 * same touch update as the main handler.
	 */
	private boolean isConfirmPressed() {
		int count = NativeUImanager.updateTouchParts(GuildSkillDialog.dataFiles[0]);
		for (int i=0; i<count; i +=2) {
			String hitResult = NativeUImanager.touchNames[i];
			String eventType = NativeUImanager.touchNames[i+1];
			if (eventType.equals("DOWN")) {
				for (int j=0; j<GuildSkillDialog.buttonHitNames.length; j++) {
					if (hitResult.equals(GuildSkillDialog.buttonHitNames[j])) {
						if (j==8) { ISFramework.moveToPart(i); return true; }
					}
				}
			}
		}
		return false;
	}

	// Releases the loaded UI resources once.
	@Override
	public void onStart() {
		// load() clears disposed, so resources loaded by a later setActive(true) can be released
		// again.
		if (this.disposed) return;
		NativeUImanager.deleteSsaFile(GuildSkillDialog.dataFiles[0]);
		if (this.skillMenu != null) this.skillMenu.unload();
		if (this.resetMenu != null) this.resetMenu.release();
		this.resetState();
		this.disposed =true;
	}

	@Override
	public void onStop() {
	}
}
