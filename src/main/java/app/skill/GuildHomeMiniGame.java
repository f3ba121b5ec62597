/*
 * Runs one guild-home mini-game room: it keeps the roster and turn state, draws the room screen
 * and reacts to touches. The turn cycle, as the state switches show it, is that one member at a
 * time is the parent and picks a row from the numbered list, while the other joined members pick
 * their left and/or right runa. Each update() call first polls NativeConnection through
 * updateConnection and handleChangeFlags, which read a change bitmask and pull participant,
 * parent-queue, leader, start, choice and judge data. update() then applies the pending dialog
 * answer chosen by nextAction and advances the timed states, while handleTouch and draw do nothing
 * until updateFlag becomes -1. Every state switch goes through changeState, which runs leaveState
 * for the old state and then enterState for the new one. memberMap and glanceMap share ActionState
 * objects, and rebuildMemberList rebuilds their order and the name arrays the row-drawing loops
 * index by position; init must run first and release last.
 */
package app.skill;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui2.DialogWidget;
import app.ui2.IslandOldLogPanel;
import app.ui2.PopupDialog;
import app.ui2.ScrollPanel;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class GuildHomeMiniGame {
	/**
	 * Index 0 is the layout behind the parent's numbered row list (button positions,
	 * drawParentRunaList); index 1 is the per-member row drawn by drawMemberList.
	 */
	private static final String[] parentScrollFiles = { "/ui/minigame_parent_scroll.dat", "/ui/minigame_child_scroll.dat" };
	/**
	 * Index 0 is the normal member overview; index 1 is the final-result overview that
	 * enterState(5) switches to and leaveState(5) switches back from.
	 */
	private static final String[] glanceFiles = { "/ui/minigame_normal_glance.dat", "/ui/minigame_result_glance.dat" };
	/**
	 * Index 0 is passed to loadSsaFileB for every layout and indexes 1 and 2 are added to each one
	 * with AddBmpFile; release deletes all three.
	 */
	private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

	/**
	 * Key of the member the leader tapped in the member list while in state 1; it is sent only
	 * when the yes/no dialog under nextAction 0 is answered with 0.
	 */
	int transferLeaderId;
	/**
	 * Milliseconds spent while the native state reads 1; reaching 60000 forces state 99. A native
	 * state of 2 resets it.
	 */
	private int connectTimer;
	int myCharaId;
	/**
	 * Milliseconds since state 10 began; the countdown in update shows "2", "1" and the start text
	 * at 1000, 2000 and 3000, then enters state 2 at 4000.
	 */
	private int countdownTimer;
	/**
	 * Rank to hand out next, read from NativeConnection with each judge result or recomputed in
	 * state 11; enterState(8) gives it to winnerEntry and prints it.
	 */
	int lastRank;
	/**
	 * Milliseconds spent in state 8; at 2000 update decides whether the game goes on (state 2) or
	 * ends (state 5).
	 */
	private int winnerTimer;
	/**
	 * True while the local player has the right runa selected; handleTouch toggles it and
	 * recomputes choiceMask from it.
	 */
	boolean rightRunaPicked;
	/**
	 * Milliseconds since the local player became parent; the "my turn" speech bubble is hidden
	 * once it passes 1000.
	 */
	private int myTurnTimer;
	boolean leftRunaPicked;
	/**
	 * Milliseconds the leader-transfer message has been shown; update closes it after 3000 if
	 * nextAction is still 0.
	 */
	private int leaderTimer;
	/**
	 * Judge result of the last round; for the parent a true value starts the runa arc in
	 * updateRunaMove, and drawStateText shows it inverted to joined children.
	 */
	boolean judgeGood;
	/**
	 * Milliseconds spent in state 11 before the last rank is assigned, at 3000.
	 */
	private int finishTimer;
	/**
	 * Ready flag a non-leader flips with the right button in state 1 and sends via
	 * changeGuildHomeMiniGameReady; set to true when the local player becomes leader.
	 */
	boolean ready;
	/**
	 * Each *Base double holds the FrameTimer.now() reading taken when its timer was last advanced;
	 * the timer adds elapsedMs(base) and then resets the base, so it totals frame-to-frame gaps.
	 */
	private double judgeTimeBase;
	/**
	 * Set once the local choice has been sent for this round; it blocks further picks and sends
	 * until enterState(2) or a parent change clears it.
	 */
	boolean choiceSent;
	private double surviveTimerBase;
	/**
	 * Set only by updateLeader when leaderId equals myCharaId; cleared there or when the local
	 * player hands leadership away.
	 */
	boolean isLeader;
	private double choiceTimerBase;
	/**
	 * Set when the local player joins a room that is already running (flag 0x80). While set, runa
	 * picks and the right button are blocked; start states 2, 3 and 4, a leader change in state 1,
	 * and leaving state 5 clear it.
	 */
	boolean restricted;
	private double resultTimeBase;
	/**
	 * Set when the local player has lost both runas or the game has a final winner; it blocks
	 * picking, the right button and parent row selection.
	 */
	boolean winnerDecided;
	private double connectTimeBase;
	/**
	 * True while the leader-transfer message is counting down to its automatic close.
	 */
	boolean leaderChangePending;
	private double countdownTimeBase;
	boolean textLogTouched;
	private double winnerTimeBase;
	/**
	 * Whether the old-style text log panel is shown; while true, ChatLogView is switched to mode 4
	 * and most buttons ignore taps.
	 */
	boolean textLogOpen;
	private double myTurnTimeBase;
	/**
	 * Whether the member overview is open; handleTouch then routes touches to handleGlanceButton.
	 */
	boolean glanceOpen;
	private double leaderTimeBase;
	/**
	 * Set when a parent list arrives and CheckEmergencyParentList returns false; the next
	 * enterState(2) then reorders both lists by the queue (mode 3) and clears it.
	 */
	boolean emergencyPending;
	private double finishTimerBase;
	/**
	 * Result of CheckEmergencyParentList for the latest parent list; in state 2, update reorders
	 * the lists by the queue, rereads the round count and clears it.
	 */
	boolean emergencyListChecked;
	/**
	 * Latest value of getGuildHomeMiniGameState, stored each updateConnection call.
	 */
	private int nativeState;
	/**
	 * Starts at 0. It becomes -1 once leader or midway data has been applied, which enables
	 * handleTouch, draw and the quit call in release. It becomes 1 through flag 0x40, which in
	 * state 0 ends the screen with the capacity message.
	 */
	int updateFlag;
	/**
	 * Countdown step counter for state 10: enterState(10) raises it to 1 after showing "3", and
	 * each later step needs elapsed >= roomCount * 1000, so every step fires once.
	 */
	private int roomCount;
	/**
	 * Current state. The cases use 0 before any room data, 1 for the room, 2 for choosing, 3 for
	 * the judge reveal, 4 for the result, 5 for the final result, 6 for exit, 8 for the winner
	 * banner, 9 for waiting on the leader's start, 10 for the countdown, 11 for finish and 99 for
	 * error; release sets -1.
	 */
	private int gameState;
	/**
	 * Offset in seconds past the 20 s mark at which the next time-limit notice fires in state 2;
	 * leaving state 2 resets it to 0.
	 */
	private int timeLimitCount;
	/**
	 * Meaning of the current messageBox answer: -1 none, 0 leader transfer, 1 quit, 2 continue
	 * after the result, 3 leader start confirmation; 4 marks the overview as open. Any value other
	 * than -1 disables the main buttons and greys them out in draw.
	 */
	private int nextAction;
	/**
	 * Round shown on screen; resetRoom sets it to 1 and enterState(2) raises it to glanceCount
	 * when that is larger.
	 */
	private int roundNumber;
	private int memberCount;
	/**
	 * Round count received with each judge result; it is only used to raise roundNumber.
	 */
	private int glanceCount;
	/**
	 * The local player's remaining runas, 2, 1 or 0. At 2 both runas are drawn and touchable; at 1
	 * only the right one is.
	 */
	private short lives;
	/**
	 * Frame counter for introduceText, cycling from 1 to 220 and then back to 0.
	 */
	private int introTick;
	/**
	 * Row the parent chose in the numbered list, or -1 for none; an automatic send at 30 s
	 * replaces -1 with 0.
	 */
	private int selectedRunaIndex;
	/**
	 * Fade step used by introduceText; over one full cycle it rises by 20, falls by 19, rises by
	 * 19 and falls by 20, ending back at 0.
	 */
	private int introCounter;
	private int scrollIndex;
	private IslandOldLogPanel textLog;
	/**
	 * The local player's own entry; it is placed in both maps by init and put back into memberMap
	 * whenever a participant refresh leaves it out.
	 */
	private ActionState selfEntry;
	/**
	 * Names in memberMap order; memberNames is built from it, and drawMemberList reads
	 * memberNames[row] beside memberMap's key at the same row.
	 */
	private LinkedList memberNameList;
	private Sprite scrollButtonSprite;
	/**
	 * Names in glanceMap order, the source of memberNamesShown for drawGlanceList.
	 */
	private LinkedList memberNameListFull;
	/**
	 * The local player's left (0) and right (1) runa, drawn at runaPos by drawRuna.
	 */
	private Sprite[] runaSprites;
	String[] memberNames;
	/**
	 * Runa icons reused for every row of the member list.
	 */
	private Sprite[] memberRunaSprites;
	String[] memberNamesShown;
	/**
	 * Icons for ranks 1, 2 and 3 in the member list; other ranks are drawn as text.
	 */
	private Sprite[] crownSprites;
	private PopupDialog messageBox;
	private Sprite[] glanceRunaSprites;
	private DialogWidget speechBubble;
	private Sprite[] glanceCrownSprites;
	int playCount;
	/**
	 * Parent's numbered list, five rows tall, with totalRuna rows in all.
	 */
	private ScrollPanel normalScroll;
	String lastLeftName;
	/**
	 * Member list, three rows tall, with memberCount rows.
	 */
	private ScrollPanel memberScroll;
	int animTick;
	/**
	 * Overview list; eight rows normally and nine while the final result (state 5) is shown.
	 */
	private ScrollPanel glanceScroll;
	/**
	 * Resting bottom edge of the player's runas, read from the left runa's rectangle at load time;
	 * the arc animation and resetRunaLayout measure from it.
	 */
	int runaBaseY;
	private int[] scrollButtonPos;
	int fontHeight;
	private int[] scrollButtonHitPos;
	private TouchPoint lastTouchPoint;
	private int[] playerNamePos;
	/**
	 * Member named as winner in state 8; it defaults to the parent when it is null there.
	 */
	private ActionState winnerEntry;
	private int[] glanceNamePos;
	String winnerName;
	private int[][] textPos;
	String[] winnerTexts;
	/**
	 * Rectangles of the left (0) and right (1) runa as {left, top, right, bottom}, as the width
	 * and height math shows; updateRunaMove edits the top and bottom to animate.
	 */
	private int[][] runaPos;
	/**
	 * Rows the overview draws: every member normally, only ranked members in state 5.
	 */
	private int visibleCount;
	private int[][] runaHitPos;
	private int visibleRows;
	private int[][] glanceRunaPos;
	/**
	 * Current room members in display order, keyed by character id.
	 */
	private LinkedHashMap memberMap;
	/**
	 * Row count of the parent's numbered list; it is set from countTotalRuna when state 9 ends and
	 * reduced as runas are lost or members leave.
	 */
	int totalRuna;
	/**
	 * Rows for the overview: memberMap's entries plus members in leftMap.
	 */
	private LinkedHashMap glanceMap;
	int childRuna;
	/**
	 * Members who left while holding a rank; they stay in the overview, get their rank back if
	 * they return, and are cleared on entering state 1.
	 */
	private LinkedHashMap leftMap;
	int parentRuna;
	/**
	 * Character ids in the parent order read from NativeConnection; mode 3 of rebuildMemberList
	 * lists members in this order.
	 */
	private LinkedList parentQueue;
	/**
	 * Runas currently picked by the local player, kept between 0 and 2 by the toggles in
	 * handleTouch.
	 */
	int choiceCount;
	int parentId;
	/**
	 * Encoding of the picks sent with the choice: 1 left, 2 right, 3 both, 0 none.
	 */
	int choiceMask;
	/**
	 * Parent to take over when state 2 next begins; a parent change that arrives during states 3
	 * or 4 is held here.
	 */
	int nextParentId;
	private int judgeTimerTotal;
	int oldParentId;
	/**
	 * Milliseconds since the last heartbeat; updateConnection sends one when it reaches 1000.
	 */
	private int surviveTimer;
	int leaderId;
	/**
	 * Milliseconds the current choice has been open; notices start at 20000, the choice is sent
	 * automatically at 30000, and a late parent change takes 15000 off it.
	 */
	private int choiceTimer;
	/**
	 * Leader recorded before the latest updateLeader, used for the change message;
	 * handleChangeFlags sets it back to 0 so the next change captures afresh.
	 */
	int previousLeaderId;
	/**
	 * Milliseconds spent in state 4 before the round resolves: 2200 for children after a good
	 * judge, 1500 after a bad one.
	 */
	private int resultTimer;
	/**
	 * Value update returns every frame; it stays -2 until an exit path (capacity, error, state 6,
	 * release) sets 0.
	 */
	int exitCode = -2;

	/**
	 * Returns the room to a fresh pre-game state while keeping the same members.
	 */
	private void resetRoom() {
		// Each member's own per-game data is cleared through reset, so ranks and runas from the
		// last game go away.
		for (ActionState member : (Collection<ActionState>) this.memberMap.values()) {
			member.reset();
		}

		this.parentQueue.clear();
		this.parentId = 0;
		this.nextParentId = 0;
		this.animTick = 0;
		this.lives = 2;
		this.winnerDecided = false;
		this.choiceSent = false;
		this.ready = false;
		this.emergencyPending = false;
		this.emergencyListChecked = false;
		this.roundNumber = 1;
		this.glanceCount = 0;
		this.totalRuna = 0;
		// All members are shown again, since the final-result view counted only ranked ones.
		this.visibleCount = this.memberMap.size();
		ChatLogView.getInstance().clear();

		// Closing an open dialog also clears nextAction so the buttons work again and a stale
		// answer is not applied later.
		if (this.messageBox.isOpen()) {
			this.messageBox.close();
			this.nextAction = -1;
		}

		// The player's runas may have been left mid-arc, so their rectangles are put back at rest.
		this.resetRunaLayout();
		((ActionState) this.memberMap.get(this.leaderId)).setJoined(true);
		// After this line both fields refer to one map object, until rebuildMemberList or
		// syncMembers replaces one of them with a copy.
		this.glanceMap = this.memberMap;
	}

	/**
	 * Puts both runas back at rest with their bottom at runaBaseY, using the left runa's height
	 * for both. For example, a top of 400 and bottom of 460 with runaBaseY 460 gives height 60, so
	 * both get top 400 and bottom 460.
	 */
	private void resetRunaLayout() {
		int height = this.runaPos[0][3] - this.runaPos[0][1];
		this.runaPos[0][1] = this.runaBaseY - height;
		this.runaPos[0][3] = this.runaBaseY;
		this.runaPos[1][1] = this.runaBaseY - height;
		this.runaPos[1][3] = this.runaBaseY;
	}

	/**
	 * Picks the two intro lines for a non-leader in the room and sets the text color for this
	 * frame. Ticks 81 to 100 raise introCounter with the normal text, and 101 to 119 lower it with
	 * the spectator text. Ticks 181 to 199 raise it again and 200 to 219 lower it back to 0. Tick
	 * 220 restarts the cycle.
	 */
	private String[] introduceText() {
		String[] introLines = null;
		++this.introTick;

		// the spectator hint fades in and out between ticks 100 and 200
		if (this.introTick > 100 && this.introTick < 200) {
			// The color value drops by introCounter steps of 0x0C000000, so only its top byte
			// changes as the counter moves.
			if (this.introTick > 180) {
				++this.introCounter;
				GlTextRenderer.setColor(-1 - this.introCounter * 0x0C000000);
			} else if (this.introTick < 120) {
				--this.introCounter;
				GlTextRenderer.setColor(-1 - this.introCounter * 0x0C000000);
			} else {
				GlTextRenderer.setColor(-1);
			}

			introLines = ISFramework.getStringArray("minigame_introduce_room_spectator");
		} else if (this.introTick >= 220) {
			// Tick 220 restores the color and restarts the cycle, so the loop is 220 frames long.
			GlTextRenderer.setColor(-1);
			this.introTick = 0;
		} else if (this.introTick >= 200) {
			// After the spectator hint ends, the counter is lowered for 20 ticks, from 20 back to
			// 0.
			--this.introCounter;
			GlTextRenderer.setColor(-1 - this.introCounter * 0x0C000000);
		} else if (this.introTick > 80) {
			// Ticks 81 to 100 raise the counter to 20 before the spectator text appears at tick
			// 101.
			++this.introCounter;
			GlTextRenderer.setColor(-1 - this.introCounter * 0x0C000000);
		} else {
			GlTextRenderer.setColor(-1);
		}

		if (introLines == null) {
			introLines = ISFramework.getStringArray("minigame_introduce_room");
		}

		return introLines;
	}

	/**
	 * Gives a member the next free rank: one more than the highest rank anyone in memberMap holds.
	 * Without force it acts only on a member with no rank and no runas left; for example, with
	 * ranks 1 and 2 already taken the member receives 3 and their runa count is set to 0.
	 */
	private void assignRank(final int charId, final boolean b) {
		ActionState member = (ActionState) this.memberMap.get(charId);
		int rankCounter = 0;

		// The highest rank so far is found first, so new ranks keep counting up from 1 in the
		// order players drop out.
		Iterator iterator = this.memberMap.keySet().iterator();

		while (iterator.hasNext()) {
			Integer charaId = (Integer) iterator.next();
			rankCounter = Math.max(((ActionState) this.memberMap.get(charaId)).getRank(), rankCounter);
		}

		// With b true the rank is given even if the member still holds runas, which
		// checkSingleWinner uses for the last player left.
		if (member.getRank() == 0 && member.getRunaCount() == 0 || b) {
			++rankCounter;
			member.setRank(rankCounter);
			member.setRunaCount(0);
			this.memberMap.put(charId, member);
			this.glanceMap.put(charId, member);
		}
	}

	/**
	 * Adds one member from the midway snapshot with the runa count, rank and joined flag it
	 * carries; ids absent from the guild member list are skipped, but the counts are still
	 * refreshed.
	 */
	private void addMember(final int charaId, final int actonState, final int win, final short state) {
		GuildMember guildMember = GuildInfo.getInstance().getMemberList().findMember(charaId);

		if (guildMember != null) {
			ActionState actionState = new ActionState();
			actionState.init(charaId, guildMember.getName());
			actionState.setRunaCount(actonState);
			actionState.setLevel(guildMember.getPower());
			actionState.setRank(win);
			actionState.setJoined(state == 1);
			this.memberMap.put(charaId, actionState);
			this.glanceMap.put(charaId, actionState);
			this.memberNameList.add(guildMember.getName());
			this.memberNameListFull.add(guildMember.getName());
			// toArray writes into the existing array when it is large enough and allocates a new
			// one otherwise, so the array must be reassigned each time.
			this.memberNames = (String[]) this.memberNameList.toArray(this.memberNames);
			this.memberNamesShown = (String[]) this.memberNameListFull.toArray(this.memberNamesShown);
		}

		this.memberCount = this.memberMap.size();

		// During the final result (state 5) visibleCount counts only ranked members, so it is left
		// alone there.
		if (this.gameState != 5) {
			this.visibleCount = this.memberCount;
		}
	}

	/**
	 * Adds a newly seen member with the joined flag from the participant data, or, for a known
	 * member, updates that flag, but only in states 1 and 2.
	 */
	private void addOrUpdateMember(final int charaId, final short b) {
		GuildMember guildMember = GuildInfo.getInstance().getMemberList().findMember(charaId);

		if (guildMember != null) {
			// A new member gets a fresh entry in both maps; the else branch below never replaces
			// an existing entry.
			if (!this.memberMap.containsKey(charaId)) {
				ActionState actionState = new ActionState();
				actionState.init(charaId, guildMember.getName());
				actionState.setLevel(guildMember.getPower());
				actionState.setJoined(b == 1);
				this.memberMap.put(charaId, actionState);
				this.glanceMap.put(charaId, actionState);

				// a member who left with a rank gets the rank back on return
				if (this.leftMap.containsKey(charaId)) {
					ActionState leftMember = (ActionState) this.leftMap.get(charaId);
					int srcRank = leftMember.getRank();

					// A returning ranked member is out of runas, so their count is reset to 0
					// before the rank is copied back.
					if (srcRank != 0) {
						((ActionState) this.memberMap.get(charaId)).setRunaCount(0);
						((ActionState) this.glanceMap.get(charaId)).setRunaCount(0);
					}

					((ActionState) this.memberMap.get(charaId)).setRank(srcRank);
					((ActionState) this.glanceMap.get(charaId)).setRank(srcRank);
					// Once the rank is restored the member leaves leftMap, and both lists are put
					// back in rank order (mode 2).
					this.leftMap.remove(charaId);
					this.rebuildMemberList(2, 0);
					this.rebuildMemberList(2, 1);
				}
			} else if (this.gameState == 1 || this.gameState == 2) {
				((ActionState) this.memberMap.get(charaId)).setJoined(b == 1);
				((ActionState) this.glanceMap.get(charaId)).setJoined(b == 1);
			}

			// memberCount tracks memberMap even when the id is not in the guild list; the state 5
			// rule for visibleCount matches addMember.
			this.memberCount = this.memberMap.size();

			if (this.gameState != 5) {
				this.visibleCount = this.memberCount;
			}
		}
	}

	/**
	 * Records a member's pick from the runa data: the chosen flag drives the "selected" label in
	 * state 2, and the choice value drives which icons are covered in states 3 and 4.
	 */
	private void markRunaChoice(final int n, final int selection) {
		ActionState actionState = (ActionState) this.memberMap.get(n);
		actionState.setChosen(true);
		actionState.setChoice(selection);
		this.memberMap.put(n, actionState);
		this.glanceMap.put(n, actionState);
	}

	/**
	 * Rebuilds the order of memberMap (listType 0) or glanceMap (otherwise) together with its name
	 * list and array. Mode 1 puts the leader first. Mode 2 lists ranked members, then joined ones,
	 * then the rest. Mode 3 lists ranked members, then the parent queue, then members still
	 * waiting. The order matters because the draw loops match row i in the name array to the i-th
	 * key of the map.
	 */
	private void rebuildMemberList(final int opMode, final int listType) {
		LinkedHashMap targetMap = new LinkedHashMap();
		new LinkedHashMap();
		LinkedList nameList = new LinkedList();
		LinkedHashMap sourceMap;

		// The source is a copy, so the loop can read it while the new map is being built; the copy
		// shares the same ActionState objects.
		if (listType == 0) {
			sourceMap = copyMap(this.memberMap);
		} else {
			sourceMap = copyMap(this.glanceMap);
		}

		switch (opMode) {
			case 1: {
				ActionState leaderEntry = (ActionState) sourceMap.get(this.leaderId);

				// Each branch removes every occurrence of the text built from the
				// "chara_id_format_add_space" format and the cached character name, and stores the
				// shortened name back on the shared entry.
				if (leaderEntry != null) {
					String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(leaderEntry.getCharaId()));
					String displayName = leaderEntry.getName().replace(formattedName, "");
					nameList.add(displayName);
					leaderEntry.setName(displayName);
					targetMap.put(this.leaderId, leaderEntry);
				}

				// Everyone other than the leader follows in the source map's order.
				for (Integer mapEntry : (Set<Integer>) sourceMap.keySet()) {
					if (mapEntry != this.leaderId) {
						ActionState otherEntry = (ActionState) sourceMap.get(mapEntry);

						if (otherEntry != null) {
							String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(otherEntry.getCharaId()));
							String displayName = otherEntry.getName().replace(formattedName, "");
							otherEntry.setName(displayName);
							targetMap.put(mapEntry, otherEntry);
							nameList.add(otherEntry.getName());
						}
					}
				}

				break;
			}
			case 2: {
				ArrayList<ActionState> rankedList = new ArrayList<>();
				ArrayList<ActionState> activeList = new ArrayList<>();
				ArrayList<ActionState> inactiveList = new ArrayList<>();

				// Members are sorted into three groups: any rank, unranked but joined, and the
				// rest.
				for (Integer mapEntry : (Set<Integer>) sourceMap.keySet()) {
					ActionState actionState = (ActionState) sourceMap.get(mapEntry);

					if (actionState != null) {
						String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(actionState.getCharaId()));
						String displayName = actionState.getName().replace(formattedName, "");
						actionState.setName(displayName);

						if (actionState.getRank() != 0) {
							rankedList.add(actionState);
						} else if (actionState.isJoined()) {
							activeList.add(actionState);
						} else {
							inactiveList.add(actionState);
						}
					}
				}

				// PriorityComparator orders the ranked group; a single entry needs no sort.
				if (rankedList.size() >= 2) {
					Collections.sort(rankedList, new PriorityComparator());
				}

				// The remove calls only guard against an entry being listed twice; a member
				// belongs to exactly one group by the checks above.
				for (ActionState actionState : rankedList) {
					inactiveList.remove(actionState);
					targetMap.put(actionState.getCharaId(), actionState);
					nameList.add(actionState.getName());
				}

				for (ActionState actionState : activeList) {
					inactiveList.remove(actionState);
					targetMap.put(actionState.getCharaId(), actionState);
					nameList.add(actionState.getName());
				}

				for (ActionState actionState : inactiveList) {
					targetMap.put(actionState.getCharaId(), actionState);
					nameList.add(actionState.getName());
				}

				break;
			}
			// Ranked members come first, then the parent queue, then members still waiting; an
			// unranked, unjoined member or one whose runa count is -1 counts as waiting.
			case 3: {
				ArrayList<ActionState> rankedList = new ArrayList<>();
				ArrayList<ActionState> waitingList = new ArrayList<>();

				for (Integer mapEntry : (Set<Integer>) sourceMap.keySet()) {
					ActionState actionState = (ActionState) sourceMap.get(mapEntry);

					if (actionState != null) {
						String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(actionState.getCharaId()));
						actionState.setName(actionState.getName().replace(formattedName, ""));

						if (actionState.getRank() != 0) {
							rankedList.add(actionState);
							continue;
						}

						// joined players are placed through the parent queue below
						if (actionState.isJoined() && actionState.getRunaCount() != -1) {
							continue;
						}

						// A waiting member is also taken out of the parent queue, found by a
						// linear scan for its index.
						waitingList.add(actionState);

						if (this.parentQueue.contains(actionState.getCharaId())) {
							Iterator iterator = this.parentQueue.iterator();
							int queueIndex = 0;

							while (iterator.hasNext() && ((Integer) iterator.next()).intValue() != actionState.getCharaId()) {
								queueIndex++;
							}

							this.parentQueue.remove(queueIndex);
						}
					}
				}

				// Same rank ordering as mode 2.
				if (rankedList.size() >= 2) {
					Collections.sort(rankedList, new PriorityComparator());
				}

				for (ActionState actionState : rankedList) {
					targetMap.put(actionState.getCharaId(), actionState);
					nameList.add(actionState.getName());
				}

				// The parent leads the rest of the queue only if they are present, the player is
				// not in the restricted mid-join view, and the parent heads the queue; getFirst
				// needs a non-empty queue here.
				ActionState parentEntry = (ActionState) sourceMap.get(this.parentId);

				if (parentEntry != null && !this.restricted && this.parentId == ((Integer) this.parentQueue.getFirst()).intValue()) {
					String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(parentEntry.getCharaId()));
					parentEntry.setName(parentEntry.getName().replace(formattedName, ""));
					nameList.add(parentEntry.getName());
					targetMap.put(this.parentId, parentEntry);

					// The rest of the queue follows in queue order, skipping the parent already
					// placed.
					for (Integer queueEntry : (LinkedList<Integer>) this.parentQueue) {
						if (queueEntry.intValue() != this.parentId) {
							ActionState queuedEntry = (ActionState) sourceMap.get(queueEntry);

							if (queuedEntry != null) {
								formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(queuedEntry.getCharaId()));
								queuedEntry.setName(queuedEntry.getName().replace(formattedName, ""));
								targetMap.put(queueEntry, queuedEntry);
								nameList.add(queuedEntry.getName());
							}
						}
					}
				} else {
					// Otherwise the queue order is used as it stands.
					for (Integer queueEntry : (LinkedList<Integer>) this.parentQueue) {
						ActionState queuedEntry = (ActionState) sourceMap.get(queueEntry);

						if (queuedEntry != null) {
							// A queued member still in the waiting group is marked joined and
							// moved out of it, so it is not listed twice.
							if (waitingList.contains(queuedEntry)) {
								queuedEntry.setJoined(true);
								waitingList.remove(queuedEntry);
							}

							String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(queuedEntry.getCharaId()));
							queuedEntry.setName(queuedEntry.getName().replace(formattedName, ""));
							targetMap.put(queueEntry, queuedEntry);
							nameList.add(queuedEntry.getName());
						}
					}
				}

				// Waiting members go last, in source-map order.
				for (ActionState actionState : waitingList) {
					String formattedName = String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(actionState.getCharaId()));
					actionState.setName(actionState.getName().replace(formattedName, ""));
					targetMap.put(actionState.getCharaId(), actionState);
					nameList.add(actionState.getName());
				}

				break;
			}
		}

		// The chosen map is replaced with a copy of the result, and the name array is sized
		// exactly, so rows past the end of it hold no leftover names.
		if (listType == 0) {
			this.memberMap = copyMap(targetMap);
			this.memberNameList = nameList;
			this.memberNames = (String[]) nameList.toArray(new String[nameList.size()]);
		} else {
			this.glanceMap = copyMap(targetMap);
			this.memberNameListFull = nameList;
			this.memberNamesShown = (String[]) nameList.toArray(new String[nameList.size()]);
		}
	}

	/**
	 * Flags a refresh request; in state 0, update reads updateFlag 1 as "room full" and ends the
	 * screen.
	 */
	private void requestRefresh() {
		this.updateFlag = 1;
	}

	/**
	 * Handles the overview: scrolling, then the close button. touchEvents holds pairs of (part
	 * name, action), so the loop steps by 2.
	 */
	private void handleGlanceButton() {
		this.glanceScroll.handleTouch(this.visibleCount);
		// The result layout (index 1) receives touches only in state 5, matching what draw shows.
		int buttonCount = NativeUImanager.getTouchEventCount(glanceFiles[this.gameState == 5 ? 1 : 0]);

		for (int i = 0; i < buttonCount; i += 2) {
			final String hit = NativeUImanager.touchEvents[i];
			final String action = NativeUImanager.touchEvents[i + 1];

			if (action.equals("UP") && hit.equals("glance_button_hit")) {
				this.glanceOpen = false;

				// In state 5, closing leads the leader or a restricted player straight back to a
				// reset room, while anyone else is first asked whether to continue (answered as
				// nextAction 2).
				if (this.gameState == 5) {
					if (this.restricted || this.isLeader) {
						this.resetRoom();
						this.restricted = false;
						NativeConnection.ResetGuildHomeMiniGameData();
						this.changeState(1);
						this.nextAction = -1;
					} else {
						this.messageBox.showYesNo(ISFramework.getString("minigame_continue"), ISFramework.getString("yes"), ISFramework.getString("no"));
						this.nextAction = 2;
					}
				} else {
					this.nextAction = -1;
				}
			}
		}
	}

	/**
	 * Runs each frame in state 4 for the parent after a good judge: the next runa rises and falls
	 * on a sine arc, loses a life on landing, and then moves to the next turn or to the winner
	 * state.
	 */
	private void updateRunaMove() {
		if (judgeGood) {
			// runaY = runaBaseY - 100 * sin(animTick * pi / 20): tick 0 is at rest, tick 10 is 100
			// pixels up, tick 20 is back near rest and tick 21 is below it. With base 460, tick 21
			// gives about 475, which ends the arc.
			int runaY = (int) (-100 * Math.sin(animTick * (Math.PI / 20)) + runaBaseY);
			int offsetX = 0;
			// Past tick 20 the sprite's x is shifted by -1 for the landing frame.
			if (++animTick > 20) {
				offsetX = -1;
			}

			// With two lives the left runa is the one that flies; with one life the right runa
			// does.
			if (lives == 2) {
				int height = runaPos[0][3] - runaPos[0][1];
				runaPos[0][1] = runaY - height;
				runaPos[0][3] = runaY;
				int spriteX = this.runaSprites[1].getX() + offsetX;
				this.runaSprites[0].setX(spriteX);

				// Landing restores the rest rectangle, removes one runa from the local player, the
				// total and both copies of the player's entry, and returns to choosing (state 2).
				if (runaY > runaBaseY) {
					runaPos[0][1] = runaBaseY - height;
					runaPos[0][3] = runaBaseY;
					judgeGood = false;
					--lives;
					--totalRuna;
					((ActionState) memberMap.get(myCharaId)).setRunaCount(lives);
					selfEntry.setRunaCount(lives);
					changeState(2);
					animTick = 0;
				}
			} else {
				int height = runaPos[1][3] - runaPos[1][1];
				runaPos[1][1] = runaY - height;
				runaPos[1][3] = runaY;
				int spriteX = this.runaSprites[1].getX() + offsetX;
				this.runaSprites[1].setX(spriteX);

				// Losing the last runa ends the local player's game: the player takes lastRank,
				// both lists are put in rank order, and the winner banner (state 8) follows.
				if (runaY > runaBaseY) {
					runaPos[1][1] = runaBaseY - height;
					runaPos[1][3] = runaBaseY;
					judgeGood = false;
					--lives;
					--totalRuna;
					((ActionState) memberMap.get(myCharaId)).setRunaCount(lives);
					((ActionState) memberMap.get(myCharaId)).setRank(lastRank);
					selfEntry.setRunaCount(lives);
					selfEntry.setRank(lastRank);
					winnerDecided = true;
					rebuildMemberList(2, 0);
					rebuildMemberList(2, 1);
					changeState(8);
				}
			}
		}
	}

	/**
	 * Switches state once: a repeat of the current state does nothing. leaveState runs before
	 * enterState, and gameState changes only after both, so code they call still sees the old
	 * state.
	 */
	private void changeState(final int state) {
		if (state == this.gameState) {
			return;
		}

		// Only the leader reports states, and never state 6.
		if (this.myCharaId == this.leaderId && state != 6) {
			NativeConnection.SetGuildHomeMiniGameState(state);
		}

		this.leaveState();
		this.enterState(state);
		this.gameState = state;
	}

	/**
	 * Checks whether the game is decided by counting unranked, joined members whose name does not
	 * contain "test". Zero left returns true; exactly one left is given the next rank and returns
	 * true; two or more return false.
	 */
	private boolean checkSingleWinner() {
		int activeCount = 0;
		int activeCharaId = 0;

		Iterator iterator = this.memberMap.keySet().iterator();

		while (iterator.hasNext()) {
			Integer charaId = (Integer) iterator.next();
			ActionState member = (ActionState) this.memberMap.get(charaId);

			if (member.getRank() == 0 && member.isJoined() && !member.getName().contains("test")) {
				++activeCount;
				activeCharaId = (int) charaId;
			}
		}

		if (activeCount != 1) {
			return activeCount == 0;
		}
		this.assignRank(activeCharaId, true);
		return true;
	}

	/**
	 * True when at least two members are joined, regardless of rank; starting, continuing and
	 * leader checks depend on it.
	 */
	private boolean hasTwoParents() {
		int parentCount = 0;

		for (ActionState member : (Collection<ActionState>) this.memberMap.values()) {
			if (member.isJoined()) {
				++parentCount;
			}
		}

		return parentCount >= 2;
	}

	/**
	 * False in states 0, 1, 6 and 99; every other value, including 5, 9, 10 and the -1 after
	 * release, counts as in game.
	 */
	private boolean isInGame() {
		return this.gameState != 1 && this.gameState != 0 && this.gameState != 6 && this.gameState != 99;
	}

	/**
	 * True when exactly two or zero members are unranked and joined, or when the room has one
	 * member; state 11 uses it to choose how the last rank is assigned.
	 */
	private boolean hasTwoActive() {
		int activeCount = 0;

		Iterator iterator = this.memberMap.keySet().iterator();

		while (iterator.hasNext()) {
			Integer charaId = (Integer) iterator.next();
			ActionState member = (ActionState) this.memberMap.get(charaId);

			if (member.getRank() == 0 && member.isJoined()) {
				++activeCount;
			}
		}

		return activeCount == 2 || activeCount == 0 || this.memberMap.size() == 1;
	}

	/**
	 * Copies the map in its iteration order; the values are the same ActionState objects, not
	 * copies.
	 */
	private LinkedHashMap copyMap(final LinkedHashMap source) {
		LinkedHashMap copyTarget = new LinkedHashMap();

		for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
			copyTarget.put(entry.getKey(), entry.getValue());
		}

		return copyTarget;
	}

	/**
	 * Reconciles memberMap after a full participant refresh against the map as it was before.
	 * Members still present get their old entry back, keeping their game progress. Departures are
	 * announced, their runas come off the total, and ranked ones move to leftMap. Both lists are
	 * then reordered for the current state.
	 */
	private void syncMembers(final LinkedHashMap previousMembers) {
		int rankedCount = 0;
		boolean removedFromGlance = false;
		int lostRuna = 0;

		for (Map.Entry gMember : (Set<Map.Entry>) previousMembers.entrySet()) {
			Integer charaId = (Integer) gMember.getKey();
			ActionState member = (ActionState) gMember.getValue();

			// Putting an existing key back in a LinkedHashMap keeps its position, so the refreshed
			// order stays.
			if (this.memberMap.get(charaId) != null) {
				this.memberMap.put(charaId, member);

				continue;
			}

			// From here on the member is gone: a chat line is added and their name is dropped from
			// the member list.
			String depText = String.format(ISFramework.getString("minigame_quit_member"), member.getName());
			ChatLogView.getInstance().addMessage(7, 0, depText);
			this.lastLeftName = member.getName();
			this.memberNameList.remove(this.lastLeftName);

			if (member.isJoined() && this.isInGame()) {
				// During the pre-start states 9 and 10 a departure only removes the name; the
				// queue and runa totals are left alone.
				if (this.gameState != 9 && this.gameState != 10) {
					this.parentQueue.remove(charaId);
					lostRuna += member.getRunaCount();

					// A ranked member stays visible through leftMap; an unranked one also leaves
					// the overview names and triggers a recount.
					if (member.getRank() != 0) {
						this.leftMap.put(charaId, member);
					} else {
						this.memberNameListFull.remove(this.lastLeftName);
						removedFromGlance = true;
					}
				}
			}

			// Ranked departures outside the in-game path are kept the same way.
			if (member.getRank() != 0 && !this.leftMap.containsKey(charaId)) {
				this.leftMap.put(charaId, member);
			}
		}

		this.memberCount = this.memberMap.size();

		if (removedFromGlance) {
			this.visibleCount = this.memberCount;
		}

		// The overview is rebuilt from the current members plus everyone in leftMap.
		this.glanceMap = this.copyMap(this.memberMap);

		// members who left with a rank stay visible in the glance list
		if (this.leftMap.size() != 0) {

			for (Integer candidateCharaId : (Set<Integer>) this.leftMap.keySet()) {
				ActionState candidateMember = (ActionState) this.leftMap.get(candidateCharaId);
				this.glanceMap.put(candidateCharaId, candidateMember);
			}

			this.visibleCount = this.glanceMap.size();
		}

		// The lost runas come off the list total, for example 5 - 2 = 3 when a member leaves
		// holding two. If fewer than two members remain joined outside state 5, the game is
		// abandoned back to the room.
		if (this.totalRuna > 0) {
			this.totalRuna -= lostRuna;

			if (!this.hasTwoParents() && this.gameState != 5) {
				this.changeState(1);
				this.resetRoom();
				NativeConnection.ResetGuildHomeMiniGameData();
			}
		}

		// In the room and the pre-start states the leader goes first; during play the queue order
		// applies, and in the final result rank order applies.
		if (this.gameState == 1 || this.gameState == 9 || this.gameState == 10) {
			this.rebuildMemberList(1, 0);
			this.rebuildMemberList(1, 1);
		} else if (this.isInGame()) {
			if (this.gameState != 5) {
				this.rebuildMemberList(3, 0);
				this.rebuildMemberList(3, 1);
			} else {
				this.rebuildMemberList(2, 0);
				this.rebuildMemberList(2, 1);

				// In state 5 only ranked members are counted as rows.
				for (ActionState member2 : (Collection<ActionState>) this.glanceMap.values()) {
					if (member2.getRank() != 0) {
						++rankedCount;
					}
				}

				this.visibleCount = rankedCount;
			}
		}
	}

	/**
	 * Draws the visible rows of the member list. Row i pairs memberMap's i-th key with
	 * memberNames[i], so both must come from the same rebuildMemberList pass.
	 */
	private void drawMemberList() {
		final int rowHeight = this.memberScroll.getRowHeight();
		final int scrollOffset = this.memberScroll.getScrollOffset();
		final int rowCount = this.memberCount;
		int row = this.memberScroll.getScrollIndex();
		// Equal to row + min(3, memberCount): at most three rows, fewer when the room is smaller.
		final int lastRow = Math.min(row + 3, this.memberCount + row);
		final int[] viewport = this.memberScroll.getViewport();
		final int[] namePos = this.playerNamePos;
		final int[][] hitPos = this.runaHitPos;
		final int[] leftHit = hitPos[0];
		final int[] rightHit = hitPos[1];

		final Integer[] memberKeys = new Integer[0];
		final Integer[] keys = (Integer[]) this.memberMap.keySet().toArray(memberKeys);
		GlTextRenderer.setColor(-1);
		GlTextRenderer.setupViewportRect(viewport);
		NativeUImanager.gotoFrame(parentScrollFiles[1], 1);

		// Every row's frame is drawn even past the last member, so empty rows keep their
		// background.
		for (; row < lastRow; ++row) {
			final int rowY = rowHeight * row - scrollOffset;
			NativeUImanager.setPosition(parentScrollFiles[1], (int) (0 * GlTextRenderer.getDisplay().getScaleX()),
					(int) (rowY * GlTextRenderer.getDisplay().getScaleY()));
			final int[] leftPos = NativeUImanager.getPartsPosition(parentScrollFiles[1], "left_runa_hit");
			final int[] rightPos = NativeUImanager.getPartsPosition(parentScrollFiles[1], "right_runa_hit");
			final int[] levelPos = NativeUImanager.getPartsPosition(parentScrollFiles[1], "player_level_center");

			NativeUImanager.drawSsaOne(parentScrollFiles[1]);

			if (row < rowCount) {
				final int nameX = namePos[0];
				final int nameY = namePos[1] + rowY;
				final int leftX = leftPos[0];
				final int rightX = rightPos[0];
				final int leftY = leftPos[1];
				final int rightY = rightPos[1];
				final int levelX = levelPos[0];
				final int levelY = levelPos[1];
				final ActionState member = (ActionState) this.memberMap.get(keys[row]);

				if (member != null) {
					// Ranks 1 to 3 use the crown sprites; higher ranks are printed with the
					// "minigame_rank" format.
					if (member.getRank() != 0) {
						if (member.getRank() == 1) {
							this.crownSprites[0].setPosition(leftX, leftY);
							this.crownSprites[0].setSize(leftHit[2] - leftHit[0], leftHit[3] - leftHit[1]);
							this.crownSprites[0].draw();
						} else if (member.getRank() == 2) {
							this.crownSprites[1].setPosition(leftX, leftY);
							this.crownSprites[1].setSize(leftHit[2] - leftHit[0], leftHit[3] - leftHit[1]);
							this.crownSprites[1].draw();
						} else if (member.getRank() == 3) {
							this.crownSprites[2].setPosition(leftX, leftY);
							this.crownSprites[2].setSize(leftHit[2] - leftHit[0], leftHit[3] - leftHit[1]);
							this.crownSprites[2].draw();
						} else {
							GlTextRenderer.drawText(
									String.format(ISFramework.getString("minigame_rank"), member.getRank()),
									leftX, leftY);
						}
					}

					// Joined members show their runas in game, or their level outside it;
					// unjoined, unranked members are labelled as spectators.
					if (member.isJoined()) {
						if (this.isInGame()) {
							// The left runa appears only while a member holds two; the right one
							// appears while they hold any.
							if (member.getRunaCount() == 2) {
								// In the judge and result states (3 and 4), a runa the member
								// picked (choice 1 or 3 for left, 2 or 3 for right) is covered by
								// a translucent block.
								if (member.getChoice() == 1 || member.getChoice() == 3) {
									if (this.gameState == 3 || this.gameState == 4) {
										final ColorPolygon leftCover = new ColorPolygon(leftX, leftY,
												leftHit[2] - leftHit[0], leftHit[3] - leftHit[1]);
										leftCover.setColors(2013265764, 2013265764, 2013265764, 2013265764);
										leftCover.draw();
									}
								}

								this.memberRunaSprites[0].setPosition(leftX, leftY);
								this.memberRunaSprites[0].setSize(leftHit[2] - leftHit[0], leftHit[3] - leftHit[1]);
								this.memberRunaSprites[0].draw();
							}

							if (member.getRunaCount() != 0) {
								if (member.getChoice() == 2 || member.getChoice() == 3) {
									if (this.gameState == 3 || this.gameState == 4) {
										final ColorPolygon rightCover = new ColorPolygon(rightX, rightY,
												rightHit[2] - rightHit[0], rightHit[3] - rightHit[1]);
										rightCover.setColors(2013265764, 2013265764, 2013265764, 2013265764);
										rightCover.draw();
									}
								}

								this.memberRunaSprites[1].setPosition(rightX, rightY);
								this.memberRunaSprites[1].setSize(rightHit[2] - rightHit[0], rightHit[3] - rightHit[1]);
								this.memberRunaSprites[1].draw();

								// While choosing, each member shows whether they have already
								// submitted.
								if (this.gameState == 2) {
									if (!member.isChosen()) {
										GlTextRenderer.drawText(ISFramework.getString("minigame_notselectruna"), levelX,
												levelY);
									} else {
										GlTextRenderer.setColor(-65536);
										GlTextRenderer.drawText(ISFramework.getString("minigame_selectruna"), levelX, levelY);
										GlTextRenderer.setColor(-1);
									}
								}
							}
						} else {
							GlTextRenderer.drawText("Lv" + Integer.toString(member.getLevel()), levelX, levelY);
						}

						// In the room the leader is labelled, and other joined members show the
						// ready text.
						if (this.gameState == 1) {
							if (this.leaderId == keys[row]) {
								GlTextRenderer.setColor(-16711681);
								GlTextRenderer.drawText(ISFramework.getString("minigame_leader"), leftX, leftY);
								GlTextRenderer.setColor(-1);
							} else {
								GlTextRenderer.setColor(-65536);
								GlTextRenderer.drawText(ISFramework.getString("minigame_readytogo"), leftX, leftY);
								GlTextRenderer.setColor(-1);
							}
						}
					} else if (member.getRank() == 0) {
						GlTextRenderer.drawText(ISFramework.getString("minigame_spectator"), leftX, leftY);
						GlTextRenderer.drawText("Lv" + Integer.toString(member.getLevel()), levelX, levelY);
					}

					// The parent's name is drawn in a different color, except during the pre-start
					// states 9 and 10.
					if (this.parentId == keys[row]) {
						if (this.gameState != 9 && this.gameState != 10) {
							GlTextRenderer.setColor(-16711681);
						}
					}

					GlTextRenderer.drawText(this.memberNames[row], nameX, nameY);
					GlTextRenderer.setColor(-1);
				}
			}
		}

		GlTextRenderer.refreshLayout();
	}

	/**
	 * Draws the overview rows from glanceMap and memberNamesShown, using the same rules as
	 * drawMemberList. Rows are limited by visibleRows and visibleCount, and in the room unjoined
	 * members are labelled as spectators.
	 */
	private void drawGlanceList() {
		final int rowHeight = this.glanceScroll.getRowHeight();
		final int scrollOffset = this.glanceScroll.getScrollOffset();
		final int rowCount = this.visibleCount;
		int row = this.glanceScroll.getScrollIndex();
		// Equal to row + min(visibleRows, visibleCount), which is 8 rows normally and 9 in state
		// 5.
		final int lastRow = Math.min(this.visibleRows + row, this.visibleCount + row);
		final int[] viewport = this.glanceScroll.getViewport();
		final int[] namePos = this.glanceNamePos;
		final int[][] pos = this.glanceRunaPos;
		final int[] leftSize = pos[0];
		final int[] rightSize = pos[1];
		final Integer[] glanceKeys = new Integer[0];
		final Integer[] keys = (Integer[]) this.glanceMap.keySet().toArray(glanceKeys);
		GlTextRenderer.setColor(-1);
		GlTextRenderer.setupViewportRect(viewport);
		NativeUImanager.gotoFrame("/ui/glance_scroll_parts.dat", 1);

		for (; row < lastRow; ++row) {
			final int rowY = rowHeight * row - scrollOffset;
			NativeUImanager.setPosition("/ui/glance_scroll_parts.dat", (int) (0 * GlTextRenderer.getDisplay().getScaleX()),
					(int) (rowY * GlTextRenderer.getDisplay().getScaleY()));
			int[] leftPos;
			int[] rightPos;

			// The room uses centered runa anchors, while the other states use the text anchors.
			if (this.gameState == 1) {
				leftPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_leftruna_center");
				rightPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_center");
			} else {
				leftPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_leftruna_str");
				rightPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_str");
			}

			final int[] selectPos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat",
					"participant_selectruna_str");

			NativeUImanager.drawSsaOne("/ui/glance_scroll_parts.dat");

			// Rows past visibleCount draw only their frame.
			if (row < rowCount) {
				final int nameX = namePos[0];
				final int nameY = namePos[1] + rowY;
				final int leftX = leftPos[0];
				final int rightX = rightPos[0];
				final int leftY = leftPos[1];
				final int rightY = rightPos[1];
				final int selectX = selectPos[0];
				final int selectY = selectPos[1];
				final ActionState member = (ActionState) this.glanceMap.get(keys[row]);

				if (member != null) {
					if (member.getRank() != 0) {
						if (member.getRank() == 1) {
							this.glanceCrownSprites[0].setPosition(leftX, leftY);
							this.glanceCrownSprites[0].setSize(leftSize[2] - leftSize[0], leftSize[3] - leftSize[1]);
							this.glanceCrownSprites[0].draw();
						} else if (member.getRank() == 2) {
							this.glanceCrownSprites[1].setPosition(leftX, leftY);
							this.glanceCrownSprites[1].setSize(leftSize[2] - leftSize[0], leftSize[3] - leftSize[1]);
							this.glanceCrownSprites[1].draw();
						} else if (member.getRank() == 3) {
							this.glanceCrownSprites[2].setPosition(leftX, leftY);
							this.glanceCrownSprites[2].setSize(leftSize[2] - leftSize[0], leftSize[3] - leftSize[1]);
							this.glanceCrownSprites[2].draw();
						} else {
							GlTextRenderer.drawText(String.format(ISFramework.getString("minigame_rank"),
									member.getRank()), leftX, leftY);
						}
					}

					if (member.isJoined()) {
						if (this.isInGame()) {
							if (member.getRunaCount() == 2) {
								if (member.getChoice() == 1 || member.getChoice() == 3) {
									if (this.gameState == 3 || this.gameState == 4) {
										final ColorPolygon leftCover = new ColorPolygon(leftX, leftY,
												leftSize[2] - leftSize[0], leftSize[3] - leftSize[1]);
										leftCover.setColors(2013265764, 2013265764, 2013265764, 2013265764);
										leftCover.draw();
									}
								}

								this.glanceRunaSprites[0].setPosition(leftX, leftY);
								this.glanceRunaSprites[0].setSize(leftSize[2] - leftSize[0], leftSize[3] - leftSize[1]);
								this.glanceRunaSprites[0].draw();
							}

							if (member.getRunaCount() != 0) {
								if (member.getChoice() == 2 || member.getChoice() == 3) {
									if (this.gameState == 3 || this.gameState == 4) {
										final ColorPolygon rightCover = new ColorPolygon(rightX, rightY, rightSize[2] - rightSize[0],
												rightSize[3] - rightSize[1]);
										rightCover.setColors(2013265764, 2013265764, 2013265764, 2013265764);
										rightCover.draw();
									}
								}

								this.glanceRunaSprites[1].setPosition(rightX, rightY);
								this.glanceRunaSprites[1].setSize(rightSize[2] - rightSize[0], rightSize[3] - rightSize[1]);
								this.glanceRunaSprites[1].draw();

								if (this.gameState == 2) {
									if (!member.isChosen()) {
										GlTextRenderer.drawText(ISFramework.getString("minigame_notselectruna"), selectX,
												selectY);
									} else {
										GlTextRenderer.setColor(-65536);
										GlTextRenderer.drawText(ISFramework.getString("minigame_selectruna"), selectX,
												selectY);
										GlTextRenderer.setColor(-1);
									}
								}
							}
						}

						// In the room each row shows leader, ready or spectator.
						if (this.gameState == 1) {
							if (this.leaderId == keys[row]) {
								GlTextRenderer.setColor(-16711681);
								GlTextRenderer.drawText(ISFramework.getString("minigame_leader"), leftX, leftY);
								GlTextRenderer.setColor(-1);
							} else if (member.isJoined()) {
								GlTextRenderer.setColor(-65536);
								GlTextRenderer.drawText(ISFramework.getString("minigame_readytogo"), leftX, leftY);
								GlTextRenderer.setColor(-1);
							} else {
								GlTextRenderer.drawText(ISFramework.getString("minigame_spectator"), leftX, leftY);
								GlTextRenderer.setColor(-1);
							}
						}
					} else if (member.getRank() == 0) {
						GlTextRenderer.drawText(ISFramework.getString("minigame_spectator"), leftX, leftY);
						GlTextRenderer.setColor(-1);
					}

					GlTextRenderer.drawText(this.memberNamesShown[row], nameX, nameY);
					GlTextRenderer.setColor(-1);
				}
			}
		}

		GlTextRenderer.refreshLayout();
	}

	/**
	 * Draws the text for the current state; in state 3 it also drives the reveal timeline and the
	 * change to state 4.
	 */
	private void drawStateText() {
		switch (this.gameState) {
			case 1: {
				String[] roomLines;

				// The leader sees fixed lines, while others see introduceText, which also sets the
				// color.
				if (this.isLeader) {
					roomLines = ISFramework.getStringArray("minigame_introduce_room_leader");
				} else {
					roomLines = this.introduceText();
				}

				GlTextRenderer.drawTextAtPart(roomLines[0], "/ui/guildhome_minigame.dat", "text0_center");
				GlTextRenderer.drawTextAtPart(roomLines[1], "/ui/guildhome_minigame.dat", "text1_center");
				break;
			}
			case 2: {
				final String[] runaLines = ISFramework.getStringArray("minigame_introduce_runa");
				final String[] parentLines = ISFramework.getStringArray("minigame_introduce_parent_runa");
				String[] childLines;

				// A non-joined viewer and a player who is already out both get a watch message
				// instead of the runa instructions.
				if (!((ActionState) this.memberMap.get(this.myCharaId)).isJoined()) {
					childLines = ISFramework.getStringArray("minigame_GameWatch");
				} else if (this.winnerDecided) {
					childLines = ISFramework.getStringArray("minigame_Winner_GameWatch");
				} else {
					childLines = runaLines;
				}

				// The parent gets four lines of instructions; everyone else gets two.
				if (this.myCharaId != this.parentId) {
					GlTextRenderer.drawTextAtPart(childLines[0], "/ui/guildhome_minigame.dat", "text0_center");
					GlTextRenderer.drawTextAtPart(childLines[1], "/ui/guildhome_minigame.dat", "text1_center");
				} else {
					GlTextRenderer.drawTextAtPart(parentLines[0], "/ui/guildhome_minigame.dat", "text0_center");
					GlTextRenderer.drawTextAtPart(parentLines[1], "/ui/guildhome_minigame.dat", "text1_center");
					GlTextRenderer.drawTextAtPart(parentLines[2], "/ui/guildhome_minigame.dat", "text2_center");
					GlTextRenderer.drawTextAtPart(parentLines[3], "/ui/guildhome_minigame.dat", "text3_center");
				}

				break;
			}
			case 3: {
				// The judge reveal runs on judgeTimerTotal, and since this method is called from
				// draw, the reveal and the move to state 4 advance only while draw is called.
				this.judgeTimerTotal += this.elapsedMs(this.judgeTimeBase);
				this.judgeTimeBase = FrameTimer.now();

				// Lines appear at 250, 650, 1050, 1900 and 3600 ms; the child value takes its
				// color from judgeGood.
				if (this.judgeTimerTotal >= 250) {
					GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_judge_runa"), "/ui/guildhome_minigame.dat", "result_str");
				}

				if (this.judgeTimerTotal >= 650) {
					GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_judge_runa"), "/ui/guildhome_minigame.dat", "result2_str");
				}

				if (this.judgeTimerTotal >= 1050) {
					GlTextRenderer.setColor(-16711681);
					GlTextRenderer.drawTextAtPart(String.valueOf(this.parentRuna), "/ui/guildhome_minigame.dat", "result_parent_str");
				}

				if (this.judgeTimerTotal >= 1900) {
					GlTextRenderer.setColor(-1);
					GlTextRenderer.drawTextAtPart(ISFramework.getString("vendor_total"), "/ui/guildhome_minigame.dat", "result_total_str");
				}

				if (this.judgeTimerTotal >= 3600) {
					final String childText = String.valueOf(this.childRuna);

					if (this.judgeGood) {
						GlTextRenderer.setColor(-16711681);
					} else {
						GlTextRenderer.setColor(-65536);
					}

					GlTextRenderer.drawTextAtPart(childText, "/ui/guildhome_minigame.dat", "result_child_str");
				}

				// At 4400 ms the result state begins; the reset here matches the one in
				// leaveState(3).
				if (this.judgeTimerTotal >= 4400) {
					this.changeState(4);
					this.judgeTimerTotal = 0;
				}

				break;
			}
			case 4: {
				// A joined child who is still playing sees the outcome from their side: a good
				// parent judge is shown as the child's failure message, and a bad one as the
				// child's success message.
				if (this.parentId != this.myCharaId && ((ActionState) this.memberMap.get(this.myCharaId)).isJoined() && !this.winnerDecided) {
					if (this.judgeGood) {
						GlTextRenderer.setColor(-65536);
						GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_child_judge_block_failure"), "/ui/guildhome_minigame.dat", "result2_str");
					} else {
						GlTextRenderer.setColor(-16711936);
						GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_child_judge_good"), "/ui/guildhome_minigame.dat", "judge_center");
					}
				} else if (this.judgeGood) {
					GlTextRenderer.setColor(-16711936);
					GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_parent_judge_good"), "/ui/guildhome_minigame.dat", "judge_center");
				} else {
					GlTextRenderer.setColor(-65536);
					GlTextRenderer.drawTextAtPart(ISFramework.getString("minigame_parent_judge_miss"), "/ui/guildhome_minigame.dat", "judge_center");
				}

				GlTextRenderer.setColor(-1);
				break;
			}
			// The winner banner is shown both while the winner is displayed (8) and on the final
			// result (5).
			case 5:
			case 8: {
				GlTextRenderer.drawTextCenteredAtPart(this.winnerTexts[0], "/ui/guildhome_minigame.dat", "winners_center");
				GlTextRenderer.drawTextCenteredAtPart(this.winnerTexts[1], "/ui/guildhome_minigame.dat", "winners2_center");
			}
		}
	}

	/**
	 * Draws the parent's numbered list, at most six rows starting at the scroll index; for
	 * example, totalRuna 4 at index 0 draws rows 0 to 3, each labelled with its row number.
	 */
	private void drawParentRunaList() {
		int rowHeight = this.normalScroll.getRowHeight();
		int scrollOffset = this.normalScroll.getScrollOffset();
		int runaCount = this.totalRuna;
		int row = this.normalScroll.getScrollIndex();
		// The limit is min(row + 6, totalRuna), so no empty rows are drawn here.
		int lastRow = Math.min(row + 6, this.totalRuna);
		GlTextRenderer.setupViewportRect(this.normalScroll.getViewport());
		final int[] buttonPos = this.scrollButtonPos;
		final int[] hitPos = this.scrollButtonHitPos;

		for (; row < lastRow; ++row) {
			final int rowY = rowHeight * row - scrollOffset;
			final int textX = buttonPos[0];
			final int textY = buttonPos[1] + rowY;
			final int hitX = hitPos[0];
			final int hitY = hitPos[1] + rowY;
			NativeUImanager.setPosition(parentScrollFiles[0], (int) (0 / GlTextRenderer.getDisplay().getRatioX()),
					(int) (rowY / GlTextRenderer.getDisplay().getRatioY()));

			if (row < runaCount) {
				this.scrollButtonSprite.setPosition(hitX, hitY);
				this.scrollButtonSprite.setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
				this.scrollButtonSprite.draw();
				// The label is the "minigame_parent_runa" format filled with the row index, and
				// the selected row is drawn in a different color.
				final String runaText = String.format(ISFramework.getString("minigame_parent_runa"), row);

				if (row == this.selectedRunaIndex) {
					GlTextRenderer.setColor(-16711681);
				} else {
					GlTextRenderer.setColor(-1);
				}

				GlTextRenderer.drawTextCentered(runaText, textX, textY);
			}
		}

		GlTextRenderer.refreshLayout();
	}

	/**
	 * Draws the player's own runas: the left one only while lives is 2, the right one while any
	 * remain, each covered when picked.
	 */
	private void drawRuna() {
		if (this.lives == 2) {
			this.runaSprites[0].setPosition(this.runaPos[0][0], this.runaPos[0][1]);
			this.runaSprites[0].setSize(this.runaPos[0][2] - this.runaPos[0][0], this.runaPos[0][3] - this.runaPos[0][1]);
			this.runaSprites[0].draw();

			if (this.leftRunaPicked) {
				final ColorPolygon cover = new ColorPolygon(this.runaPos[0][0], this.runaPos[0][1],
						this.runaPos[0][2] - this.runaPos[0][0], this.runaPos[0][3] - this.runaPos[0][1]);
				cover.setColors(872415076, 872415076, 872415076, 872415076);
				cover.draw();
			}
		}

		if (this.lives > 0) {
			this.runaSprites[1].setPosition(this.runaPos[1][0], this.runaPos[1][1]);
			this.runaSprites[1].setSize(this.runaPos[1][2] - this.runaPos[1][0], this.runaPos[1][3] - this.runaPos[1][1]);
			this.runaSprites[1].draw();

			if (this.rightRunaPicked) {
				final ColorPolygon cover = new ColorPolygon(this.runaPos[1][0], this.runaPos[1][1],
						this.runaPos[1][2] - this.runaPos[1][0], this.runaPos[1][3] - this.runaPos[1][1]);
				cover.setColors(872415076, 872415076, 872415076, 872415076);
				cover.draw();
			}
		}
	}

	/**
	 * Sets up the state being entered; gameState still holds the previous state while this runs.
	 */
	private void enterState(final int n) {
		switch (n) {
			// In the room the leader is always joined, counts and both name arrays come from
			// memberNameList (they become the same array), and leftMap is emptied.
			case 1: {
				((ActionState) this.memberMap.get(this.leaderId)).setJoined(true);
				((ActionState) this.glanceMap.get(this.leaderId)).setJoined(true);
				this.visibleCount = this.memberCount = this.memberMap.size();
				this.memberNamesShown = this.memberNames = (String[]) this.memberNameList.toArray(this.memberNames);

				if (this.leftMap.size() != 0) {
					this.leftMap.clear();
				}

				break;
			}
			case 2: {
				this.choiceTimerBase = FrameTimer.now();
				this.choiceTimer = 0;
				// A parent change that arrived during the reveal takes effect here, and the new
				// parent becomes the default winnerEntry.
				int next = this.nextParentId;

				if (next != 0) {
					this.parentId = next;
					this.nextParentId = 0;
					this.winnerEntry = (ActionState) this.memberMap.get(next);
				}

				// No row is picked yet, so the parent must pick one or the 30 s timeout picks row
				// 0.
				this.selectedRunaIndex = -1;

				// The new parent gets the "my turn" bubble for about one second.
				if (this.parentId == this.myCharaId) {
					this.myTurnTimeBase = FrameTimer.now();
					this.myTurnTimer = 0;
					this.speechBubble.show(new String[] { "", ISFramework.getString("minigame_myturn"), "" });
				}

				// All picks, previous flags and each member's chosen flag and choice are cleared
				// for the new round.
				this.choiceSent = false;
				this.rightRunaPicked = false;
				this.leftRunaPicked = false;
				this.choiceCount = 0;

				for (Integer charaId : (Set<Integer>) this.memberMap.keySet()) {
					ActionState member = (ActionState) this.memberMap.get(charaId);
					member.setChosen(false);
					member.setChoice(0);
				}

				this.choiceMask = 0;

				// A parent list that failed the check is applied here by reordering both lists by
				// the queue, except in the restricted view.
				if (!this.restricted && this.emergencyPending) {
					this.rebuildMemberList(3, 0);
					this.rebuildMemberList(3, 1);
					this.emergencyPending = false;
				}

				if (this.glanceCount > this.roundNumber) {
					this.roundNumber = this.glanceCount;
				}

				break;
			}
			case 3: {
				this.judgeTimeBase = FrameTimer.now();
				break;
			}
			case 4: {
				this.resultTimeBase = FrameTimer.now();
				break;
			}
			// The final result shows only ranked members in a nine-row result panel; nextAction 4
			// keeps the main buttons disabled while it is open.
			case 5: {
				int rankedCount = 0;

				for (final ActionState member : (Collection<ActionState>) this.glanceMap.values()) {
					if (member.getRank() != 0) {
						++rankedCount;
					}
				}

				this.visibleCount = rankedCount;
				this.nextAction = 4;
				this.glanceOpen = true;
				NativeUImanager.gotoFrame(glanceFiles[1], 1);
				NativeUImanager.setPosition(glanceFiles[1], 0, 0);
				this.glanceScroll.setup(glanceFiles[1], "glance_result_scroll_hit", "glance_result_scroll_viewport",
						"glance_result_scroll_singlesize", "glance_result_scroll_bar",
						"glance_result_scroll_bar_holder", "glance_result_scroll_bar_hit");
				this.glanceScroll.setup(9, ScrollPanel.TouchMode.TOUCH_UP);
				this.visibleRows = 9;
				break;
			}
			// The parent's runas are zeroed and the parent becomes the winner unless another
			// winnerEntry was chosen; the winner gets lastRank.
			case 8: {
				this.winnerTimeBase = FrameTimer.now();

				if (this.memberMap.containsKey(this.parentId) && ((ActionState) this.memberMap.get(this.parentId)).getRunaCount() != 0) {
					((ActionState) this.memberMap.get(this.parentId)).setRunaCount(0);
				}

				if (this.winnerEntry == null && this.memberMap.containsKey(this.parentId)) {
					this.winnerEntry = (ActionState) this.memberMap.get(this.parentId);
				}

				this.winnerEntry.setRank(this.lastRank);
				this.winnerName = this.winnerEntry.getName();
				this.winnerTexts = ISFramework.getStringArray("minigame_winner");
				// The first banner line is the "minigame_winner" format filled with the winner's
				// name and rank.
				this.winnerTexts[0] = String.format(this.winnerTexts[0], this.winnerName, this.lastRank);
				break;
			}
			// Before the game starts, the leader is asked to confirm (answered as nextAction 3) if
			// at least two are joined, otherwise code 2 is sent; others only get a chat message.
			case 9: {
				if (this.isLeader) {
					if (hasTwoParents()) {
						this.messageBox.showYesNo(ISFramework.getString("minigame_leader_gameready"), ISFramework.getString("yes"), ISFramework.getString("no"));
						this.nextAction = 3;
					} else {
						NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
					}
				} else {
					ChatLogView.getInstance().addMessage(7, 0,
							ISFramework.getString("minigame_child_gameready"));
				}
				break;
			}
			// The countdown starts with "3"; roomCount is raised to 1 so the next step waits for
			// 1000 ms.
			case 10: {
				this.speechBubble.hide();
				this.speechBubble.show(new String[] { "", "3", "" });
				++this.roomCount;
				this.countdownTimeBase = FrameTimer.now();
				break;
			}
			// The finish message blocks nothing: nextAction stays -1 while update waits 3 s.
			case 11: {
				this.finishTimerBase = FrameTimer.now();
				final String[] finText = ISFramework.getStringArray("minigame_finish_game");
				this.messageBox.showMessage(finText);
				this.nextAction = -1;
				break;
			}
			// An error ends the screen: update returns 0, and state 99 moves to 6 on the next
			// frame.
			case 99: {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_error"));
				this.exitCode = 0;
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Cleans up the state being left, before enterState sets up the next one.
	 */
	private void leaveState() {
		switch (this.gameState) {
			// Leaving the choice clears the notice counter, chat, picks and bubble, so the next
			// round starts clean.
			case 2: {
				this.timeLimitCount = 0;
				ChatLogView.getInstance().clear();
				this.leftRunaPicked = false;
				this.rightRunaPicked = false;
				this.speechBubble.hide();
				break;
			}
			case 3: {
				this.judgeTimerTotal = 0;
				break;
			}
			// The parent's runa may have stopped mid-arc, so its rectangles are put back at rest.
			case 4: {
				if (this.parentId == this.myCharaId) {
					this.resetRunaLayout();
				}
				break;
			}
			// Leaving the final result resets the room, restores the eight-row normal overview and
			// lists the leader first; a leader also reports ready and sends code 4.
			case 5: {
				this.resetRoom();
				this.restricted = false;
				NativeConnection.ResetGuildHomeMiniGameData();
				NativeUImanager.gotoFrame(glanceFiles[0], 1);
				NativeUImanager.setPosition(glanceFiles[0], 0, 0);
				this.glanceScroll.setup(glanceFiles[0], "glance_normal_scroll_hit", "glance_normal_scroll_viewport",
						"glance_normal_scroll_singlesize", "glance_normal_scroll_bar",
						"glance_normal_scroll_bar_holder", "glance_normal_scroll_bar_hit");
				this.glanceScroll.setup(8, ScrollPanel.TouchMode.TOUCH_UP);

				if (this.isLeader) {
					NativeConnection.changeGuildHomeMiniGameReady(true);
					NativeConnection.NoticeGuildHomeMiniGameLeaderReady(4);
				}

				this.rebuildMemberList(1, 0);
				this.rebuildMemberList(1, 1);
				break;
			}
			// Leaving state 6 clears every member's game data, the play count and the player's
			// lives.
			case 6: {
				for (ActionState member : (Collection<ActionState>) this.memberMap.values()) {
					member.reset();
				}

				this.playCount = 0;
				this.lives = 2;
				this.winnerDecided = false;
				break;
			}
			case 9: {
				this.messageBox.close();
				// When the pre-start wait ends, the list total is fixed from the joined members'
				// runas.
				this.totalRuna = this.countTotalRuna();
				this.nextAction = -1;
				break;
			}
			case 10: {
				this.countdownTimer = 0;
				this.roomCount = 0;
				this.speechBubble.hide();

				// The queue order is applied only when at least two parents are queued.
				if (this.parentQueue.size() >= 2) {
					this.rebuildMemberList(3, 0);
					this.rebuildMemberList(3, 1);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Highest rank held by anyone in memberMap, or 0 when nobody is ranked.
	 */
	private int maxRank() {
		int rank = 0;

		for (Integer charaId : (Set<Integer>) this.memberMap.keySet()) {
			rank = Math.max(((ActionState) this.memberMap.get(charaId)).getRank(), rank);
		}

		return rank;
	}

	/**
	 * Applies one frame of changes from NativeConnection. Bits are handled in a fixed order: 1, 2
	 * and 0x80 for the member list and mid-game join; 0x100 for leader and parent; 8 and 0x20 for
	 * a full participant refresh; 0x400 for the parent queue; 0x10 for the start state; 0x200 for
	 * choices; 4 for the judge; 0x40 for refresh; 0x8000 for error. Choices arriving in the same
	 * frame as a judge are therefore recorded before the reveal starts.
	 */
	private void handleChangeFlags() {
		int changeFlag = NativeConnection.guildHomeMiniGameGetChangeFlag();
		int memberChanged = changeFlag & 1;

		if (memberChanged != 0 || (changeFlag & 2) != 0 || (changeFlag & 0x80) != 0) {
			// joined a room that is already playing
			if ((changeFlag & 0x80) != 0) {
				// The snapshot is applied only when the room holds just the local player and no
				// final result is shown; the local map is discarded and rebuilt from it.
				if (this.memberMap.size() == 1 && this.gameState != 5) {
					this.restricted = true;
					this.memberMap.clear();
					this.parentId = NativeConnection.getguildHomeMiniGameRoomParent();
					this.totalRuna = NativeConnection.GetMidwayTotalRuna();
					this.leaderId = NativeConnection.GetGuildHomeMiniGameLeader();
					int midwayState = NativeConnection.GetGuildHomeMiniGameMidwayState();
					this.roundNumber = NativeConnection.GetGuildHomeMiniGameGlanceCount();
					// Each snapshot record is id, runa count and rank as ints, then the joined
					// flag as a short; the highest rank seen decides the list order below.
					byte[] participantData = NativeConnection.GetMidwayParticipantData();
					int highestRank = 0;

					try {
						ByteArrayInputStream stream = new ByteArrayInputStream(participantData);
						DataInputStream input = new DataInputStream(stream);
						int count = NativeConnection.readInt(input);

						for (int i = 0; i < count; i++) {
							int charaId = NativeConnection.readInt(input);
							int runaCount = NativeConnection.readInt(input);
							int rank = NativeConnection.readInt(input);
							short joined = NativeConnection.readShort(input);
							highestRank = Math.max(highestRank, rank);
							this.addMember(charaId, runaCount, rank, joined);
						}
					} catch (Exception e) {
						CrashReporter.report(e);
					}

					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_restricted_operations"));

					// Midway state 0 waits for the leader's start (9), 1 joins the choosing round
					// (2), and 2 returns to a reset room.
					if (midwayState == 0) {
						this.changeState(9);
					} else if (midwayState == 1) {
						this.changeState(2);

						// Once someone is ranked, the rank order is shown; otherwise the list
						// follows the parent queue, which is fetched here if still empty.
						if (highestRank != 0) {
							this.rebuildMemberList(2, 0);
							this.rebuildMemberList(2, 1);
						} else {
							if (this.parentQueue.size() == 0) {
								byte[] parentList = NativeConnection.GetGuildHomeMiniGameParentList();

								try {
									ByteArrayInputStream stream = new ByteArrayInputStream(parentList);
									DataInputStream input = new DataInputStream(stream);
									int count = NativeConnection.readInt(input);

									for (int i = 0; i < count; i++) {
										int charaId = NativeConnection.readInt(input);
										this.parentQueue.add(Integer.valueOf(charaId));
									}
								} catch (Exception e) {
									CrashReporter.report(e);
								}
							}

							this.rebuildMemberList(3, 0);
							this.rebuildMemberList(3, 1);
						}
					} else if (midwayState == 2) {
						this.resetRoom();
						this.rebuildMemberList(1, 0);
						this.rebuildMemberList(1, 1);
						this.changeState(1);
					}
				}

				// Room data is now in place, so touches and drawing are enabled.
				this.updateFlag = -1;
			}

			// Each participant record is an int id followed by a short joined flag.
			byte[] participants = NativeConnection.getguildHomeMiniGameParticipant();

			try {
				ByteArrayInputStream stream = new ByteArrayInputStream(participants);
				DataInputStream input = new DataInputStream(stream);
				int count = NativeConnection.readInt(input);

				for (int i = 0; i < count; i++) {
					int charaId = NativeConnection.readInt(input);
					short joined = NativeConnection.readShort(input);
					GuildMember guildMember = GuildInfo.getInstance().getMemberList().findMember(charaId);

					// Join messages are added only after state 0, so the first fill of the list is
					// not announced.
					if (guildMember != null && !this.memberMap.containsKey(charaId) && this.gameState != 0) {
						String displayName = guildMember.getName()
								.replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(charaId)), "");
						this.memberNameList.add(displayName);
						this.memberNamesShown = this.memberNames = (String[]) this.memberNameList.toArray(this.memberNames);
						String joinText = String.format(ISFramework.getString("minigame_join_member"), guildMember.getName());
						ChatLogView.getInstance().addMessage(7, 0, joinText);
					}

					this.addOrUpdateMember(charaId, joined);
				}
			} catch (Exception e) {
				CrashReporter.report(e);
			}

			// A member-list change outside the final result returns to the room with the leader
			// listed first.
			if (memberChanged != 0 && this.gameState != 5) {
				this.updateLeader();
				this.rebuildMemberList(1, 0);
				this.rebuildMemberList(1, 1);
				this.changeState(1);
			}
		}

		if ((changeFlag & 0x100) != 0) {
			int leaderState = NativeConnection.GetChangeGuildHomeMiniGameLeaderState();

			// Leader states 1, 2 and 3 mean a new leader; 3 shows the transfer message (nextAction
			// 0, closed after 3 s), and the others add a chat line.
			if (leaderState == 1 || leaderState == 3 || leaderState == 2) {
				this.updateLeader();
				// The previous leader may have left, so the last departed member's name is used
				// instead.
				ActionState previousLeader = (ActionState) this.memberMap.get(this.previousLeaderId);
				String previousName;

				if (previousLeader != null) {
					previousName = previousLeader.getName();
				} else {
					previousName = this.lastLeftName;
				}

				if (previousName.equals("")) {
					previousName = this.lastLeftName;
				}

				String leaderName = ((ActionState) this.memberMap.get(this.leaderId)).getName();

				if (leaderState == 3) {
					String[] transferText = ISFramework.getFormattedStringArray("minigame_transfer_leader", leaderName);
					this.leaderChangePending = true;
					this.messageBox.showMessage(transferText);
					this.leaderTimeBase = FrameTimer.now();
					this.leaderTimer = 0;
					this.nextAction = 0;
				} else {
					String changeText = String.format(ISFramework.getString("minigame_change_leader"), previousName, leaderName);
					ChatLogView.getInstance().addMessage(7, 0, changeText);
				}

				// A restricted player regains full control once a leader change happens in the
				// room.
				if (this.restricted && this.gameState == 1) {
					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_remove_restriction"));
					this.restricted = false;
				}

				this.previousLeaderId = 0;

				// In the room the list is reordered leader-first, and a local leader reports the
				// state again.
				if (this.gameState == 1) {
					this.rebuildMemberList(1, 0);
					this.rebuildMemberList(1, 1);

					if (this.myCharaId == this.leaderId) {
						NativeConnection.SetGuildHomeMiniGameState(this.gameState);
					}
				}
			}

			// Leader states 0 and 2 also carry a parent change, applied only when at least two
			// members are joined and present.
			if ((leaderState == 0 || leaderState == 2) && this.hasTwoParents() && this.memberMap.size() >= 2) {
				// During the reveal and result states the new parent is held in nextParentId until
				// state 2.
				if (this.gameState != 3 && this.gameState != 4) {
					this.oldParentId = this.parentId;
					this.parentId = NativeConnection.getguildHomeMiniGameRoomParent();
					String oldParentName;

					if (this.memberMap.containsKey(this.oldParentId)) {
						oldParentName = ((ActionState) this.memberMap.get(this.oldParentId)).getName();
					} else {
						oldParentName = this.lastLeftName;
					}

					if (oldParentName.equals("")) {
						oldParentName = this.lastLeftName;
					}

					// A zero parent id is read once more before giving up on the change.
					if (this.parentId == 0) {
						this.parentId = NativeConnection.getguildHomeMiniGameRoomParent();
					}

					if (this.parentId != 0) {
						String newParentName = ((ActionState) this.memberMap.get(this.parentId)).getName();
						String changeText = String.format(ISFramework.getString("minigame_change_parent"), oldParentName, newParentName);
						ChatLogView.getInstance().addMessage(7, 0, changeText);

						// A parent change mid-game announces extra time and clears the new
						// parent's submission; if the local player is the new parent, their picks
						// are reset.
						if (this.isInGame()) {
							ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_parent_extended_time"));
							((ActionState) this.memberMap.get(this.parentId)).setChosen(false);

							if (this.parentId == this.myCharaId) {
								if (this.choiceSent) {
									ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_parent_extended_select"));
								}

								this.choiceSent = false;
								this.rightRunaPicked = false;
								this.leftRunaPicked = false;
								this.choiceCount = 0;
							}
						}

						this.winnerEntry = (ActionState) this.memberMap.get(this.parentId);

						if (this.parentId == this.myCharaId) {
							// The new parent gets 15 s back, clamped at 0; for example 22000
							// becomes 7000, leaving 23 s before the 30 s automatic send. Below
							// 20000 the chat is cleared.
							if ((this.choiceTimer -= 15000) < 0) {
								this.choiceTimer = 0;
							}

							if (this.choiceTimer < 20000) {
								ChatLogView.getInstance().clear();
							}
						}
					}

					this.oldParentId = 0;
				} else {
					// The parent change is deferred to enterState(2).
					this.nextParentId = NativeConnection.getguildHomeMiniGameRoomParent();
				}
			}
		}

		// A full participant refresh: the map is rebuilt from the records, an empty result keeps
		// the previous map, and the local player is always put back.
		if ((changeFlag & 8) != 0 || (changeFlag & 0x20) != 0) {
			try {
				// The copy taken before clearing is what syncMembers compares against to detect
				// departures and keep progress.
				LinkedHashMap previousMembers = this.copyMap(this.memberMap);
				this.memberMap.clear();
				byte[] participantData = NativeConnection.getguildHomeMiniGameParticipant();
				ByteArrayInputStream stream = new ByteArrayInputStream(participantData);
				DataInputStream input = new DataInputStream(stream);
				int count = NativeConnection.readInt(input);

				for (int i = 0; i < count; i++) {
					this.addOrUpdateMember(NativeConnection.readInt(input), NativeConnection.readShort(input));
				}

				if (count == 0) {
					this.memberMap = this.copyMap(previousMembers);
				}

				if (!this.memberMap.containsKey(this.myCharaId)) {
					this.memberMap.put(this.myCharaId, this.selfEntry);
				}

				this.syncMembers(previousMembers);
			} catch (Exception e) {
				CrashReporter.report(e);
			}
		}

		// The queue is replaced from an int count followed by that many ids; the check result
		// decides whether the reorder happens immediately in state 2 or at the next round.
		if ((changeFlag & 0x400) != 0) {
			try {
				if (this.parentQueue.size() != 0) {
					this.parentQueue.clear();
				}

				byte[] parentList = NativeConnection.GetGuildHomeMiniGameParentList();
				ByteArrayInputStream stream = new ByteArrayInputStream(parentList);
				DataInputStream input = new DataInputStream(stream);
				int count = NativeConnection.readInt(input);

				for (int i = 0; i < count; i++) {
					int charaId = NativeConnection.readInt(input);
					this.parentQueue.add(Integer.valueOf(charaId));
				}

				this.emergencyPending = !(this.emergencyListChecked = NativeConnection.CheckEmergencyParentList());
			} catch (Exception e) {
				CrashReporter.report(e);
			}
		}

		// Start states: 0 waits for the leader, 1 sets the parent and begins the countdown, 2
		// returns to the room, 3 suspends and wipes the game, 4 lifts the restriction, and 5
		// finishes any started game.
		if ((changeFlag & 0x10) != 0) {
			int startState = NativeConnection.GetGameStartState();

			switch (startState) {
				case 0: {
					this.changeState(9);
					break;
				}
				case 1: {
					this.parentId = NativeConnection.getguildHomeMiniGameRoomParent();
					this.changeState(10);
					break;
				}
				case 2: {
					if (!this.isLeader) {
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_child_not_gamestart"));
					}

					this.changeState(1);
					this.restricted = false;
					break;
				}
				case 3: {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
					this.changeState(1);
					this.resetRoom();
					this.rebuildMemberList(1, 0);
					this.rebuildMemberList(1, 1);
					NativeConnection.DeleteGuildHomeMiniGameData();
					this.restricted = false;
					break;
				}
				case 4: {
					if (this.restricted) {
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("minigame_remove_restriction"));
					}

					this.restricted = false;
					break;
				}
				case 5: {
					if (this.gameState != 1 && this.gameState != 0) {
						this.changeState(11);
					}
					break;
				}
				default: {
					break;
				}
			}
		}

		// Each runa record is the member id and their choice as two ints.
		if ((changeFlag & 0x200) != 0) {
			try {
				byte[] runaData = NativeConnection.GetGuildHomeMiniGameRunaData();
				ByteArrayInputStream stream = new ByteArrayInputStream(runaData);
				DataInputStream input = new DataInputStream(stream);
				int count = NativeConnection.readInt(input);

				for (int i = 0; i < count; i++) {
					this.markRunaChoice(NativeConnection.readInt(input), NativeConnection.readInt(input));
				}
			} catch (Exception e) {
				CrashReporter.report(e);
			}
		}

		// The judge packet holds the child and parent picks, the judge, the next parent and the
		// rank; setJudgeResult starts the reveal (state 3), and the runa data is reset afterwards.
		if ((changeFlag & 4) != 0) {
			short childChoice = NativeConnection.getguildHomeMiniGamePlayerChoiceRuna();
			int parentChoice = NativeConnection.getguildHomeMiniGamePlayerParentChoiceRuna();
			boolean judge = NativeConnection.getguildHomeMiniGameJudge();
			this.nextParentId = NativeConnection.getguildHomeMiniGameRoomNextParent();
			this.lastRank = NativeConnection.getguildHomeMiniGameRank();

			// When both the next parent and the current parent read as 0, the next parent is read
			// once more.
			if (this.nextParentId == this.parentId && this.nextParentId == 0) {
				this.nextParentId = NativeConnection.getguildHomeMiniGameRoomNextParent();
			}

			this.glanceCount = NativeConnection.GetGuildHomeMiniGameGlanceCount();
			this.setJudgeResult(childChoice, parentChoice, judge);
			NativeConnection.ResetGuildHomeMiniGameRunaData();
		}

		if ((changeFlag & 0x40) != 0) {
			this.requestRefresh();
		}

		// Bit 0x8000 sends the screen into the error state.
		if ((0x8000 & changeFlag) != 0) {
			this.onError();
		}
	}

	/**
	 * Reads the anchor rectangles from the layouts, so it must run after loadUiFiles; runaBaseY is
	 * taken from the left runa's bottom edge here.
	 */
	private void loadPartsPositions() {
		this.textPos = new int[2][];
		this.textPos[0] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "text0_center");
		this.textPos[1] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "text1_center");
		this.runaPos = new int[2][];
		this.runaPos[0] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "left_runa");
		this.runaPos[1] = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_runa");
		this.scrollButtonPos = NativeUImanager.getPartsPosition(parentScrollFiles[0], "scroll_button_center");
		this.scrollButtonHitPos = NativeUImanager.getPartsPosition(parentScrollFiles[0], "scroll_button_hit");
		this.playerNamePos = NativeUImanager.getPartsPosition(parentScrollFiles[1], "player_name_center");
		this.runaHitPos = new int[2][];
		this.runaHitPos[0] = NativeUImanager.getPartsPosition(parentScrollFiles[1], "left_runa_hit");
		this.runaHitPos[1] = NativeUImanager.getPartsPosition(parentScrollFiles[1], "right_runa_hit");
		this.runaBaseY = this.runaPos[0][3];
		this.glanceNamePos = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_scroll_name_str");
		this.glanceRunaPos = new int[2][];
		this.glanceRunaPos[0] = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat",
				"participant_leftruna_str");
		this.glanceRunaPos[1] = NativeUImanager.getPartsPosition("/ui/glance_scroll_parts.dat", "participant_rightruna_str");
	}

	/**
	 * Loads the main layout and the five list and overview layouts, each with the same three parts
	 * files, and sets each to frame 1 at the origin.
	 */
	private void loadUiFiles() {
		String dataPath = ReportConfig.dataPath;
		NativeUImanager.loadSsaFileB(dataPath, "/ui/guildhome_minigame.dat", partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, "/ui/guildhome_minigame.dat", partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, "/ui/guildhome_minigame.dat", partsFiles[2]);
		NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
		NativeUImanager.loadSsaFileB(dataPath, parentScrollFiles[0], partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, parentScrollFiles[0], partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, parentScrollFiles[0], partsFiles[2]);
		NativeUImanager.gotoFrame(parentScrollFiles[0], 1);
		NativeUImanager.setPosition(parentScrollFiles[0], 0, 0);
		NativeUImanager.loadSsaFileB(dataPath, parentScrollFiles[1], partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, parentScrollFiles[1], partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, parentScrollFiles[1], partsFiles[2]);
		NativeUImanager.gotoFrame(parentScrollFiles[1], 1);
		NativeUImanager.setPosition(parentScrollFiles[1], 0, 0);
		NativeUImanager.loadSsaFileB(dataPath, glanceFiles[0], partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, glanceFiles[0], partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, glanceFiles[0], partsFiles[2]);
		NativeUImanager.gotoFrame(glanceFiles[0], 1);
		NativeUImanager.setPosition(glanceFiles[0], 0, 0);
		NativeUImanager.loadSsaFileB(dataPath, glanceFiles[1], partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, glanceFiles[1], partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, glanceFiles[1], partsFiles[2]);
		NativeUImanager.gotoFrame(glanceFiles[1], 1);
		NativeUImanager.setPosition(glanceFiles[1], 0, 0);
		NativeUImanager.loadSsaFileB(dataPath, "/ui/glance_scroll_parts.dat", partsFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPath, "/ui/glance_scroll_parts.dat", partsFiles[1]);
		NativeUImanager.AddBmpFile(dataPath, "/ui/glance_scroll_parts.dat", partsFiles[2]);
		NativeUImanager.gotoFrame("/ui/glance_scroll_parts.dat", 1);
		NativeUImanager.setPosition("/ui/glance_scroll_parts.dat", 0, 0);
	}

	/**
	 * Builds the three scroll panels and the sprites; the scroll setups read parts from layouts
	 * already loaded by loadUiFiles.
	 */
	private void createWidgets() {
		NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
		this.normalScroll = new ScrollPanel();
		this.normalScroll.setup("/ui/guildhome_minigame.dat", "parent_scroll_hit", "parent_scroll_viewport",
				"parent_scroll_singlesize", "parent_scroll_bar", "parent_scroll_bar_holder",
				"parent_scroll_bar_holder_hit");
		ScrollPanel.TouchMode touchMode = ScrollPanel.TouchMode.TOUCH_UP;
		// The parent's list shows five rows, and the member list below shows three.
		this.normalScroll.setup(5, touchMode);
		this.scrollButtonSprite = new Sprite();
		this.scrollButtonSprite.load("ui.zip", "ui/icon/scroll_button.dat");
		this.memberScroll = new ScrollPanel();
		this.memberScroll.setup("/ui/guildhome_minigame.dat", "child_scroll_hit", "child_scroll_viewport", "child_scroll_singlesize",
				"child_scroll_bar", "child_scroll_bar_holder", "child_scroll_bar_holder_hit");
		this.memberScroll.setup(3, touchMode);
		this.runaSprites = new Sprite[2];
		this.runaSprites[0] = new Sprite();
		this.runaSprites[0].load("ui.zip", "ui/icon/runa.dat");
		this.runaSprites[1] = new Sprite();
		this.runaSprites[1].load("ui.zip", "ui/icon/runa.dat");
		this.memberRunaSprites = new Sprite[2];
		this.memberRunaSprites[0] = new Sprite();
		this.memberRunaSprites[0].load("ui.zip", "ui/icon/runa.dat");
		this.memberRunaSprites[1] = new Sprite();
		this.memberRunaSprites[1].load("ui.zip", "ui/icon/runa.dat");
		this.crownSprites = new Sprite[3];

		for (int i = 0; i < 3; i++) {
			this.crownSprites[i] = new Sprite();
		}

		this.crownSprites[0].load("ui.zip", "ui/icon/raid_ranking_crown_2_gold.dat");
		this.crownSprites[1].load("ui.zip", "ui/icon/raid_ranking_crown_3_silver.dat");
		this.crownSprites[2].load("ui.zip", "ui/icon/raid_ranking_crown_4_bronze.dat");
		this.glanceScroll = new ScrollPanel();
		this.glanceScroll.setup(glanceFiles[0], "glance_normal_scroll_hit", "glance_normal_scroll_viewport",
				"glance_normal_scroll_singlesize", "glance_normal_scroll_bar", "glance_normal_scroll_bar_holder",
				"glance_normal_scroll_bar_hit");
		// The overview starts with the normal layout at eight rows; enterState(5) and
		// leaveState(5) swap it.
		this.glanceScroll.setup(8, ScrollPanel.TouchMode.TOUCH_UP);
		this.glanceRunaSprites = new Sprite[2];
		this.glanceRunaSprites[0] = new Sprite();
		this.glanceRunaSprites[0].load("ui.zip", "ui/icon/runa.dat");
		this.glanceRunaSprites[1] = new Sprite();
		this.glanceRunaSprites[1].load("ui.zip", "ui/icon/runa.dat");
		this.glanceCrownSprites = new Sprite[3];

		for (int i = 0; i < 3; i++) {
			this.glanceCrownSprites[i] = new Sprite();
		}

		this.glanceCrownSprites[0].load("ui.zip", "ui/icon/raid_ranking_crown_2_gold.dat");
		this.glanceCrownSprites[1].load("ui.zip", "ui/icon/raid_ranking_crown_3_silver.dat");
		this.glanceCrownSprites[2].load("ui.zip", "ui/icon/raid_ranking_crown_4_bronze.dat");
	}

	/**
	 * Whole milliseconds since the given reading, truncated to int; every caller then stores a new
	 * base, so its timer adds up the gaps between calls.
	 */
	private int elapsedMs(double since) {
		return (int) (FrameTimer.now() - since);
	}

	public void onError() {
		this.changeState(99);
	}

	/**
	 * Stores the reveal values and enters state 3, where drawStateText reveals them.
	 */
	public void setJudgeResult(int childRuna, int parentRuna, boolean judge) {
		this.childRuna = childRuna;
		this.parentRuna = parentRuna;
		this.judgeGood = judge;
		this.changeState(3);
	}

	public void joinRoom(int roomId) {
		NativeConnection.joinguildHomeMiniGame(PlayerActor.getInstance2().getCharaId(), roomId);
	}

	/**
	 * Rereads the leader, first saving the old one in previousLeaderId if none is saved. Outside a
	 * game the leader is marked joined. A local player who becomes leader mid-game (states other
	 * than 0, 1 and 5) with fewer than two joined suspends the game back to the room.
	 */
	public void updateLeader() {
		this.isLeader = false;

		if (this.previousLeaderId == 0) {
			this.previousLeaderId = this.leaderId;
		}

		this.leaderId = NativeConnection.GetGuildHomeMiniGameLeader();

		if (!this.isInGame()) {
			((ActionState) this.memberMap.get(this.leaderId)).setJoined(true);
			((ActionState) this.glanceMap.get(this.leaderId)).setJoined(true);
		}

		if (this.leaderId == this.myCharaId) {
			this.isLeader = true;
			this.ready = true;

			if (this.gameState != 0 && this.gameState != 1 && this.gameState != 5 && !this.hasTwoParents()) {
				if (this.gameState != 1) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
				}

				this.resetRoom();
				this.restricted = false;
				NativeConnection.ResetGuildHomeMiniGameData();
				this.changeState(1);
			}
		} else {
			this.isLeader = false;
		}

		this.updateFlag = -1;
	}

	/**
	 * Runs one frame and returns exitCode. The scrolls and dialogs update first, then
	 * updateConnection applies NativeConnection changes. A decided dialog answer is handled next,
	 * then the timed logic of the current state, and last the leader-transfer timeout.
	 */
	public int update() {
		this.normalScroll.update(this.totalRuna);
		this.memberScroll.update(this.memberCount);

		if (this.glanceOpen) {
			this.glanceScroll.update(this.visibleCount);
		}

		this.messageBox.update();
		this.speechBubble.update();
		ChatLogView.getInstance().update();
		// Connection updates come before the dialog and state logic, so both see this frame's
		// membership and state.
		this.updateConnection();

		if (this.messageBox.isDecided()) {
			int result = this.messageBox.getSelection();

			// nextAction says which dialog was answered; answer 0 is the first button ("yes")
			// wherever a yes/no dialog was shown.
			switch (this.nextAction) {
				case 0: {
					if (result == 0) {
						this.leaderChangePending = true;
						this.isLeader = false;
						this.ready = false;
						NativeConnection.sendNextGuildHomeMiniGameRoomLeader(this.transferLeaderId);
					}
					break;
				}
				case 1: {
					if (result == 0) {
						// gameState is forced to 0 first, so leaveState finds no cleanup to run
						// and the exit goes straight to state 6.
						this.gameState = 0;
						this.changeState(6);
					} else if (result == 1 && this.isLeader && !this.hasTwoParents()) {
						NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
					}
					break;
				}
				// After the result, the room is reset either way; yes marks the leader joined and
				// sets ready, no clears ready, and the choice is sent before returning to the
				// room.
				case 2: {
					this.resetRoom();

					if (result == 0) {
						((ActionState) this.memberMap.get(this.leaderId)).setJoined(true);
						((ActionState) this.glanceMap.get(this.leaderId)).setJoined(true);
						this.ready = true;
					} else if (result == 1) {
						this.ready = false;
					}

					NativeConnection.changeGuildHomeMiniGameReady(this.ready);
					this.changeState(1);
					break;
				}
				// The leader's start confirmation starts the countdown only if two members are
				// still joined; any other outcome sends code 2.
				case 3: {
					if (result == 0) {
						if (this.hasTwoParents()) {
							this.changeState(10);
							NativeConnection.NoticeGuildHomeMiniGameLeaderReady(1);
						} else {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_suspend_one"));
							NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
						}
					} else {
						NativeConnection.NoticeGuildHomeMiniGameLeaderReady(2);
					}
					break;
				}
				default: {
					break;
				}
			}

			// Any decided answer clears nextAction, so the main buttons work again.
			this.nextAction = -1;
		}

		// The chat view switches to mode 4 while the text log is open and back to mode 2
		// otherwise, but only while it is not itself open.
		if (!ChatLogView.getInstance().isOpen()) {
			if (this.textLogOpen) {
				ChatLogView.getInstance().setMode(4);
				this.textLog.update();
			} else {
				ChatLogView.getInstance().setMode(2);
			}
		}

		switch (this.gameState) {
			case 0: {
				if (this.updateFlag == 1) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_capacity_over"));
					this.exitCode = 0;
				}
				break;
			}
			case 2: {
				// Both timers advance by the gap since their last base, and the bases are reset at
				// once.
				this.choiceTimer += this.elapsedMs(this.choiceTimerBase);
				this.choiceTimerBase = FrameTimer.now();
				this.myTurnTimer += this.elapsedMs(this.myTurnTimeBase);
				this.myTurnTimeBase = FrameTimer.now();

				if (this.myTurnTimer > 1000) {
					this.speechBubble.hide();
				}

				int elapsed = this.choiceTimer;

				// the choice is sent automatically after 30 seconds
				if (elapsed >= 30000) {
					if (!this.choiceSent) {
						// At 30 s an unsent choice is sent automatically, with row 0 for a parent
						// who picked nothing.
						if (this.parentId == this.myCharaId && this.selectedRunaIndex == -1) {
							this.selectedRunaIndex = 0;
						}

						NativeConnection.sendguildHomeMiniGameChoiceRuna(this.choiceCount, this.selectedRunaIndex, this.choiceMask);
						this.choiceSent = true;
						this.choiceTimer = 0;
					}
				} else {
					// Notices fire after 20000 + timeLimitCount * 1000 ms: at 20 s the remaining
					// time reads 10 and the offset jumps to 5, then 5, 4, 3, 2 and 1 seconds are
					// shown at 25 to 29 s.
					int noticeCount = this.timeLimitCount;

					if (elapsed > noticeCount * 1000 + 20000) {
						int remaining = (30000 - (noticeCount * 1000 + 20000)) / 1000;
						String limitText = String.format(ISFramework.getString("minigame_timelimit"), remaining);
						ChatLogView.getInstance().setNoticeText(limitText);

						if (this.timeLimitCount == 0) {
							this.timeLimitCount += 5;
						} else {
							this.timeLimitCount += 1;
						}
					}
				}

				// A checked parent list reorders both lists once and rereads the round count.
				if (this.emergencyListChecked) {
					this.rebuildMemberList(3, 0);
					this.rebuildMemberList(3, 1);
					this.emergencyListChecked = false;
					this.roundNumber = NativeConnection.GetGuildHomeMiniGameGlanceCount();
				}
				break;
			}
			case 4: {
				// After a good judge the parent animates the runa locally, while everyone else
				// waits 2200 ms and then removes one runa from the parent's entry and from the
				// total.
				if (this.judgeGood) {
					if (this.parentId == this.myCharaId) {
						this.updateRunaMove();
					} else {
						this.resultTimer += this.elapsedMs(this.resultTimeBase);
						this.resultTimeBase = FrameTimer.now();

						if (this.resultTimer >= 2200) {
							if (this.memberMap.containsKey(this.parentId)) {
								int remainingRuna = ((ActionState) this.memberMap.get(this.parentId)).getRunaCount() - 1;
								((ActionState) this.memberMap.get(this.parentId)).setRunaCount(remainingRuna);
								this.totalRuna--;
								this.resultTimer = 0;

								// A parent with no runas left takes lastRank and the winner banner
								// follows; otherwise the next round begins.
								if (((ActionState) this.memberMap.get(this.parentId)).getRunaCount() == 0) {
									((ActionState) this.memberMap.get(this.parentId)).setRank(this.lastRank);
									this.rebuildMemberList(2, 0);
									this.rebuildMemberList(2, 1);
									this.changeState(8);
								} else {
									this.changeState(2);
								}
							} else {
								this.resultTimer = 0;
								this.changeState(2);
							}
						}
					}
				} else {
					// After a bad judge the round ends after 1500 ms with no runa change.
					this.resultTimer += this.elapsedMs(this.resultTimeBase);
					this.resultTimeBase = FrameTimer.now();

					if (this.resultTimer >= 1500) {
						this.resultTimer = 0;
						this.changeState(2);
					}
				}
				break;
			}
			case 6: {
				this.exitCode = 0;
				break;
			}
			case 8: {
				this.winnerTimer += this.elapsedMs(this.winnerTimeBase);
				this.winnerTimeBase = FrameTimer.now();

				if (this.winnerTimer >= 2000) {
					this.winnerTimer = 0;

					// After 2000 ms of the banner, the game continues unless checkSingleWinner
					// finds at most one active player, in which case the final result (state 5)
					// follows.
					if (!this.checkSingleWinner()) {
						this.changeState(2);
					} else {
						this.winnerDecided = true;
						this.winnerEntry = (ActionState) this.memberMap.get(this.parentId);
						this.changeState(5);
					}
				}
				break;
			}
			// The error state lasts one frame before the exit state.
			case 99: {
				this.changeState(6);
				break;
			}
			// Steps fire at 1000 ("2"), 2000 ("1") and 3000 (start text, plus the leader's request
			// for the parent list), and state 2 begins at 4000. Each step raises roomCount, so it
			// fires once.
			case 10: {
				this.countdownTimer += this.elapsedMs(this.countdownTimeBase);
				this.countdownTimeBase = FrameTimer.now();
				int elapsed = this.countdownTimer;

				if (elapsed >= 4000) {
					this.changeState(2);
				} else if (elapsed >= 3000 && elapsed >= this.roomCount * 1000) {
					this.speechBubble.show(new String[] { "", ISFramework.getString("minigame_gamestart"), "" });
					this.roomCount++;

					if (this.leaderId == this.myCharaId) {
						NativeConnection.RequestGuildHomeMiniGameParentList();
					}
				} else if (elapsed >= 2000 && elapsed >= this.roomCount * 1000) {
					this.speechBubble.show(new String[] { "", "1", "" });
					this.roomCount++;
				} else if (elapsed >= 1000 && elapsed >= this.roomCount * 1000) {
					this.speechBubble.show(new String[] { "", "2", "" });
					this.roomCount++;
				}
				break;
			}
			// After 3 s the finish assigns the last rank to one remaining member and shows the
			// winner banner.
			case 11: {
				this.finishTimer += this.elapsedMs(this.finishTimerBase);
				this.finishTimerBase = FrameTimer.now();

				if (this.finishTimer >= 3000) {
					// pick the player who takes the last rank
					findWinner: {
						// Without exactly two active players the last parent wins; if they are
						// gone or already ranked, the first other unranked member wins instead.
						if (!this.hasTwoActive()) {
							int lastParent = NativeConnection.GetGuildHomeMiniGameLastParent();

							if (!this.memberMap.containsKey(lastParent)
									|| ((ActionState) this.memberMap.get(lastParent)).getRank() != 0) {
								// The labelled break leaves winnerEntry unchanged when no unranked
								// member is found.
								Iterator iterator = this.memberMap.keySet().iterator();
								Integer charaId;

								do {
									if (!iterator.hasNext()) {
										break findWinner;
									}

									charaId = (Integer) iterator.next();
								} while (((ActionState) this.memberMap.get(charaId)).getRank() != 0
										|| charaId.intValue() == lastParent);

								this.winnerEntry = (ActionState) this.memberMap.get(charaId);
								((ActionState) this.memberMap.get(charaId)).setRunaCount(0);
							} else {
								this.winnerEntry = (ActionState) this.memberMap.get(lastParent);
								((ActionState) this.memberMap.get(lastParent)).setRunaCount(0);
							}
						} else if (!this.memberMap.containsKey(this.parentId)) {
							// With two active players an absent parent is replaced by the first
							// unranked member.
							Iterator iterator = this.memberMap.keySet().iterator();
							Integer charaId;

							do {
								if (!iterator.hasNext()) {
									break findWinner;
								}

								charaId = (Integer) iterator.next();
							} while (((ActionState) this.memberMap.get(charaId)).getRank() != 0);

							this.winnerEntry = (ActionState) this.memberMap.get(charaId);
							((ActionState) this.memberMap.get(charaId)).setRunaCount(0);
						} else {
							this.winnerEntry = (ActionState) this.memberMap.get(this.parentId);
						}
					}

					// The winner's rank is the highest held rank, plus one if the winner is
					// unranked; with ranks up to 3, an unranked winner gets 4.
					this.lastRank = this.maxRank();

					if (this.winnerEntry.getRank() == 0) {
						this.lastRank++;
					}

					// A room of one gives the local player rank 1.
					if (this.memberMap.size() == 1) {
						this.winnerEntry = (ActionState) this.memberMap.get(this.myCharaId);
						((ActionState) this.memberMap.get(this.myCharaId)).setRunaCount(0);
						this.lastRank = 1;
					}

					// The winner's runas are zeroed, the message closes, and the lists are ranked
					// before the banner.
					this.winnerEntry.setRunaCount(0);
					this.messageBox.close();
					this.rebuildMemberList(2, 0);
					this.rebuildMemberList(2, 1);
					this.changeState(8);
					this.finishTimer = 0;
				}
				break;
			}
			default: {
				break;
			}
		}

		if (this.leaderChangePending) {
			this.leaderTimer += this.elapsedMs(this.leaderTimeBase);
			this.leaderTimeBase = FrameTimer.now();

			// The transfer message closes by itself after 3 s unless another dialog has taken over
			// nextAction.
			if (this.leaderTimer > 3000 && this.nextAction == 0) {
				this.messageBox.close();
				this.leaderChangePending = false;
				this.leaderTimer = 0;
				this.nextAction = -1;
			}
		}

		return this.exitCode;
	}

	/**
	 * Applies the change flags, watches the native state and sends a heartbeat every second; if
	 * the local player has disappeared from the members, it logs the roster to chat and ends
	 * through state 99.
	 */
	public void updateConnection() {
		this.handleChangeFlags();
		int miniGameState = NativeConnection.getGuildHomeMiniGameState();
		this.nativeState = miniGameState;

		// Native state 1 counts toward a 60 s timeout, state 2 resets it, and 153 ends the screen
		// through state 6.
		if (miniGameState == 1) {
			this.connectTimer += this.elapsedMs(this.connectTimeBase);
			this.connectTimeBase = FrameTimer.now();

			if (this.connectTimer >= 60000) {
				this.connectTimer = 0;
				this.changeState(99);
			}
		} else if (miniGameState == 2) {
			this.connectTimer = 0;
			this.connectTimeBase = FrameTimer.now();
		} else if (miniGameState == 153) {
			this.connectTimer = 0;
			this.changeState(6);
		}

		// The heartbeat timer carries over between calls, so it fires roughly once per 1000 ms.
		this.surviveTimer += this.elapsedMs(this.surviveTimerBase);
		this.surviveTimerBase = FrameTimer.now();

		if (this.surviveTimer >= 1000) {
			NativeConnection.sendGuildHomeMiniGameSurvive();
			this.surviveTimer = 0;
		}

		// dumpMembers lists every member, the leader and the parent in the chat before exiting.
		if (!this.memberMap.containsKey(this.myCharaId)) {
			ChatLogView.getInstance().addMessage(7, 0, this.dumpMembers());
			this.exitCode = 0;
			this.changeState(99);
		}
	}

	/**
	 * Handles one frame of touches, only once room data has arrived. The dialog, member scroll and
	 * overview always get their touches, while the main buttons, the row picks and the runa
	 * toggles work only while no dialog is pending (nextAction -1).
	 */
	public void handleTouch() {
		if (this.updateFlag == -1) {
			if (this.messageBox.isOpen()) {
				this.messageBox.handleTouch();
			}

			// The member list scrolls even while a dialog is open.
			this.memberScroll.handleTouch(this.memberCount);

			if (this.glanceOpen) {
				this.handleGlanceButton();
				this.textLogOpen = false;
			}

			if (this.nextAction == -1) {
				// Only the parent can scroll the numbered list.
				if (this.myCharaId == this.parentId) {
					this.normalScroll.handleTouch(this.totalRuna);
				}

				// A tap selects a row only for the parent, before any choice is sent, with the
				// text log closed and the player still in the game.
				if (this.normalScroll.isTapped() && this.parentId == this.myCharaId && !this.winnerDecided && !this.textLogOpen && !this.choiceSent) {
					this.selectedRunaIndex = this.normalScroll.getSelectedIndex();
				}

				// The leader taps a member row to offer leadership; the row index is looked up in
				// memberMap's key order, which matches the drawn rows.
				if (this.gameState == 1 && this.memberScroll.isTapped() && this.isLeader && !this.textLogOpen) {
					this.scrollIndex = this.memberScroll.getSelectedIndex();
					Integer[] memberKeys = new Integer[0];

					if ((this.transferLeaderId = ((Integer[]) this.memberMap.keySet().toArray(memberKeys))[this.scrollIndex].intValue()) != this.myCharaId) {
						String confirmText = String.format(ISFramework.getString("minigame_check_transfer_leader"),
								((ActionState) this.memberMap.get(this.transferLeaderId)).getName());
						this.messageBox.showYesNo(confirmText, ISFramework.getString("yes"), ISFramework.getString("no"));
						this.nextAction = 0;
					} else {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_not_transfer"));
					}
				}

				if (this.textLogOpen) {
					this.textLog.handleTouch();
				}

				// touchEvents holds pairs of (part name, action), so the loop steps by 2.
				int eventCount = NativeUImanager.getTouchEventCount("/ui/guildhome_minigame.dat");

				for (int i = 0; i < eventCount; i += 2) {
					String[] events = NativeUImanager.touchEvents;
					String hit = events[i];
					int actionIndex = i + 1;

					if (events[actionIndex].equals("DOWN")) {
						// The right button starts the game (leader), toggles ready (others) in the
						// room, or submits the choice while choosing.
						if (hit.equals("right_button_hit0") && !this.winnerDecided && !this.restricted && !this.textLogOpen) {
							ISFramework.moveToPart(i);

							if (this.gameState == 1) {
								if (this.isLeader) {
									if (this.hasTwoParents()) {
										NativeConnection.NoticeGuildHomeMiniGameLeaderReady(0);
									} else {
										ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_not_gameready"));
									}
								} else {
									// The XOR assignment flips ready and sends the new value.
									NativeConnection.changeGuildHomeMiniGameReady(this.ready ^= true);
								}
							} else if (this.gameState == 2 && !this.choiceSent && ((ActionState) this.memberMap.get(this.myCharaId)).isJoined()) {
								// A parent must pick a row before submitting; others send their
								// left/right picks as choiceMask.
								if (this.parentId == this.myCharaId && this.selectedRunaIndex == -1) {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("minigame_notselect_runa"));
								} else {
									((ActionState) this.memberMap.get(this.myCharaId)).setChoice(this.choiceMask);
									NativeConnection.sendguildHomeMiniGameChoiceRuna(this.choiceCount, this.selectedRunaIndex, this.choiceMask);
									this.choiceSent = true;
								}
							}
						}

						// The overview button opens the overview, and nextAction 4 blocks the main
						// buttons while it is open.
						if (hit.equals("right_button2_hit0")) {
							this.glanceOpen = true;
							this.nextAction = 4;
						}

						// The leave button always asks for confirmation, answered as nextAction 1.
						if (hit.equals("left_button_hit0")) {
							this.messageBox.close();
							this.messageBox.showYesNo(ISFramework.getString("minigame_quitroom"), ISFramework.getString("yes"), ISFramework.getString("no"));
							this.nextAction = 1;
						}

						// Runa toggles work only while choosing, for a joined player who has not
						// sent, is still in the game and is not restricted.
						if (this.gameState == 2 && ((ActionState) this.memberMap.get(this.myCharaId)).isJoined() && !this.choiceSent && !this.winnerDecided && !this.restricted) {
							// The right runa is touchable while any life remains, the left only
							// with two, and each toggle adjusts choiceCount by one.
							if (hit.equals("right_runa") && this.lives > 0) {
								ISFramework.moveToPart(i);
								boolean picked = this.rightRunaPicked;
								this.rightRunaPicked = !picked;

								if (!picked) {
									this.choiceCount++;
								} else {
									this.choiceCount--;
								}
							}

							if (hit.equals("left_runa") && this.lives == 2) {
								ISFramework.moveToPart(i);
								boolean picked = this.leftRunaPicked;
								this.leftRunaPicked = !picked;

								if (!picked) {
									this.choiceCount++;
								} else {
									this.choiceCount--;
								}
							}

							// 1: left, 2: right, 3: both
							boolean right = this.rightRunaPicked;

							// The mask is recomputed from both flags after every touch.
							if (right && this.leftRunaPicked) {
								this.choiceMask = 3;
							} else if (right) {
								this.choiceMask = 2;
							} else if (this.leftRunaPicked) {
								this.choiceMask = 1;
							} else {
								this.choiceMask = 0;
							}
						}

						// The && binds tighter than ||: "textlog" always records the down point,
						// while "textlog_long" does so only when the log is open.
						if (hit.equals("textlog") || hit.equals("textlog_long") && this.textLogOpen) {
							int[] positions = NativeUImanager.touchPositions;
							this.lastTouchPoint = new TouchPoint(positions[i], positions[actionIndex]);
							this.textLogTouched = true;
						}
					}

					// On release the point is compared with the last recorded down point; a move
					// of 20 pixels or less counts as a tap.
					if (NativeUImanager.touchEvents[actionIndex].equals("UP")) {
						int[] positions = NativeUImanager.touchPositions;
						TouchPoint upPoint = new TouchPoint(positions[i], positions[actionIndex]);
						TouchPoint downPoint = this.lastTouchPoint;

						// a short tap toggles the text log
						if (!(new TouchPoint(downPoint.x - upPoint.x, downPoint.y - upPoint.y).length() > 20.0) && !this.glanceOpen) {
							// A tap on "textlog" opens the log unless the chat mode is 4 or -1; a
							// tap on either log part in those modes closes it.
							if (!hit.equals("textlog") && !hit.equals("textlog_long")
									|| ChatLogView.getInstance().getMode() != 4 && ChatLogView.getInstance().getMode() != -1) {
								if (hit.equals("textlog")) {
									this.textLogOpen = true;
								}
							} else {
								this.textLogOpen = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Starts at 1 and adds the runas of every joined member; three joined members holding two each
	 * give 7.
	 */
	public int countTotalRuna() {
		int total = 1;

		for (Integer charaId : (Set<Integer>) this.memberMap.keySet()) {
			ActionState member = (ActionState) this.memberMap.get(charaId);

			if (member.isJoined()) {
				total += member.getRunaCount();
			}
		}

		return total;
	}

	/**
	 * Leaves the game and frees the layouts. The quit call is made only when room data had arrived
	 * (updateFlag -1).
	 */
	public void release() {
		if (this.updateFlag == -1) {
			NativeConnection.DeleteGuildHomeMiniGameData();
			NativeConnection.quitguildHomeMiniGame(this.myCharaId);
		}

		// Every layout and parts file loaded by loadUiFiles is deleted here.
		NativeUImanager.deleteSsaFile("/ui/guildhome_minigame.dat");
		NativeUImanager.deleteSsaFile(parentScrollFiles[0]);
		NativeUImanager.deleteSsaFile(parentScrollFiles[1]);
		NativeUImanager.deleteSsaFile(glanceFiles[0]);
		NativeUImanager.deleteSsaFile(glanceFiles[1]);
		NativeUImanager.deleteSsaFile("/ui/glance_scroll_parts.dat");
		NativeUImanager.deleteSsaFile(partsFiles[0]);
		NativeUImanager.deleteSsaFile(partsFiles[1]);
		NativeUImanager.deleteSsaFile(partsFiles[2]);
		this.memberMap = null;
		this.leftMap = null;
		this.glanceMap = null;
		this.memberNameList = null;
		this.memberNameListFull = null;
		this.updateFlag = 0;
		ChatLogView.getInstance().clear();
		this.exitCode = 0;
		// gameState -1 and exitCode 0 mark the screen as closed.
		this.gameState = -1;
		this.textLog.release();
	}

	/**
	 * Draws the screen in layers, only once room data has arrived: the layout and buttons, state
	 * text, runas, counts and parent menu, the member list, the text log and chat, the overview,
	 * then the speech bubble and the dialog on top.
	 */
	public void draw() {
		if (this.updateFlag != -1) {
			return;
		}

		GlTextRenderer.setupOrtho2D();

		// The parent, while choosing, sees frame 2 of the main layout.
		if (this.gameState == 2 && this.myCharaId == this.parentId) {
			NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 2);
		} else {
			NativeUImanager.gotoFrame("/ui/guildhome_minigame.dat", 1);
		}

		NativeUImanager.drawSsaOne("/ui/guildhome_minigame.dat");
		GlTextRenderer.setColor(-1);

		// The right button label depends on the state: a submit label in game, the start label for
		// the leader in the room, and the join or leave-join label for others.
		if (this.gameState != 0 && this.gameState != 1) {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_definite"), "/ui/guildhome_minigame.dat", "right_button_center0");
		} else if (this.isLeader) {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_start"), "/ui/guildhome_minigame.dat", "right_button_center0");
		} else if (((ActionState) this.memberMap.get(this.myCharaId)).isJoined()) {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_not_join"), "/ui/guildhome_minigame.dat", "right_button_center0");
		} else {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_join"), "/ui/guildhome_minigame.dat", "right_button_center0");
		}

		// grey out the right button while it cannot be used
		if (this.nextAction != -1 || this.winnerDecided || this.choiceSent || this.restricted || this.gameState == 9 && !this.isLeader
				|| !((ActionState) this.memberMap.get(this.myCharaId)).isJoined() && this.isInGame()) {
			int[] hitPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_button_hit0");
			ColorPolygon cover = new ColorPolygon(hitPos[0], hitPos[1], hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
			cover.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
			cover.draw();
		}

		// The leave and overview buttons are greyed out while a dialog is pending.
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_leaving"), "/ui/guildhome_minigame.dat", "left_button_center0");

		if (this.nextAction != -1) {
			int[] hitPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "left_button_hit0");
			ColorPolygon cover = new ColorPolygon(hitPos[0], hitPos[1], hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
			cover.setColors(-1342177280, -1342177280, -1342177280, -1342177280);
			cover.draw();
		}

		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("minigame_participant_glance"), "/ui/guildhome_minigame.dat", "right_button2_center0");

		if (this.nextAction != -1) {
			int[] hitPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "right_button2_hit0");
			ColorPolygon cover = new ColorPolygon(hitPos[0], hitPos[1], hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
			cover.setColors(-1342177280, -1342177280, -1342177280, -1342177280);
			cover.draw();
		}

		// State text is drawn before the runas; in state 3 this call also advances the reveal.
		this.drawStateText();
		this.drawRuna();
		GlTextRenderer.setColor(-1);
		int[] menuPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "child_menu_center");
		GlTextRenderer.drawTextCentered(ISFramework.getString("minigame_menber"), menuPos[0], menuPos[1]);
		int[] countPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "child_menber_center");
		// The member count is shown against a fixed capacity of 10.
		GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("minigame_player_nums"), this.memberCount, 10),
				countPos[0], countPos[1]);

		// The round number is shown during play, but not while waiting for the start or counting
		// down.
		if (this.isInGame()) {
			if (this.gameState != 9 && this.gameState != 10) {
				int[] roundPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "round_center0");
				GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("minigame_nowround"), this.roundNumber), roundPos[0],
						roundPos[1]);
			}
		}

		// While choosing, the parent gets the numbered list, and others see the parent's name with
		// the id text removed.
		if (this.gameState == 2) {
			int[] parentMenuPos = NativeUImanager.getPartsPosition("/ui/guildhome_minigame.dat", "parent_menu_center");

			if (this.parentId == this.myCharaId) {
				GlTextRenderer.drawTextCentered(ISFramework.getString("minigame_parent_menu"), parentMenuPos[0], parentMenuPos[1]);
				this.drawParentRunaList();
			} else {
				GuildMember parentMember = GuildInfo.getInstance().getMemberList().findMember(this.parentId);

				if (parentMember != null) {
					GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("minigame_nowparent"), parentMember.getName())
							.replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(this.parentId)), ""),
							parentMenuPos[0], parentMenuPos[1]);
				}
			}
		}

		// The member list is drawn under the text log, the chat and the overview.
		this.drawMemberList();

		if (this.textLogOpen) {
			this.textLog.draw();
		}

		ChatLogView.getInstance().draw();

		// The overview uses the result layout and title in state 5 and the normal ones otherwise,
		// matching handleGlanceButton.
		if (this.glanceOpen) {
			int[] closePos;

			if (this.gameState == 5) {
				NativeUImanager.gotoFrame(glanceFiles[1], 1);
				NativeUImanager.drawSsaOne(glanceFiles[1]);
				int[] titlePos = NativeUImanager.getPartsPosition(glanceFiles[1], "participant_glance_center");
				closePos = NativeUImanager.getPartsPosition(glanceFiles[1], "glance_button_center");
				GlTextRenderer.drawTextCentered(ISFramework.getString("minigame_final_result"), titlePos[0], titlePos[1]);
			} else {
				NativeUImanager.gotoFrame(glanceFiles[0], 1);
				NativeUImanager.drawSsaOne(glanceFiles[0]);
				int[] titlePos = NativeUImanager.getPartsPosition(glanceFiles[0], "participant_glance_center");
				closePos = NativeUImanager.getPartsPosition(glanceFiles[0], "glance_button_center");
				GlTextRenderer.drawTextCentered(ISFramework.getString("minigame_member_glance"), titlePos[0], titlePos[1]);
			}

			GlTextRenderer.drawTextCentered(ISFramework.getString("close"), closePos[0], closePos[1]);
			this.drawGlanceList();
		}

		// The speech bubble and dialog are drawn last so they cover everything else.
		this.speechBubble.draw();
		this.messageBox.drawWithInput();
	}

	/**
	 * Builds one line listing each member's id, name and joined flag, followed by the leader and
	 * parent ids.
	 */
	public String dumpMembers() {
		String text = "";

		for (Integer charaId : (Set<Integer>) this.memberMap.keySet()) {
			String idText = "uuid:" + charaId.intValue();
			ActionState member = (ActionState) this.memberMap.get(charaId);
			String entryText = idText + " name:" + member.getName() + " flag:" + member.isJoined() + " ";
			text = text + entryText;
		}

		return text + "nowleader:" + this.leaderId + " nowParent:" + this.parentId;
	}

	/**
	 * Prepares the screen for first use; it must run before update, handleTouch or draw. The UI
	 * files are loaded before the widgets and anchors that read them, and the state, maps, flags
	 * and timer bases are reset. The local player's entry is placed in both maps, and the game
	 * data held by NativeConnection is deleted at the end.
	 */
	public void init() {
		this.loadUiFiles();
		this.createWidgets();
		this.loadPartsPositions();
		// State 0 means no room data yet: draw and handleTouch wait for updateFlag -1.
		this.gameState = 0;
		this.nextAction = -1;
		this.memberMap = new LinkedHashMap<>();
		this.glanceMap = new LinkedHashMap<>();
		this.leftMap = new LinkedHashMap<>();
		this.memberNameList = new LinkedList<>();
		this.memberNameListFull = new LinkedList<>();
		this.parentQueue = new LinkedList<>();
		this.memberNames = new String[0];
		this.memberNamesShown = new String[0];
		this.lastLeftName = "";
		this.rightRunaPicked = false;
		this.leftRunaPicked = false;
		this.ready = false;
		this.restricted = false;
		this.winnerDecided = false;
		this.leaderChangePending = false;
		this.textLogTouched = false;
		this.textLogOpen = false;
		this.glanceOpen = false;
		this.emergencyPending = false;
		this.emergencyListChecked = false;
		this.updateFlag = 0;
		this.totalRuna = 0;
		this.childRuna = 0;
		this.lives = 2;
		this.judgeTimerTotal = 0;
		this.surviveTimer = 0;
		this.playCount = 0;
		this.introTick = 0;
		this.introCounter = 0;
		this.timeLimitCount = 0;
		this.roundNumber = 1;
		this.glanceCount = 0;
		this.myTurnTimer = 0;
		this.leaderTimer = 0;
		this.finishTimer = 0;
		this.nextParentId = 0;
		this.leaderId = 0;
		this.previousLeaderId = 0;
		this.lastRank = 0;
		// The overview starts at eight rows; state 5 switches to nine.
		this.visibleRows = 8;
		this.lastTouchPoint = new TouchPoint();
		this.judgeTimeBase = FrameTimer.now();
		this.surviveTimerBase = FrameTimer.now();
		this.choiceTimerBase = FrameTimer.now();
		this.resultTimeBase = FrameTimer.now();
		this.connectTimeBase = FrameTimer.now();
		this.countdownTimeBase = FrameTimer.now();
		this.winnerTimeBase = FrameTimer.now();
		this.myTurnTimeBase = FrameTimer.now();
		this.leaderTimeBase = FrameTimer.now();
		this.finishTimerBase = FrameTimer.now();
		this.myCharaId = PlayerActor.getInstance2().getCharaId();
		this.messageBox = new PopupDialog();
		this.messageBox.init();
		this.messageBox.close();
		this.speechBubble = new DialogWidget();
		this.speechBubble.init();
		// The local player's entry is shared by both maps and put back by the participant refresh
		// whenever it goes missing.
		this.selfEntry = new ActionState();
		this.selfEntry.init(this.myCharaId, PlayerActor.getInstance2().getName());
		this.selfEntry.setLevel(PlayerActor.getInstance2().level);
		this.memberMap.put(this.myCharaId, this.selfEntry);
		this.glanceMap.put(this.myCharaId, this.selfEntry);
		// The shown name drops the id text, as in rebuildMemberList.
		String ownName = PlayerActor.getInstance2().getName().replace(String.format(ISFramework.getString("chara_id_format_add_space"), CharaNameCache.getInstance().getCharaName(this.myCharaId)), "");
		this.memberNameList.add(ownName);
		this.memberCount = this.memberMap.size();
		this.memberNamesShown = this.memberNames = (String[]) this.memberNameList.toArray(this.memberNames);
		this.fontHeight = GlTextRenderer.getFontHeight();
		this.textLog = new IslandOldLogPanel();
		this.textLog.init();
		NativeConnection.DeleteGuildHomeMiniGameData();
		this.visibleCount = this.memberCount;
	}

	/**
	 * Input is handled by handleTouch alone.
	 */
	public void handleInput() {
		handleTouch();
	}
}
