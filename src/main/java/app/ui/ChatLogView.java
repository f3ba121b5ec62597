/*
 * Keeps one shared chat log: incoming lines are word-wrapped, queued, released into a display log
 * capped at 200 lines, and drawn into a native UI layout together with the target's level, name,
 * HP scale, status icons and a hate bar. Each update() goes through updateStatusIcons, which
 * releases queued lines, expires timed lines and runs the updateState state machine; draw() then
 * renders buttons, text rows and bars at the origins held in linePositions. Touch handlers drag
 * the log open in 14-pixel rows, scroll it back and switch chat modes. setState, setFrame and
 * setLineCount share the state, mode, lineCount and windowPosition fields. loadLayouts must run
 * before any drawing or touch handling, since it creates the layouts, the bar polygons and the row
 * positions.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.AssetHolder;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.input.TextInput;
import app.input.TouchInput;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.island2.IslandPanel;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.GuildInfo;
import app.skill.IdRegistry;
import app.ui2.ChatSender;
import app.ui2.MainMenu;
import app.ui2.VirtualKeypad;
import app.renbetra.ScriptManager;
import app.renbetra.SceneController;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ChatLogView {
	/**
	 * Text size for every log row, taken from the height of the log1_str part in loadLayouts;
	 * appendMessage and addCenteredText set it before measuring so wrapping uses the same metrics
	 * as draw.
	 */
	private static int fontSize;
	/**
	 * One bit per filterable chat kind, tested by isFilterOn; isFiltered maps each message type to
	 * its bit, so a set bit hides that type from the log.
	 */
	private static int filterMask;
	/**
	 * The first file is the parts sheet each layout is loaded with; the rest are added as extra
	 * bitmaps to each layout in loadLayouts.
	 */
	private static final String[] partFiles = { "/ui/parts03.dat", "/ui/parts_icon01.dat" };
	/**
	 * Rows used by updateState case 9: 2 when GameConfig.layoutMode is 1, otherwise 3.
	 */
	public static final int shortLogSize = GameConfig.layoutMode == 1 ? 2 : 3;
	private static boolean initDone = false;
	static ChatLogView instance = new ChatLogView();
	/**
	 * Static, so it applies to the single instance; it stays false until setChatEnabled runs while
	 * the chatEnabledOption setting is 1. While false, handleTouch only checks the enemy_hit part
	 * and handleDrag does nothing.
	 */
	private static boolean chatEnabled = false;
	/**
	 * Raw part rectangles read in loadLayouts, four ints each as returned by getPartsPosition;
	 * logWidth and fontSize come from the corners of the first row.
	 */
	private int[][] logLinePositions;
	/**
	 * Layout request consumed by updateState. -1 means nothing is pending, 6 means the log was
	 * grabbed for dragging and 7 that it is scrolling back down; setState limits which values may
	 * replace these.
	 */
	private int state;
	/**
	 * Set by isChatModeHit when the mode toggle is pressed and cleared at the end of every
	 * handleChatModeSelect, so a toggle release only counts if a press was seen since the previous
	 * handleChatModeSelect call.
	 */
	private boolean chatModePending;
	private boolean inputActive;
	/**
	 * Frame number currently shown in the main layout. 1, 4 and 5 count as active (target info
	 * shown), and 13 is stored after setFrame shows frame 0, which draw treats as hidden.
	 */
	private int mode;
	/**
	 * Number of rows draw may fill, counted from row 0; the newest log entry goes into the last of
	 * them.
	 */
	private int visibleLines;
	/**
	 * Chat kind whose label draw shows on row 19; also used directly as an index into
	 * ChatLogEntry.colors.
	 */
	private int chatType;
	/**
	 * Latest type 14 message, kept whole and wrapped at draw time from row 0 downward; the rows it
	 * takes push the normal log rows out.
	 */
	private ChatLogEntry currentMessage;
	/**
	 * Line drawn centred on the row after the current message; null hides it.
	 */
	private ChatLogEntry hintLine;
	/**
	 * Line drawn centred after the hint; null or empty text hides it.
	 */
	private ChatLogEntry noticeLine;
	private String levelText;
	private String nameText;
	private int nameColor;
	/**
	 * The e_hate_hit rectangle; the gap between its first and third values is the full hate bar
	 * width in animateHateBar.
	 */
	private int[] hateRect;
	private ColorPolygon hateBar;
	private ColorPolygon hateBarSub;
	private ColorPolygon hateBarBack;
	/**
	 * Pixel width of a log row. It is the wrap width for messages and is also used to centre hint,
	 * notice and title text.
	 */
	private int logWidth;
	private int hateBarHeight;
	private int hateBarHalfHeight;
	/**
	 * Key of the main layout. It is null until loadLayouts, and every native call on the log
	 * passes it.
	 */
	String layoutName = null;
	/**
	 * Index 0 holds the mode selection buttons and their hit parts; index 1 is a single button
	 * that draw moves and draws once per chat mode.
	 */
	String[] buttonLayouts = { "/ui/chat_selectbutton.dat", "/ui/chatmode_button.dat" };
	/**
	 * Factor applied to the HP ratio when scaling e_hp_ber, so a full value of 255 gives a scale
	 * of 1.32.
	 */
	private float scale = 1.32F;
	private int hateBarPadding = 4;
	/**
	 * Release interval of the pending queue in milliseconds; updateQueue uses the same 100 as a
	 * literal.
	 */
	private final double tickInterval = 100.D;
	double elapsed = 0.0D;

	/**
	 * Layout origin x, y. At rest y is 320 minus lineCount times 14; while dragged it moves
	 * between 55 and that value.
	 */
	private int[] windowPosition = new int[] { 130, 320 };
	/**
	 * Distance from the layout top to the finger when a drag starts, so the log does not jump to
	 * the finger.
	 */
	private int dragOffset = 0;
	/**
	 * Rows shown at rest plus one, as set by setLineCount.
	 */
	private int lineCount = 0;
	private int defaultLineCount = 0;
	/**
	 * Layout y at which the last row was revealed or hidden; handleDrag and scrollLogDown shift
	 * rows each time the top passes it by a row.
	 */
	private int scrollY = 0;
	/**
	 * Rows revealed by the current drag; copied into visibleLines each time it changes.
	 */
	private int scrollLine = 0;
	private boolean suspended = false;
	/**
	 * Animation phase of the mode buttons: 0 closed, 1 opening, 2 closing, 3 open. draw steps
	 * modeIndex between 0 and 3 toward the phase.
	 */
	public int inputMode = 0;
	public int modeIndex = 0;

	/**
	 * Blink state for getFadeColor: a level and the signed step added to it on each call.
	 */
	int[] waveState = new int[] { 128, 10 };

	/**
	 * Id of the mob the hate bar follows, -1 when none; animateHateBar adopts the next mob it is
	 * given while this is -1.
	 */
	int targetId = -1;
	/**
	 * Displayed hate value from 0 to 255, eased toward the mob's getSpeedF value; the bar width is
	 * proportional to it.
	 */
	int hateFade = 0;
	/**
	 * Old layout only: the value seen when the bar stopped moving; any change in it ends the hold.
	 */
	int lastValue = 0;
	boolean pendingHit = false;
	/**
	 * holdTime counts the ms the value has stayed the same; once it passes holdDuration the bar
	 * drops by 1 or 2 every holdInterval ms, timed with holdCounter.
	 */
	int holdTime = 0;
	int holdCounter = 0;
	int holdDuration = 3000;
	int holdInterval = 400;
	/**
	 * Easing divisors: the old layout moves by diff / (fps * fadeRate) per call, the new layout by
	 * distance / fps * fadeStep.
	 */
	int fadeRate = 4;
	int fadeStep = 8;
	/**
	 * Displayed log, oldest first, capped at 200 by updateQueue. Each list is wrapped by
	 * Collections.synchronizedList, and the loops over them hold the list's monitor.
	 */
	private final List logEntries = Collections.synchronizedList(new ArrayList());
	/**
	 * Lines waiting for their timeLeft to run out before moving into the log, kept in arrival
	 * order.
	 */
	private final List pendingEntries = Collections.synchronizedList(new ArrayList());
	/**
	 * Entries held back until their own timer ends, then sent again through appendMessage.
	 */
	private final List timedEntries = Collections.synchronizedList(new ArrayList());
	/**
	 * Copy of the type 18 lines, capped at 200 apart from the main log.
	 */
	private final List groupEntries = Collections.synchronizedList(new ArrayList());
	/**
	 * Type 4 and 5 lines pushed out of the log, plus lines added with the 65536 flag; they sit
	 * outside the 200-line log and are merged back in by collectEntries.
	 */
	private final List pinnedEntries = Collections.synchronizedList(new ArrayList());
	/**
	 * Drawing origins: rows 0 to 18 are log rows, 19 the chat mode label, 20 the level text and 21
	 * the name text. Drags shift only rows 0 to 18; rows 19 to 21 are reread from the layout.
	 */
	private int[][] linePositions = new int[22][2];
	private BuffDisplay statusIcons = new BuffDisplay();
	/**
	 * Offset and position of the mode button bar; loadLayouts and setLineCount keep modeBarPos 20
	 * pixels above the log top.
	 */
	private int[] modeBarOffset = new int[4];
	private int[] modeBarPos = new int[4];
	/**
	 * When false, refreshFrame never picks frame 5 and draw shows no character id text.
	 */
	private boolean followEnabled = true;

	/**
	 * Private, so instance is the only object; the fields that need the native layouts stay unset
	 * until loadLayouts.
	 */
	private ChatLogView() {
	}

	/**
	 * Touch handling used while chat is disabled: only a press on enemy_hit is acted on, under the
	 * same rules as in handleTouch. postType is not read.
	 */
	private void handleEnemyHit(int postType) {
		int draggedParts = NativeUImanager.updateTouchParts(layoutName);

		// updateTouchParts returns a count of names, and touchNames holds name and action pairs,
		// so the loop steps by 2.
		for (int i = 0; i < draggedParts; i += 2) {
			String partsName = NativeUImanager.touchNames[i];

			if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
				if (partsName.equals("enemy_hit") && GameConfig.enemyHitEnabled == 1) {
					EffectTarget effectTarget = EffectTarget.getInstance3();
					if (this.isActiveMode()) {

						// Only a player target (mode 2) can be contacted; other targets are
						// skipped.
						if (effectTarget.getMode() != 2) {
							continue;
						}

						FieldCharacter player = VicinageManager.getInstance().getPlayer(effectTarget.getTargetId());

						ISFramework.moveToPart(i);
						// Summoned units cannot be contacted. Native chat gets the character id
						// directly; otherwise the island screen is flagged with it and its panel
						// set to state 3.
						if (player != null && !player.isSummonUnit()) {
							if (NativeConnection.isUseNativeChat()) {
								ChatSender.sendTarget(player.getCharId());
							} else {
								IslandMainScreen.setSessionFlag(player.getCharId());
								IslandPanel.setPanelState(3);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs once per 100 ms of summed frame time, and leftover time carries over, so a 250 ms frame
	 * fires once and keeps 150. Each run subtracts 100 from every pending timeLeft. Because the
	 * constructor adds 1000, a line sent with timeLeft 0 is released on the tenth run.
	 */
	private void updateQueue() {
		this.elapsed += FrameTimer.getFrameDelta();
		if (100.D > this.elapsed) {
			return;
		}

		this.elapsed -= 100.D;
		int pendingSize = 0;
		int timeAdjustment = 100;

		synchronized (this.pendingEntries) {
			pendingSize = this.pendingEntries.size();
			if (pendingSize == 0) {
				return;
			}

			for (int i = 0; i < pendingSize; i++) {
				ChatLogEntry chatLogEntry = (ChatLogEntry) this.pendingEntries.get(i);
				chatLogEntry.timeLeft -= timeAdjustment;
			}
		}

		// at most one tenth of the queue (rounded up) moves to the log per tick
		int maxIterations = (pendingSize + 9) / 10;
		// With 25 pending lines maxIterations is 3, so a burst drains over several runs instead of
		// at once.
		int iterationCount = 0;

		for (iterationCount = 0; iterationCount < maxIterations; iterationCount++) {
			synchronized (this.pendingEntries) {
				if (this.pendingEntries.size() != 0) {
					ChatLogEntry chatLogEntry = (ChatLogEntry) this.pendingEntries.get(0);
					// Release stops at the first head still waiting, so a later line never
					// overtakes an earlier one.
					if (chatLogEntry.timeLeft > 0) {
						return;
					}
				} else {
					return;
				}
			}

			synchronized (this.logEntries) {
				// When the log holds 200 lines the oldest leaves it; addToPinned keeps it only if
				// its type is 4 or 5.
				if (this.logEntries.size() >= 200) {
					this.addToPinned((ChatLogEntry) this.logEntries.get(0));
					this.logEntries.remove(0);
				}
			}

			synchronized (this.groupEntries) {
				if (this.groupEntries.size() >= 200) {
					this.groupEntries.remove(0);
				}
			}

			// A filtered head is not copied to the log but is still removed below, so filtering
			// drops the line for good.
			if (!this.isFiltered(0)) {
				ChatLogEntry message = null;
				synchronized (this.pendingEntries) {
					if (this.pendingEntries.size() > 0) {
						message = (ChatLogEntry) this.pendingEntries.get(0);
					}
				}

				if (message != null) {
					this.logEntries.add(message);
					// Type 18 lines go into both the log and groupEntries.
					if (ChatLogEntry.gettype(message) == 18) {
						this.groupEntries.add(message);
					}
				}
			}

			synchronized (this.pendingEntries) {
				if (this.pendingEntries.size() > 0) {
					this.pendingEntries.remove(0);
				}
			}
		}

	}

	/**
	 * Type 14 skips the queue and shows at once. Otherwise bit 65536 marks a line for
	 * pinnedEntries: the bit is cleared (type & -65537) and the stored type replaced, since the
	 * constructor reduced the flagged value modulo 23. Every other line waits in pendingEntries.
	 */
	private void addEntry(int type, int idn, String str, String name, int timeLeft) {
		ChatLogEntry newChatEntry = new ChatLogEntry(type, idn, str, name, timeLeft);
		if (type == 14) {
			this.logEntries.add(newChatEntry);
		} else {
			int actualType;
			if ((65536 & type) != 0) {
				actualType = type & -65537;
				ChatLogEntry.settype(newChatEntry, actualType);
				this.pinnedEntries.add(newChatEntry);
			} else {
				this.pendingEntries.add(newChatEntry);
			}
		}

	}

	/**
	 * Only types 4 and 5 are kept. When 200 pinned lines of the same type exist, the earliest of
	 * that type is removed before the new one is added, so each of the two types keeps at most
	 * 200.
	 */
	private void addToPinned(ChatLogEntry ce) {
		int type = ChatLogEntry.gettype(ce);
		if (type == 5 || type == 4) {
			synchronized (this.pinnedEntries) {
				int count = 0;
				ChatLogEntry oldest = null;

				for (ChatLogEntry ple : (List<ChatLogEntry>) this.pinnedEntries) {
					if (ChatLogEntry.gettype(ple) == type) {
						if (oldest == null) {
							oldest = ple;
						}

						++count;
					}
				}

				if (count >= 200) {
					this.pinnedEntries.remove(oldest);
				}

				this.pinnedEntries.add(ce);
			}
		}

	}

	/**
	 * Called at the start of every draw: while an active frame is up, a name is set and character
	 * names are on, it picks frame 5 for a followed non-summon player target and frame 4
	 * otherwise, and sends it to the layout.
	 */
	private void refreshFrame() {

		if (isActiveMode() && nameText.length() > 0 && GameConfig.charaNameEnabled == 1) {
			FieldCharacter p = VicinageManager.getInstance().getPlayer(EffectTarget.getInstance3().getTargetId());

			if ((EffectTarget.getInstance3().getMode() == 2 && EffectTarget.getInstance3().isActive()) && p != null && !p.isSummonUnit() && followEnabled) {

				mode = 5;
			} else {
				mode = 4;
			}
			NativeUImanager.gotoFrame(layoutName, mode);
		}

	}

	public static ChatLogView getInstance() {
		return instance;
	}

	private boolean isActiveMode() {
		return (mode == 1 || mode == 4 || mode == 5);

	}

	/**
	 * Finds which log line's sender name was tapped. Rows are assigned as draw does, newest entry
	 * on the lowest row, after leaving the rows the current message fills; a hit is a touch from
	 * the row origin up to the name's width across and one font height down.
	 */
	private void hitLogLine(int postType) {
		int maxBrowseLines = this.visibleLines;
		int lineCount = 0;
		if (this.currentMessage != null && this.currentMessage.gettext().length() > 0) {
			int lineWidth = 0;
			int lastWidth = 0;

			int i;
			// Counts line breaks in the current message with the same rule as draw: a break
			// whenever the text since the last break grows wider than logWidth, at most 18.
			for (i = 0; i < this.currentMessage.gettext().length() && lineWidth < 18; ++i) {
				String checkWidth = this.currentMessage.gettext();

				int width = (int) GlTextRenderer.measureTextWidth(checkWidth.substring(lastWidth, i + 1));
				if (this.logWidth < width) {
					lastWidth = i;
					++lineWidth;
				}
			}

			lineCount = lineWidth + 1;
		}

		synchronized (this.logEntries) {
			// Type 14 lines take no row, because draw shows them through currentMessage instead.
			for (int i = this.logEntries.size() - 1; i >= 0 && maxBrowseLines > lineCount; --i) {
				ChatLogEntry curElement = (ChatLogEntry) this.logEntries.get(i);
				if (curElement.getType() != 14) {
					--maxBrowseLines;
					int tempx = NativeUImanager.touchPositions[postType] - this.linePositions[maxBrowseLines][0];
					int tempy = NativeUImanager.touchPositions[postType + 1] - this.linePositions[maxBrowseLines][1];
					if (curElement.getDisplayName() != null
							&& (tempx <= GlTextRenderer.measureTextWidth(curElement.getDisplayName()) && tempx >= 0)
							&& (tempy <= GlTextRenderer.getFontSize() && tempy >= 0)) {
						if (NativeConnection.isUseNativeChat()) {
							ChatSender.sendTarget(curElement.getId());
						} else {
							IslandMainScreen.setSessionFlag(curElement.getId());
							IslandPanel.setPanelState(3);
						}
						// Only the newest matching row acts.
						break;
					}
				}
			}

		}
	}

	/**
	 * Greedy word wrap into lines no wider than wrapWidth. first is joined to the first word and
	 * every later line begins with wrap; a word wider than a line is cut by characters. On any
	 * exception the result is just first.
	 */
	public static String[] wrapWords(String first, String text, String wrap, int wrapWidth) {
		Vector wordChunks = new Vector();
		wordChunks.clear();
		Vector adjustedLines = new Vector();
		adjustedLines.clear();
		// Runs of spaces split into empty words, which are rebuilt as whitespace chunks. For first
		// "Bob :" and text "hi  there" the chunks become "Bob :hi ", " " and "there".
		String[] allWords = text.split(" ");
		// split drops trailing empty strings, so text made only of spaces gives no words and no
		// lines. An empty text gives one empty word, which with an empty first also yields no
		// lines.
		if (allWords.length == 0) {
			return new String[0];
		} else {
			allWords[0] = first + allWords[0];
			String whiteSpace = "";

			try {
				int chunkCount;
				for (chunkCount = 0; chunkCount < allWords.length; ++chunkCount) {
					if (allWords[chunkCount].length() == 0) {
						whiteSpace = whiteSpace + " ";
					} else {
						if (whiteSpace.length() > 0) {
							wordChunks.add(whiteSpace);
							whiteSpace = "";
						}

						if (chunkCount != allWords.length - 1) {
							wordChunks.add(allWords[chunkCount] + " ");
						} else {
							wordChunks.add(allWords[chunkCount]);
						}
					}
				}

				String checkWidth = "";

				for (int loop = 0; loop < wordChunks.size(); ++loop) {
					whiteSpace = (String) wordChunks.get(loop);
					int wordWidth = 0;
					String paddedWord;

					// A chunk wider than a line flushes the current line and is then cut: the part
					// that fits becomes a line and the rest, prefixed with wrap, is measured
					// again.
					while ((int) GlTextRenderer.measureTextWidth(whiteSpace) > wrapWidth) {
						if (checkWidth.length() > 0) {
							adjustedLines.add(checkWidth);
							whiteSpace = wrap + whiteSpace;
							checkWidth = "";
						}

						++wordWidth;
						for (int i = 0; i < whiteSpace.length(); ++i) {
							paddedWord = whiteSpace.substring(0, i + 1);
							if ((int) GlTextRenderer.measureTextWidth(paddedWord) > wrapWidth) {
								adjustedLines.add(whiteSpace.substring(0, i));
								paddedWord = wrap + whiteSpace.substring(i, whiteSpace.length());
								whiteSpace = paddedWord;
								break;
							}
						}

						// Caps the cutting at 20 rounds; a remainder still too wide is added as it
						// is.
						if (wordWidth >= 20) {
							break;
						}
					}

					// Adds the chunk to the current line; if that overflows, the line without it
					// is emitted and the chunk starts the next line after wrap.
					paddedWord = checkWidth;
					checkWidth = checkWidth + whiteSpace;
					if ((int) GlTextRenderer.measureTextWidth(checkWidth) > wrapWidth) {
						adjustedLines.add(paddedWord);
						checkWidth = wrap + whiteSpace;
					}
				}

				// The last partly filled line is kept; it is empty only when no chunk was added.
				if (checkWidth.length() > 0) {
					adjustedLines.add(checkWidth);
				}
			} catch (Exception e) {
				NativeConnection.logError("InsertLineErr: " + first + text);
				adjustedLines.clear();
				adjustedLines.add(first);
			}

			String[] result = new String[adjustedLines.size()];

			for (int i = 0; i < adjustedLines.size(); ++i) {
				result[i] = (String) adjustedLines.get(i);
			}

			return result;
		}
	}

	/**
	 * Wraps by character widths with no regard to words: a character that would push the sum past
	 * lineWidth starts a new line. With widths 5, 5, 5 and lineWidth 12 the result is the first
	 * two characters, then the third. On an exception the whole msg comes back as one line;
	 * otherData is not read.
	 */
	public static String[] wrapChars(String msg, String otherData, int lineWidth) {
		String[] lines = new String[] { msg };

		try {
			float[] charWidths = GlTextRenderer.measureCharWidths(msg);
			List resultLines = new ArrayList();
			resultLines.clear();
			int lastBreakPos = 0;
			float lineWidthSum = 0.0F;

			int loop;
			for (loop = 0; loop < charWidths.length; ++loop) {
				if (charWidths[loop] + lineWidthSum > lineWidth) {
					// The first character never forms a line alone, so a single character wider
					// than lineWidth still leads its line.
					if (loop - 1 >= 0) {
						resultLines.add(msg.substring(lastBreakPos, loop));
						lastBreakPos = loop;
					}

					lineWidthSum = 0.0F;
				}

				lineWidthSum += charWidths[loop];
			}

			resultLines.add(msg.substring(lastBreakPos, msg.length()));
			loop = resultLines.size();
			lines = new String[loop];

			for (int i = 0; i < loop; ++i) {
				lines[i] = (String) resultLines.get(i);
			}
		} catch (Exception e) {
			NativeConnection.logError("ErrEditTFW: " + msg + "," + e);
		}

		return lines;
	}

	/**
	 * For filterMask 5 (bits 0 and 2) types 1 and 3 are filtered, following the mapping in
	 * isFiltered.
	 */
	private boolean isFilterOn(int filterNum) {
		return (filterMask & 1 << filterNum) != 0;
	}

	/**
	 * State machine. While no script runs, the script manager's busy flag drives it: busy on a
	 * private field asks for state 1, busy elsewhere state 2 unless the scene is in result mode,
	 * and no longer busy returns states 1 and 2 to 0. The switch then applies row count, frame and
	 * button phase for the state.
	 */
	private void updateState() {
		if (!ScriptManager.getInstance().isScriptRunning()) {
			if (ScriptManager.getInstance().isBusy()) {
				if (MapManager.getInstance().isPrivateField()) {
					this.state = 1;
				} else if (!SceneController.getInstance().isResultMode()) {
					this.state = 2;
				}
			} else if (!ScriptManager.getInstance().isBusy() && (this.state == 1 || this.state == 2)) {
				this.state = 0;
			}
		}

		// States that end by setting -1 apply once; 1, 2 and 12 keep their value and are applied
		// again on every call until something else is set.
		switch (this.state) {
		case 0:
			// Restores the resting layout and then goes idle; loadLayouts sets state 0, so this
			// also runs after loading.
			this.visibleLines = this.lineCount;
			this.setLineCount(this.defaultLineCount);
			getInstance().setFrame(4);
			this.state = -1;
			break;
		case 1:
			if (2 < this.defaultLineCount) {
				this.setLineCount(2);
			} else {
				this.setLineCount(this.defaultLineCount);
			}

			this.setInputMode(0);
			this.setFrame(4);
			break;
		case 2:
			this.setLineCount(4);
			if (ScriptManager.getInstance().getPendingCount() == 0) {
				this.setFrame(9);
			} else {
				this.setFrame(12);
			}
			break;
		case 3:
			this.setLineCount(4);
			this.setFrame(12);
			this.setInputMode(0);
			this.state = -1;
			break;
		case 4:
			this.setFrame(13);
			this.setInputMode(0);
			this.state = -1;
			break;
		case 5:
			// While text input is open the default rows come back; otherwise the log opens to 18
			// rows.
			if (TextInput.isOpen()) {
				this.resetLogLines();
			} else {
				getInstance().setLineCount(18);
				getInstance().setFrame(4);
			}

			this.setInputMode(0);
			this.state = -1;
			break;
		case 6:
		default:
			break;
		case 7:
			// scrollLogDown moves the log 56 pixels per call and sets state 0 once it is back at
			// rest.
			this.scrollLogDown();
			break;
		case 8:
			if (3 < this.defaultLineCount) {
				this.setLineCount(3);
			} else {
				this.setLineCount(this.defaultLineCount);
			}

			this.setInputMode(0);
			this.setFrame(4);
			this.state = -1;
			break;
		case 9:
			this.setLineCount(shortLogSize);
			if (GameConfig.layoutMode == 0) {
				this.setFrame(11);
			} else {
				this.setFrame(14);
			}

			this.setInputMode(0);
			this.state = -1;
			break;
		case 10:
			this.setLineCount(2);
			this.setFrame(14);
			this.setInputMode(0);
			this.state = -1;
			break;
		case 11:
			this.setLineCount(2);
			this.setFrame(14);
			this.setInputMode(0);
			this.state = -1;
			break;
		case 12:
			this.setLineCount(3);
			this.setFrame(11);
		}

	}

	/**
	 * Builds the "name :" prefix, wraps val with it and adds each line as its own entry sharing
	 * type, id, sender and timeLeft. A type 14 message is also kept whole as currentMessage.
	 */
	public void appendMessage(int type, int id, String val, String text, int timeLeft) {
		String namePrefix = "";
		if (text != null && text.length() > 0) {
			namePrefix = text + " :";
		}

		// The font size is set before wrapping so widths measure as they will be drawn; it stays
		// 0, and is not set, until loadLayouts runs.
		if (fontSize > 0) {
			GlTextRenderer.setFontSize(fontSize);
		}

		if (type == 14) {
			this.currentMessage = new ChatLogEntry(type, id, namePrefix + val, text, timeLeft);
		}

		String[] lines = wrapWords(namePrefix, val, " ", this.logWidth);

		for (int i = 0; i < lines.length; ++i) {
			this.addEntry(type, id, lines[i], text, timeLeft);
		}

	}

	/**
	 * Created once as a type 1 entry with sender "\t" and reused afterwards; only its text
	 * changes.
	 */
	public void setHintText(String hint) {
		if (this.hintLine == null) {
			this.hintLine = new ChatLogEntry(1, 0, hint, "\t", 0);
		} else {
			this.hintLine.settext(hint);
		}

	}

	/**
	 * Ends a drag: state 6 becomes 7 so updateState scrolls the log back.
	 */
	public void resetChatHit() {
		if (this.state == 6) {
			this.state = 7;
		}

	}

	/**
	 * Reached through update(): releases queued lines, ages timed lines and runs the state
	 * machine, then builds status icon ids for the own mob, or for a mob target in mode 1. Each
	 * flag adds one id in a fixed order, and a positive getTimerK adds 12.
	 */
	public void updateStatusIcons() {
		this.updateQueue();
		this.updateTimedEntries();
		this.updateState();
		// The equip slot value is the key for the player's own mob here, as in updateHateBar and
		// draw.
		int equipSlot = PlayerActor.getInstance2().getEquipSlot();
		BattleCharacter mob = MobCache.getInstance().lookupMob(equipSlot);
		Vector icons = new Vector();
		EffectTarget target = EffectTarget.getInstance3();
		if (target.getMode() == 1 || mob != null) {
			if (mob == null) {
				mob = MobCache.getInstance().lookupMob(target.getTargetId());
			}

			if (mob != null) {
				if (mob.hasFlagG()) {
					icons.add(Integer.valueOf(1));
				}

				if (mob.hasFlagX()) {
					icons.add(Integer.valueOf(3));
				}

				if (mob.hasFlagH()) {
					icons.add(Integer.valueOf(5));
				}

				if (mob.hasFlagF()) {
					icons.add(Integer.valueOf(2));
				}

				if (mob.hasFlagC()) {
					icons.add(Integer.valueOf(7));
				}

				if (mob.hasFlagZ()) {
					icons.add(Integer.valueOf(4));
				}

				if (mob.hasFlagD()) {
					icons.add(Integer.valueOf(6));
				}

				if (mob.hasFlagB()) {
					icons.add(Integer.valueOf(8));
				}

				if (mob.hasFlagY()) {
					icons.add(Integer.valueOf(9));
				}

				if (mob.hasFlagEx()) {
					icons.add(Integer.valueOf(10));
				}

				if (mob.hasFlagJ()) {
					icons.add(Integer.valueOf(11));
				}

				if (mob.getTimerK() > 0) {
					icons.add(Integer.valueOf(12));
				}

				this.statusIcons.updateIds(icons);
				if (GameConfig.lastValueEnabled == 1) {
					this.statusIcons.setTargetId(mob.getTargetIdValue());
				}
			}
		}

		// A dead player starts closing the mode buttons.
		if (!PlayerActor.getInstance2().isAlive()) {
			this.inputMode = 2;
		}

	}

	/**
	 * Each timed entry loses the frame delta; at or below 0 it is sent through appendMessage with
	 * timeLeft 0, so it still waits 1000 ms in the pending queue. A timed entry added with 500
	 * waits 1500 ms here and about 1000 more there.
	 */
	public void updateTimedEntries() {
		int delta = (int) FrameTimer.getFrameDelta();
		synchronized (this.timedEntries) {
			ArrayList expired = null;

			int i;
			for (i = 0; i < this.timedEntries.size(); ++i) {
				ChatLogEntry logEntry = (ChatLogEntry) this.timedEntries.get(i);
				logEntry.timeLeft -= delta;
				if (logEntry.timeLeft <= 0) {
					this.appendMessage(ChatLogEntry.gettype(logEntry), ChatLogEntry.getid((ChatLogEntry) this.timedEntries.get(i)), ChatLogEntry.textOf(logEntry), logEntry.getDisplayName(), 0);
					if (expired == null) {
						expired = new ArrayList();
					}

					expired.add(logEntry);
				}
			}

			// Removal after the loop keeps the indexes used above valid.
			if (expired != null) {
				i = 0;

				for (int size = expired.size(); i < size; ++i) {
					ChatLogEntry entry = (ChatLogEntry) expired.get(i);
					this.timedEntries.remove(entry);
				}
			}

		}
	}

	/**
	 * Rebuilds pinnedEntries without the given type under one lock, keeping the order of the rest.
	 */
	public void removePinnedByType(int type) {
		ArrayList kept = new ArrayList();
		synchronized (this.pinnedEntries) {
			for (ChatLogEntry entry : (List<ChatLogEntry>) this.pinnedEntries) {
				if (entry.getType() != type) {
					kept.add(entry);
				}
			}

			this.pinnedEntries.clear();

			for (int i = 0; i < kept.size(); ++i) {
				ChatLogEntry entry = (ChatLogEntry) kept.get(i);
				this.pinnedEntries.add(entry);
			}

		}
	}

	public int getChatType() {
		return this.chatType;
	}

	public int getState() {
		return this.state;
	}

	/**
	 * value is first truncated to a multiple of 255, then one of three colors is chosen by size:
	 * 10000 or more, 6000 or more, or less. Positive values, or zero when ownTarget, use one set;
	 * otherwise the magnitude picks from another. getFadeColor passes (current - base) * 255, so a
	 * gap of 24 gives 6120 and the middle color, and 40 gives 10200.
	 */
	public int getDamageColor(boolean ownTarget, int value) {
		int units = value / 255;
		int amount = units * 255;
		if (amount == 0 && ownTarget || amount > 0) {
			if (amount >= 10000) {
				return -65536;
			} else {
				return amount >= 6000 ? -1077348 : -5605560;
			}
		} else {
			amount = units * -255;
			if (amount >= 10000) {
				return -10246974;
			} else {
				return amount >= 6000 ? -16711936 : -5592576;
			}
		}
	}

	/**
	 * Returns the live synchronized list; callers must hold its lock while iterating.
	 */
	public List getLogEntries() {
		return this.logEntries;
	}

	public List getGroupEntries() {
		return this.groupEntries;
	}

	public int[] getLogCommentPos() {
		return NativeUImanager.getPartsPosition(layoutName, "log_comment_str");
	}

	public int getMode() {
		return this.mode;
	}

	public boolean isInputActive() {
		return this.inputActive;
	}

	/**
	 * True on a release of oldlog_hit among the touch parts reported for the layout.
	 */
	public boolean isOldLogHit() {
		int count = NativeUImanager.updateTouchParts(layoutName);

		for (int i = 0; i < count; i += 2) {
			String partsName = NativeUImanager.touchNames[i];
			if (NativeUImanager.touchNames[i + 1].equals("UP") && partsName.equals("oldlog_hit")) {
				ISFramework.moveToPart(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * True on a press on chat_log_hit, with no further action.
	 */
	public boolean isChatLogHit() {
		int count = NativeUImanager.updateTouchParts(layoutName);

		for (int i = 0; i < count; i += 2) {
			String partsName = NativeUImanager.touchNames[i];
			if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partsName.equals("chat_log_hit")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Moves the opened log with the finger and reveals or hides rows 14 pixels apart. It runs
	 * unless state is -1 or 7, and only with chat enabled.
	 */
	public void handleDrag(int touchIndex) {
		if (this.state != -1 && this.state != 7 && chatEnabled) {

			this.windowPosition[1] = (int) (VirtualKeypad.touchY[touchIndex] - this.dragOffset);
			int top = this.windowPosition[1];
			// The allowed top runs from 55 to the resting y. With scrollY 250 and a new top of
			// 220, (250 - 14 - 220) / 14 + 1 = 2 rows are revealed, scrollY becomes 222 and rows 0
			// to 18 move up by 28 times the row scale.
			if (top >= 55 && top < 320 - this.lineCount * 14) {
				if (top <= this.scrollY - 14) {
					int lines = (this.scrollY - 14 - top) / 14 + 1;
					this.scrollLine += lines;
					this.visibleLines = this.scrollLine;
					int shift = lines * 14;
					this.scrollY -= shift;

					for (int i = 0; i < this.linePositions.length - 3; ++i) {
						this.linePositions[i][1] -= (int) (shift * GlTextRenderer.getScreenInfo().getRowScale());
					}
				} else if (top > this.scrollY && this.scrollLine > this.lineCount) {
					int lines = (top - this.scrollY) / 14 + 1;
					this.scrollLine -= lines;
					this.visibleLines = this.scrollLine;
					int shift = lines * 14;
					this.scrollY += shift;

					for (int i = 0; i < this.linePositions.length - 3; ++i) {
						this.linePositions[i][1] += (int) (shift * GlTextRenderer.getScreenInfo().getRowScale());
					}
				}
			} else if (top < 55) {
				this.windowPosition[1] = this.scrollY = 55;
				this.updateLinePositions();
				this.visibleLines = this.scrollLine = 19;
			} else if (top > 320 - this.lineCount * 14) {
				this.windowPosition[1] = this.scrollY = 320 - this.lineCount * 14;
				this.updateLinePositions();
				this.visibleLines = this.scrollLine = this.defaultLineCount + 1;
			}

			// Stores the finger's current scaled y for the next drag step.
			VirtualKeypad.touchY[touchIndex] = TouchInput.getTouch(touchIndex).y * GlTextRenderer.getScreenInfo().getScaleY();
			NativeUImanager.setPosition(layoutName, this.windowPosition[0], this.windowPosition[1]);
			// Rows 19 to 21 and the bar polygons move with the layout, so they are reread after it
			// is placed.
			int[] pos = NativeUImanager.getPartsPosition(layoutName, "chat_str");
			this.linePositions[19][1] = pos[1];
			pos = NativeUImanager.getPartsPosition(layoutName, "e_lv_str");
			this.linePositions[20][1] = pos[1];
			pos = NativeUImanager.getPartsPosition(layoutName, "e_name_str");
			this.linePositions[21][1] = pos[1];
			pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_hit");
			this.hateBar.setPosition(pos[0], pos[1]);
			this.hateBarSub.setPosition(pos[0], pos[1] + this.hateBarHeight);
			if (GameConfig.newLayout == 1) {
				pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_back_hit");
				this.hateBarBack.setPosition(pos[0], pos[1]);
			} else {
				this.hateBarBack.setPosition(this.hateBar.x, this.hateBar.y);
			}

			// Dragging starts closing mode buttons that are fully open.
			if (this.inputMode == 3) {
				this.setInputMode(2);
			}
		}

	}

	/**
	 * Starts drags and handles taps on the log. Returns true, marking the touch as a drag
	 * (touchState 4) and storing dragOffset, when it lands in the 220 by 320 area from
	 * windowPosition; otherwise false.
	 */
	public boolean handleTouch(int touchIndex) {
		// No new touch while dragging; while scrolling back only when a touch is already dragging;
		// while idle only when none is.
		if (this.state == 6) {
			return false;
		} else if (this.state == 7 && VirtualKeypad.touchState[0] != 4 && VirtualKeypad.touchState[1] != 4) {
			return false;
		} else if (this.state == -1 && (VirtualKeypad.touchState[0] == 4 || VirtualKeypad.touchState[1] == 4)) {
			return false;
		} else {
			if (chatEnabled) {
				int draggedParts = NativeUImanager.updateTouchParts(layoutName);

				for (int i = 0; i < draggedParts; i += 2) {
					String partsName = NativeUImanager.touchNames[i];
					if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
						// A press on the log seeds the drag with the current top and row count and
						// enters state 6.
						if (partsName.equals("chat_log_hit")) {
							ISFramework.moveToPart(i);
							this.scrollY = this.windowPosition[1];
							this.scrollLine = this.lineCount;
							this.state = 6;

							if (GameConfig.hitLogLineEnabled == 1) {
								this.hitLogLine(touchIndex);
							}

						} else if (partsName.equals("enemy_hit") && GameConfig.enemyHitEnabled == 1) {
							EffectTarget effectTarget = EffectTarget.getInstance3();

							if (!this.isActiveMode()) {
								continue;
							}

							if (effectTarget.getMode() != 2) {
								continue;
							}

							FieldCharacter player = VicinageManager.getInstance().getPlayer(effectTarget.getTargetId());

							ISFramework.moveToPart(i);
							if (player != null && !player.isSummonUnit()) {
								if (NativeConnection.isUseNativeChat()) {
									ChatSender.sendTarget(player.getCharId());
								} else {
									IslandMainScreen.setSessionFlag(player.getCharId());
									IslandPanel.setPanelState(3);
								}
							}
						}
					}
				}
			} else {
				this.handleEnemyHit(touchIndex);
			}

			float touchScreenX = TouchInput.getTouch(touchIndex).x * GlTextRenderer.getScreenInfo().getScaleX();
			float touchScreenY = TouchInput.getTouch(touchIndex).y * GlTextRenderer.getScreenInfo().getScaleY();
			if (this.windowPosition[1] < touchScreenY && touchScreenY < this.windowPosition[1] + 320) {
				if (this.windowPosition[0] < touchScreenX && touchScreenX < this.windowPosition[0] + 220) {
					VirtualKeypad.touchState[touchIndex] = 4;
					VirtualKeypad.touchY[touchIndex] = touchScreenY;
					this.dragOffset = (int) (touchScreenY - this.windowPosition[1]);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Switches frames by target and fills the target text. From frame 2 it moves to an active
	 * frame when the own mob attacks or a mob is targeted, or to 5, 4 or 1 when another player is
	 * targeted; from an active frame it returns to 2 when neither holds. It then sets levelText,
	 * nameText, nameColor and the e_hp_ber scale.
	 */
	public void updateHateBar() {
		int avatarUUID = NativeConnection.getAvatarUUID();
		EffectTarget effectTarget = EffectTarget.getInstance3();
		int myUUID = PlayerActor.getInstance2().getEquipSlot();
		BattleCharacter myBC = MobCache.getInstance().lookupMob(myUUID);
		if (this.mode == 2) {
			if (myBC != null && myBC.isAttacking() || effectTarget.getMode() == 1) {
				if (GameConfig.newLayout == 1) {
					this.mode = 4;
				} else {
					this.mode = 1;
				}

				NativeUImanager.gotoFrame(layoutName, this.mode);
				this.updateLinePositions();
			} else if (effectTarget.getMode() == 2 && effectTarget.getTargetId() != avatarUUID) {
				if (GameConfig.charaNameEnabled == 1) {
					this.mode = 5;
				} else {
					if (GameConfig.newLayout == 1) {
						this.mode = 4;
					} else {
						this.mode = 1;
					}
				}
				NativeUImanager.gotoFrame(layoutName, this.mode);
				this.updateLinePositions();
			}
		} else if (this.isActiveMode() && (myBC == null || !myBC.isAttacking()) && effectTarget.getMode() != 1) {
			if (effectTarget.getMode() != 2 || effectTarget.getTargetId() == avatarUUID) {
				this.mode = 2;
				NativeUImanager.gotoFrame(layoutName, 2);
			}
		}

		float hp = 0.0F;
		FieldCharacter fc;
		if (effectTarget.getMode() == 2 && effectTarget.getTargetId() != avatarUUID) {
			fc = VicinageManager.getInstance().getPlayer(effectTarget.getTargetId());
			if (fc == null) {
				this.levelText = "";
				this.nameText = "";
				this.nameColor = -1;
				NativeUImanager.changeScale(layoutName, "e_hp_ber", 0.0F, 1.0F);
				return;
			}

			// For a player the level text comes from getDrawLayer and the HP ratio from getKnockX;
			// hpTextHidden blanks the name.
			this.levelText = String.format("Lv %3d", fc.getDrawLayer());
			if (GameConfig.hpTextHidden == 1) {
				this.nameText = "";
			} else {
				this.nameText = fc.getName2();
			}
			this.nameColor = -1;
			// The scale is the value / 255 times 1.32, so a value of 128 gives about 0.66.
			NativeUImanager.changeScale(layoutName, "e_hp_ber", fc.getKnockX() / 255.0F * this.scale, 1.0F);
			return;
		}

		if (effectTarget.getMode() == 1 || myBC != null) {
			if (myBC == null) {
				myBC = MobCache.getInstance().lookupMob(effectTarget.getTargetId());
			}

			if (myBC == null) {
				this.levelText = "";
				this.nameText = "";
				this.nameColor = -1;
				this.hateBar.setSize(0, this.hateBarHeight);
				NativeUImanager.changeScale(layoutName, "e_hp_ber", 0.0F, 1.0F);
				return;
			}

			this.levelText = String.format("Lv %3d", myBC.getHitCount());
			this.nameText = myBC.getName();
			// The first matching flag, checked in this order, picks the name color.
			if (myBC.hasFlagG()) {
				this.nameColor = -1022846;
			} else if (myBC.hasFlagX()) {
				this.nameColor = -12829636;
			} else if (myBC.hasFlagH()) {
				this.nameColor = -24576;
			} else if (myBC.hasFlagF()) {
				this.nameColor = -987036;
			} else if (myBC.hasFlagC()) {
				this.nameColor = -16728321;
			} else if (myBC.hasFlagZ()) {
				this.nameColor = -4960036;
			} else if (myBC.hasFlagD()) {
				this.nameColor = -52686;
			} else if (myBC.hasFlagB()) {
				this.nameColor = -16765893;
			} else if (myBC.hasFlagY()) {
				this.nameColor = -7412994;
			} else if (myBC.hasFlagEx()) {
				this.nameColor = -7405568;
			} else if (myBC.hasFlagJ()) {
				this.nameColor = -8388480;
			} else {
				this.nameColor = -1;
			}

			// HP shows only while the mob attacks or its getAlpha is 255 or more; otherwise the
			// scale stays 0.
			if (myBC.isAttacking() || myBC.getAlpha() >= 255) {
				hp = (float) myBC.getAlpha2();
			}

			NativeUImanager.changeScale(layoutName, "e_hp_ber", hp / 255.0F * this.scale, 1.0F);
			return;
		}

		// No own mob and no target: text cleared and both bars emptied.
		this.levelText = "";
		this.nameText = "";
		this.nameColor = -1;
		NativeUImanager.changeScale(layoutName, "e_hp_ber", 0.0F, 1.0F);
		this.hateBar.setSize(0, this.hateBarHeight);
	}

	/**
	 * Reports a press on a mode button, checked only while the buttons are open and the frame is
	 * not hidden, or on the mode toggle, which also sets chatModePending. Always false when
	 * chatModeButtons is 0 or the host view is active.
	 */
	public boolean isChatModeHit(int touchIndex) {
		int chatModeUUID = GameConfig.chatModeButtons;
		if (chatModeUUID != 0 && !NativeConnection.isHostViewActive()) {
			boolean chatModeChanged = false;
			if (this.inputMode == 3 && this.mode != 13) {
				int count = NativeUImanager.updateTouchParts(this.buttonLayouts[0]);

				for (int i = 0; i < count; i += 2) {
					String partsName = NativeUImanager.touchNames[i];
					if (NativeUImanager.touchNames[i + 1].equals("DOWN")
							&& (partsName.equals("saymode_hit") || partsName.equals("shoutmode_hit") || partsName.equals("guildmode_hit") || partsName.equals("partymode_hit")
									|| partsName.equals("trademode_hit") || partsName.equals("groupmode_hit") || partsName.equals("tellmode_hit"))) {
						chatModeChanged = true;
					}
				}
			}

			int count = NativeUImanager.updateTouchParts(this.layoutName);

			for (int i = 0; i < count; i += 2) {
				String partsName = NativeUImanager.touchNames[i];
				if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partsName.equals("chat_log_chat_mode_hit")) {
					this.chatModePending = true;
					chatModeChanged = true;
				}
			}

			return chatModeChanged;
		} else {
			return false;
		}
	}

	public void addTimedEntry(int type, int id, String msg, String name, int timeLeft) {
		ChatLogEntry entry = new ChatLogEntry(type, id, msg, name, timeLeft);
		this.timedEntries.add(entry);
	}

	/**
	 * Acts on releases. A mode button returns its chat type code (say 1, shout 2, tell 3, party 4,
	 * guild 5, trade 12, group 18, the codes draw labels) and starts closing the buttons and
	 * scrolling the log back. A toggle release opens or closes the buttons. Returns 0 when no mode
	 * was chosen.
	 */
	public int handleChatModeSelect(int touchIndex) {
		int chatModeUUID = GameConfig.chatModeButtons;
		if (chatModeUUID == 0) {
			return 0;
		} else {
			int chatModeChanged = 0;
			if (this.inputMode == 3 && this.mode != 13) {
				int count = NativeUImanager.updateTouchParts(this.buttonLayouts[0]);

				for (int i = 0; i < count; i += 2) {
					String partsName = NativeUImanager.touchNames[i];

					if (NativeUImanager.touchNames[i + 1].equals("UP")) {
						if (partsName.equals("saymode_hit")) {
							ISFramework.moveToPart(i);
							// state is assigned directly here, so setState's rules do not apply.
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 1;
						} else if (partsName.equals("shoutmode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 2;
						} else if (partsName.equals("guildmode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 5;
						} else if (partsName.equals("partymode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 4;
						} else if (partsName.equals("trademode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 12;
						} else if (partsName.equals("groupmode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 18;
						} else if (partsName.equals("tellmode_hit")) {
							ISFramework.moveToPart(i);
							this.state = 7;
							this.setInputMode(2);
							chatModeChanged = 3;
						}
					}
				}
			}

			if (this.chatModePending) {
				int count = NativeUImanager.updateTouchParts(this.layoutName);

				for (int i = 0; i < count; i += 2) {
					String partsName = NativeUImanager.touchNames[i];
					if (NativeUImanager.touchNames[i + 1].equals("UP") && partsName.equals("chat_log_chat_mode_hit")) {
						ISFramework.moveToPart(i);
						if (this.inputMode == 3) {
							this.setInputMode(2);
						} else {
							this.setInputMode(1);
						}

						this.state = 7;
					}
				}
			}

			this.chatModePending = false;
			return chatModeChanged;
		}
	}

	/**
	 * Starts an old-layout hold at the mob's current value; holdTime equals holdDuration, so
	 * draining can begin one update later rather than after the full 3000 ms.
	 */
	public void startHoldTimer(int id) {
		BattleCharacter bc = MobCache.getInstance().lookupMob(id);
		if (bc != null) {
			this.lastValue = bc.getSpeedF();
			this.holdTime = this.holdDuration;
			this.pendingHit = true;
		}
	}

	/**
	 * Rereads the y of every row after the layout moved or changed frame; the x values stay as
	 * loadLayouts set them. The bar polygons follow e_hate_hit.
	 */
	public void updateLinePositions() {
		int[] pos = null;

		int i;
		for (i = 0; i < this.linePositions.length && i <= 18; ++i) {
			if (i <= 18) {
				pos = NativeUImanager.getPartsPosition(layoutName, "log" + (i + 1) + "_str");
				this.linePositions[i][1] = pos[1];
			}
		}

		pos = NativeUImanager.getPartsPosition(layoutName, "chat_str");
		this.linePositions[19][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_lv_str");
		this.linePositions[20][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_name_str");
		this.linePositions[21][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_hit");
		this.hateBar.setPosition(pos[0], pos[1]);
		this.hateBarSub.setPosition(pos[0], pos[1] + this.hateBarHeight);
		// The new layout has its own background part; the old one places the background at the bar
		// origin.
		if (GameConfig.newLayout == 1) {
			pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_back_hit");
			this.hateBarBack.setPosition(pos[0], pos[1]);
		} else {
			this.hateBarBack.setPosition(this.hateBar.x, this.hateBar.y);
		}

	}

	/**
	 * Ignored when chatModeButtons is 0. Opening is refused while already open and closing while
	 * already closed; 0 and 3 also snap modeIndex to their end.
	 */
	public void setInputMode(int newMode) {
		if (GameConfig.chatModeButtons == 0) {
			return;
		}
		switch (newMode) {
		case 0:
			this.modeIndex = 0;
			break;
		case 1:
			if (this.inputMode == 3) {
				return;
			}
			break;
		case 2:
			if (this.inputMode == 0) {
				return;
			}
			break;
		case 3:
			this.modeIndex = 3;
		}

		this.inputMode = newMode;
	}

	/**
	 * Does nothing when the layout is hidden and already at the default count; otherwise applies
	 * the default count and requests frame 4.
	 */
	public void resetLogLines() {
		if (this.defaultLineCount + 1 == this.lineCount && this.mode == 13) {
			return;
		}

		this.setLineCount(this.defaultLineCount);
		getInstance().setFrame(4);
	}

	/**
	 * One step of the scroll back in state 7: the top moves 56 pixels (4 rows of 14) down and,
	 * once past scrollY, 4 rows are hidden. With lineCount 4 the resting y is 264, so from 55 it
	 * takes 4 steps (111, 167, 223, then 279 clamped to 264); the next call sets state 0.
	 */
	public void scrollLogDown() {
		int defaultY = 320 - this.lineCount * 14;
		if (this.windowPosition[1] < defaultY) {
			this.windowPosition[1] += 56;
			if (this.windowPosition[1] > this.scrollY) {
				this.scrollLine -= 4;
				this.visibleLines = this.scrollLine;
				this.scrollY += 56;

				for (int i = 0; i < this.linePositions.length - 3; ++i) {
					this.linePositions[i][1] += (int) (56 * GlTextRenderer.getScreenInfo().getRowScale());
				}
			}

			if (this.windowPosition[1] >= defaultY) {
				this.windowPosition[1] = defaultY;
				this.visibleLines = this.lineCount;
				NativeUImanager.setPosition(layoutName, this.windowPosition[0], defaultY);
				this.updateLinePositions();
				if (GameConfig.chatModeButtons == 1) {
					NativeUImanager.setPosition(this.buttonLayouts[0], this.windowPosition[0], this.windowPosition[1] - this.modeBarOffset[1]);
					this.modeBarPos[0] = this.windowPosition[0];
					this.modeBarPos[1] = this.windowPosition[1] - 20;
				}
			}
		} else {
			this.visibleLines = this.lineCount;
			this.state = 0;
		}

		NativeUImanager.setPosition(layoutName, this.windowPosition[0], this.windowPosition[1]);
		int[] pos = NativeUImanager.getPartsPosition(layoutName, "chat_str");
		this.linePositions[19][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_lv_str");
		this.linePositions[20][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_name_str");
		this.linePositions[21][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_hit");
		this.hateBar.setPosition(pos[0], pos[1]);
		this.hateBarSub.setPosition(pos[0], pos[1] + this.hateBarHeight);
		if (GameConfig.newLayout == 1) {
			pos = NativeUImanager.getPartsPosition(layoutName, "e_hate_back_hit");
			this.hateBarBack.setPosition(pos[0], pos[1]);
		} else {
			this.hateBarBack.setPosition(this.hateBar.x, this.hateBar.y);
		}

	}

	public void setDefaultLineCount(int lineCount) {
		this.defaultLineCount = lineCount;
	}

	public void clearNoticeLine() {
		this.noticeLine = null;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void clearHintLine() {
		this.hintLine = null;
	}

	/**
	 * While idle any state except 0 is accepted; while dragging or scrolling back only 3 or 11
	 * are; otherwise any value. forceState skips these rules.
	 */
	public void setState(int newState) {
		if (this.state == -1) {
			if (newState != 0) {
				this.state = newState;
			}
		} else if (this.state == 6 || this.state == 7) {
			if (newState == 3 || newState == 11) {
				this.state = newState;
			}
		} else {
			this.state = newState;
		}

	}

	/**
	 * Empties every list and deletes the native layouts; loadLayouts must run again before draw or
	 * touch handling.
	 */
	public void clearAll() {
		this.logEntries.clear();
		this.pendingEntries.clear();
		this.timedEntries.clear();
		this.groupEntries.clear();
		this.pinnedEntries.clear();
		this.linePositions = new int[22][2];
		this.deleteLayouts();
	}

	public void forceState(int newState) {
		this.state = newState;
	}

	public void deleteLayouts() {
		if (layoutName != null) {
			NativeUImanager.deleteSsaFile(layoutName);
		}

		// The button layouts exist only when chatModeButtons is 1, as in loadLayouts.
		if (GameConfig.chatModeButtons == 1) {
			for (int i = 0; i < this.buttonLayouts.length; ++i) {
				String file = this.buttonLayouts[i];
				if (file != null) {
					NativeUImanager.deleteSsaFile(file);
				}
			}

		}
	}

	public void setFilterMask(int filterMaskFlags) {
		filterMask = filterMaskFlags;
	}

	/**
	 * Draws in order: mode buttons, the layout, current message, hint, notice and log rows, target
	 * text, icons and hate bar, then the chat mode label. Nothing is drawn while suspended or
	 * while the layout is hidden (mode 13).
	 */
	public void draw() {
		if (!this.suspended && this.mode != 13) {
			if (GameConfig.chatModeButtons == 1) {
				int current = this.inputMode;
				// Each call moves modeIndex one step: opening counts up to 3 and then becomes
				// open, closing counts down to 0 and then becomes closed.
				if (current != 0) {
					if (current == 1) {
						if (++this.modeIndex > 3) {
							this.modeIndex = 3;
							this.setInputMode(3);
						}
					} else if (current == 2) {
						if (--this.modeIndex < 0) {
							this.modeIndex = 0;
							this.setInputMode(0);
						}
					} else if (current == 3) {
						this.modeIndex = 3;
					}

					if (this.inputMode != 0) {
						// buttons slide from the bar position to their layout positions
						float ease = this.modeIndex / 3.0F;
						// With ease 2/3, a bar x of 130 and a button x of 190 after scaling, the
						// button is drawn at 130 + 60 * 2/3 = 170. One button layout is moved and
						// drawn seven times, each with a label in its chat type's color.
						int[] modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "say_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						int[] strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						int[] colors = ChatLogEntry.colors;
						GlTextRenderer.setTextColor(colors[1]);
						GlTextRenderer.drawText("SAY", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "shout_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[2]);
						GlTextRenderer.drawText("SHOUT", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "guild_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[5]);
						GlTextRenderer.drawText("GUILD", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "party_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[4]);
						GlTextRenderer.drawText("PARTY", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "trade_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[12]);
						GlTextRenderer.drawText("TRADE", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "group_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[18]);
						GlTextRenderer.drawText("GROUP", strPos[0], strPos[1]);
						modePos = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "tell_mode");
						NativeUImanager.changePosition(this.buttonLayouts[1], "chat_mode",
								(int) (this.modeBarPos[0] + (modePos[0] * GlTextRenderer.getScreenInfo().getScaleX() - this.modeBarPos[0]) * ease),
								(int) (this.modeBarPos[1] - (this.modeBarPos[1] - modePos[1] * GlTextRenderer.getScreenInfo().getScaleY()) * ease));
						NativeUImanager.drawSsaOne(this.buttonLayouts[1]);
						strPos = NativeUImanager.getPartsPosition(this.buttonLayouts[1], "chat_str");
						GlTextRenderer.setTextColor(colors[3]);
						GlTextRenderer.drawText("TELL", strPos[0], strPos[1]);
						GlTextRenderer.setTextColor(-1);
					} else {
						this.modeIndex = 0;
					}
				}
			}

			// The frame is refreshed before drawing so 4 or 5 matches the current target.
			this.refreshFrame();
			NativeUImanager.drawSsaOne(layoutName);
			GlTextRenderer.setFontSize(fontSize);
			int remainingLines = this.visibleLines;
			int usedLines;
			// The current message fills rows from 0 downward, cut by characters at logWidth with
			// at most 18 breaks; usedLines is the number of rows it took.
			if (this.currentMessage != null && this.currentMessage.gettext().length() > 0) {
				GlTextRenderer.setTextColor(this.currentMessage.getColor());
				int line = 0;
				int start = 0;

				for (int end = 0; end < this.currentMessage.gettext().length() && line < 18; ++end) {
					String text = this.currentMessage.gettext();
					int width = (int) GlTextRenderer.measureTextWidth(text.substring(start, end + 1));
					if (this.logWidth < width) {
						String part = this.currentMessage.gettext().substring(start, end);
						GlTextRenderer.drawText(part, this.linePositions[line][0], this.linePositions[line][1]);
						++line;
						start = end;
					}
				}

				String rest = this.currentMessage.gettext().substring(start);
				GlTextRenderer.drawText(rest, this.linePositions[line][0], this.linePositions[line][1]);
				usedLines = line + 1;
			} else {
				usedLines = 0;
			}

			// The hint is skipped once the message used 18 rows; the notice is drawn whenever it
			// has text.
			if (this.hintLine != null && usedLines < 18) {
				GlTextRenderer.setTextColor(this.hintLine.getColor());
				String hint = this.hintLine.gettext();
				GlTextRenderer.drawTextCentered(hint, this.linePositions[usedLines][0] + this.logWidth / 2, this.linePositions[usedLines][1]);
				++usedLines;
			}

			if (this.noticeLine != null && this.noticeLine.gettext().length() > 0) {
				GlTextRenderer.setTextColor(this.noticeLine.getColor());
				String notice = this.noticeLine.gettext();
				GlTextRenderer.drawTextCentered(notice, this.linePositions[usedLines][0] + this.logWidth / 2, this.linePositions[usedLines][1]);
				++usedLines;
			}

			synchronized (this.logEntries) {
				int size = this.logEntries.size();
				if (size == 0) {
					if (GameConfig.emptyLogHint == 1) {
						GlTextRenderer.setTextColor(-6515564);
						String emptyText = ISFramework.getString("text_log_empty");
						GlTextRenderer.drawText(emptyText, this.linePositions[0][0], this.linePositions[0][1]);
					}
				} else {
					// Newest entries fill rows from remainingLines - 1 upward until they meet
					// usedLines. With 5 visible lines and 1 used, the four newest lines go to rows
					// 4, 3, 2 and 1.
					for (int i = size - 1; i >= 0 && remainingLines > usedLines; --i) {
						ChatLogEntry entry = (ChatLogEntry) this.logEntries.get(i);
						if (entry.getType() != 14) {
							--remainingLines;
							int color = entry.getColor();
							String text = entry.gettext();
							// Lines from senders the manager reports as GM take a fixed color for
							// types 1 to 5 and 12.
							if (entry.getDisplayName() != null && VicinageManager.getInstance().isGm(entry.getDisplayName())) {
								int type = ChatLogEntry.gettype(entry);
								if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 12) {
									color = -21761;
								}
							}

							GlTextRenderer.setTextColor(color);
							GlTextRenderer.drawText(text, this.linePositions[remainingLines][0], this.linePositions[remainingLines][1]);
						}
					}
				}
			}

			// Set when the old layout draws the hate background here, so the hate section below
			// does not draw it again.
			boolean backDrawn = false;
			if (this.isActiveMode()) {
				if (GameConfig.newLayout == 1) {
					this.hateBarBack.draw();
					this.hateBar.draw();
				}

				// Target text appears only when a name is set; the new layout first draws an
				// offset copy one pixel right and down in another color.
				if (this.nameText.length() > 0) {
					if (GameConfig.newLayout == 1) {
						GlTextRenderer.setTextColor(-16777216);
						GlTextRenderer.drawText(this.nameText, this.linePositions[21][0] + 1, this.linePositions[21][1] + 1);
						if (GameConfig.charaNameEnabled == 1 && EffectTarget.getInstance3().getMode() == 2) {
							FieldCharacter player = VicinageManager.getInstance().getPlayer(EffectTarget.getInstance3().getTargetId());
							if (player != null && !player.isSummonUnit() && followEnabled) {
								int[] idPos = NativeUImanager.getPartsPosition(layoutName, "chara_id_str");
								if (idPos[0] != 0 || idPos[1] != 0) {
									GlTextRenderer.drawText(String.format(ISFramework.getString("chara_id_format"), CharaNameCache.getInstance().getCharaName(player.getCharId())), idPos[0], idPos[1]);
								}
							}
						}
					}

					GlTextRenderer.setTextColor(this.nameColor);
					GlTextRenderer.drawText(this.levelText, this.linePositions[20][0], this.linePositions[20][1]);
					GlTextRenderer.drawText(this.nameText, this.linePositions[21][0], this.linePositions[21][1]);
					if (GameConfig.charaNameEnabled == 1 && EffectTarget.getInstance3().getMode() == 2) {
						FieldCharacter player = VicinageManager.getInstance().getPlayer(EffectTarget.getInstance3().getTargetId());
						if (player != null && !player.isSummonUnit() && followEnabled) {
							int[] idPos = NativeUImanager.getPartsPosition(layoutName, "chara_id_str");
							if (idPos[0] != 0 || idPos[1] != 0) {
								GlTextRenderer.drawText(String.format(ISFramework.getString("chara_id_format"), CharaNameCache.getInstance().getCharaName(player.getCharId())), idPos[0], idPos[1]);
							}
						}
					}

					int equipSlot = PlayerActor.getInstance2().getEquipSlot();
					BattleCharacter ownMob = MobCache.getInstance().lookupMob(equipSlot);
					EffectTarget target = EffectTarget.getInstance3();
					// Without a mob target or own mob, a non-summon player target shows a contact
					// prompt: with native chat only on menu 1, otherwise only while the island
					// detail screen is in mode 0.
					if (target.getMode() != 1 && ownMob == null) {
						if (target.getMode() == 2 && GameConfig.enemyHitEnabled == 1) {
							FieldCharacter player = VicinageManager.getInstance().getPlayer(target.getTargetId());
							if (player != null && !player.isSummonUnit()) {
								if (NativeConnection.isUseNativeChat()) {
									if (MainMenu.getCurrentMenu() == 1) {
										GlTextRenderer.drawTextAtPart(ISFramework.getString("target_player_contact"), layoutName, "contact_str");
									}
								} else if (IslandDetailScreen.getStaticMode() == 0) {
									GlTextRenderer.drawTextAtPart(ISFramework.getString("target_player_contact"), layoutName, "contact_str");
								}
							}
						}
					} else {
						// Status icons show for a mob, the own one or the target, unless the
						// target is a known player.
						if ((target.getMode() != 2 || VicinageManager.getInstance().getPlayer(target.getTargetId()) == null)
								&& (ownMob == null ? MobCache.getInstance().lookupMob(target.getTargetId()) : ownMob) != null) {
							int[] anchor = NativeUImanager.getPartsPosition(layoutName, "abnormal_start");
							this.statusIcons.setOrigin(anchor, 1);
							this.statusIcons.render();
						}

						if (GameConfig.newLayout == 0 && GameConfig.autoHideEnabled != 0 && GuildInfo.getInstance().hasInvites()) {
							this.hateBarBack.draw();
							backDrawn = true;
						}
					}
				}
			}

			// Hate bar section; it needs autoHideEnabled, and in the old layout also pending guild
			// invites.
			if ((this.isActiveMode() || this.mode == 2) && GameConfig.autoHideEnabled != 0 && (GameConfig.newLayout == 1 || GuildInfo.getInstance().hasInvites())) {
				int lookupId = PlayerActor.getInstance2().getEquipSlot();
				if (GameConfig.newLayout == 1) {
					int selectedId = EffectTarget.getInstance3().getTargetId();
					if (selectedId != -1) {
						lookupId = selectedId;
					}
				}

				BattleCharacter mob;
				// When BattleState reports no power for skill 7276, the bar follows the selected
				// target (new layout) or the own slot id, or the most hurt mob when that id is -1.
				// A change of mob jumps hateFade to its value with no easing and restarts
				// holdTime.
				if (BattleState.getInstance().getSkillPower(7276) == 0) {
					if (lookupId != -1) {
						mob = MobCache.getInstance().lookupMob(lookupId);
					} else {
						mob = MobCache.getInstance().findMostHurtMob();
					}

					if (mob != null && mob.getTargetIdValue() != this.targetId) {
						this.hateFade = mob.getSpeedF();
						this.targetId = mob.getTargetIdValue();
						this.holdTime = this.holdDuration;
					}
				} else {
					// Otherwise it keeps following targetId, switching only to a mob target, and
					// drops the tracked mob (targetId 0) once it stops attacking.
					mob = MobCache.getInstance().lookupMob(this.targetId);
					if (EffectTarget.getInstance3().getMode() == 1) {
						int selectedId = EffectTarget.getInstance3().getTargetId();
						mob = MobCache.getInstance().lookupMob(selectedId);
						if (mob != null && mob.getTargetIdValue() != this.targetId) {
							this.hateFade = mob.getSpeedF();
							this.targetId = mob.getTargetIdValue();
							this.holdTime = this.holdDuration;
						}
					}

					BattleCharacter tracked = MobCache.getInstance().lookupMob(this.targetId);
					if (tracked != null && !tracked.isAttacking()) {
						this.targetId = 0;
					}
				}

				if (mob != null) {
					// Outside invites on a normal field a non-zero getSpeedG is reset before
					// comparing.
					if (!GuildInfo.getInstance().hasInvites() && MapManager.getInstance().isNormalField() && mob.getSpeedG() != 0) {
						mob.resetSpeedG();
					}

					if (BattleState.getInstance().getSkillPower(7276) == 0) {
						// Above getSpeedG the old layout fills the bar and blinks while the new
						// layout keeps easing; otherwise both ease without blinking.
						if (mob.getSpeedF() > mob.getSpeedG()) {
							if (GameConfig.newLayout == 1) {
								this.fadeHateBarTo(mob);
								this.updateHateColor(false);
							} else {
								this.resetHateBar();
								this.updateHateColor(true);
							}
						} else {
							this.fadeHateBarTo(mob);
							this.updateHateColor(false);
						}
					} else {
						this.fadeHateBarTo(mob);
						if (GameConfig.newLayout == 1) {
							this.updateHateColor(false);
						} else if (MapManager.getInstance().isSpecialArea()) {
							this.updateHateColor(!ScriptManager.getInstance().isRunning());
						} else if (mob.getSpeedF() > mob.getSpeedG()) {
							this.updateHateColor(true);
						} else {
							this.updateHateColor(false);
						}
					}

					if (GameConfig.newLayout == 0) {
						if (!backDrawn) {
							this.hateBarBack.draw();
						}

						this.hateBar.draw();
					}
				}
			}

			// In the new layout's frame 2, when the selected target id equals the player's
			// getJobId, the hate parts are read from frame 4 and the layout returns to the current
			// frame before drawing.
			if (GameConfig.newLayout == 1 && this.mode == 2 && EffectTarget.getInstance3().getTargetId() == PlayerActor.getInstance2().getJobId()) {
				BattleCharacter tracked = MobCache.getInstance().lookupMob(this.targetId);
				NativeUImanager.gotoFrame(layoutName, 4);
				int[] backPos = NativeUImanager.getPartsPosition(layoutName, "e_hate_back_hit");
				this.hateBarBack.setPosition(backPos[0], backPos[1]);
				int[] hitPos = NativeUImanager.getPartsPosition(layoutName, "e_hate_hit");
				this.hateBar.setPosition(hitPos[0], hitPos[1]);
				NativeUImanager.gotoFrame(layoutName, this.mode);
				if (tracked != null) {
					this.fadeHateBarTo(tracked);
					this.updateHateColor(false);
				}

				this.hateBarBack.draw();
				this.hateBar.draw();
			}

			if (this.isActiveMode() || this.mode == 2) {
				String label = null;
				// chatType indexes colors directly, so it must be below 23; unknown types,
				// including the 0 set by loadLayouts, read SAY.
				GlTextRenderer.setTextColor(ChatLogEntry.colors[this.chatType]);
				switch (this.chatType) {
				case 1:
				default:
					label = "SAY";
					break;
				case 2:
					label = "SHOUT";
					break;
				case 3:
					label = "TELL";
					break;
				case 4:
					label = "PARTY";
					break;
				case 5:
					label = "GUILD";
					break;
				case 12:
					label = "TRADE";
					break;
				case 18:
					label = "GROUP";
				}

				GlTextRenderer.drawText(label, this.linePositions[19][0], this.linePositions[19][1]);
				GlTextRenderer.setTextColor(-1);
			}

		}
	}

	/**
	 * Maps a requested frame to a layout frame and row count. A request for 4 becomes 9 when the
	 * target is self, none (mode 0) or mode 4; a request for 9 becomes 4 with a mob or player
	 * target. Frames not listed below are sent unchanged.
	 */
	public void setFrame(int newFrame) {
		if (!this.suspended) {
			EffectTarget et = EffectTarget.getInstance3();
			if (newFrame == 4 && (et.isTargetSelf() || et.getMode() == 0)) {
				newFrame = 9;
			} else if (newFrame == 9 && (et.getMode() == 1 || et.getMode() == 2)) {
				newFrame = 4;
			} else if (newFrame == 4 && et.getMode() == 4) {
				newFrame = 9;
			}

			this.mode = newFrame;
			// 4 picks frame 5, 4 or 2 by settings; 9 uses 2; 11, 12 and 14 use frame 3 with 4, 5
			// and 3 rows; 10 keeps frame 10 with 2 rows; 13 shows frame 0.
			switch (newFrame) {
			case 4:
				this.visibleLines = this.lineCount;
				if (GameConfig.charaNameEnabled == 1) {
					this.mode = 5;
					this.refreshFrame();
				} else {
					if (GameConfig.newLayout == 1) {
						this.mode = 4;
					} else {
						this.mode = 2;
					}
				}
				break;
			case 9:
				this.visibleLines = this.lineCount;
				this.mode = 2;
				break;
			case 10:
				this.visibleLines = 2;
				break;
			case 11:
				this.visibleLines = 4;
				this.mode = 3;
				break;
			case 12:
				this.visibleLines = 5;
				this.mode = 3;
				break;
			case 13:
				this.mode = 0;
				break;
			case 14:
				this.visibleLines = 3;
				this.mode = 3;
			}

			NativeUImanager.gotoFrame(layoutName, this.mode);
			// Frame 0 is stored as 13 so draw and resetLogLines can tell the hidden state.
			if (this.mode == 0) {
				this.mode = 13;
			}

			this.updateLinePositions();
		}
	}

	/**
	 * Stores one more than the requested rows and puts the top at 320 minus 14 per row: 3 rows
	 * give lineCount 4 and y 264. The button bar follows modeBarOffset[1] above (125 after
	 * loadLayouts) and its slide start 20 above.
	 */
	public void setLineCount(int lineCount) {
		this.lineCount = lineCount + 1;
		this.windowPosition[1] = 320 - this.lineCount * 14;
		NativeUImanager.setPosition(layoutName, this.windowPosition[0], this.windowPosition[1]);
		this.updateLinePositions();
		if (GameConfig.chatModeButtons == 1) {
			NativeUImanager.setPosition(this.buttonLayouts[0], this.windowPosition[0], this.windowPosition[1] - this.modeBarOffset[1]);
			this.modeBarPos[0] = this.windowPosition[0];
			this.modeBarPos[1] = this.windowPosition[1] - 20;
		}

	}

	/**
	 * Changes only when the chatEnabledOption setting is 1.
	 */
	public void setChatEnabled(boolean enabled) {
		if (GameConfig.chatEnabledOption == 1) {
			chatEnabled = enabled;
		}
	}

	/**
	 * Checks one pending line. An index past the queue is not filtered. With ignoreEnabled a
	 * sender id in IdRegistry is always filtered; otherwise types 1 to 5 use bits 0 to 4, 12 bit 5
	 * and 10 bit 6, and other types are never filtered.
	 */
	public boolean isFiltered(int queueIndex) {
		ChatLogEntry entry;
		synchronized (this.pendingEntries) {
			if (this.pendingEntries.size() <= queueIndex) {
				return false;
			}
			entry = (ChatLogEntry) this.pendingEntries.get(queueIndex);
		}

		if (GameConfig.ignoreEnabled == 1 && IdRegistry.getInstance().contains(ChatLogEntry.getid(entry))) {
			return true;
		} else {
			switch (entry.getType()) {
			case 1:
				return this.isFilterOn(0);
			case 2:
				return this.isFilterOn(1);
			case 3:
				return this.isFilterOn(2);
			case 4:
				return this.isFilterOn(3);
			case 5:
				return this.isFilterOn(4);
			case 10:
				return this.isFilterOn(6);
			case 12:
				return this.isFilterOn(5);
			default:
				return false;
			}
		}
	}

	public void setFollowEnabled(boolean followEnabled) {
		this.followEnabled = followEnabled;
	}

	public void setInputActive(boolean inputActive) {
		this.inputActive = inputActive;
	}

	/**
	 * New layout: the color comes from getDamageColor on the gap between the displayed hateFade
	 * and the mob's getSpeedG, and is 0 when no mob is found. Old layout with blink: a pulse from
	 * waveState. Otherwise a constant.
	 */
	public int getFadeColor(boolean blink) {
		if (GameConfig.newLayout == 1) {
			BattleCharacter mob;
			int selectedId = EffectTarget.getInstance3().getTargetId();
			if (BattleState.getInstance().getSkillPower(7276) == 0) {
				if (selectedId != -1) {
					mob = MobCache.getInstance().lookupMob(selectedId);
					if (mob == null && this.targetId != -1) {
						mob = MobCache.getInstance().lookupMob(this.targetId);
					}
				} else {
					mob = MobCache.getInstance().findMostHurtMob();
				}
			} else {
				mob = MobCache.getInstance().lookupMob(this.targetId);
				if (EffectTarget.getInstance3().getMode() == 1) {
					int currentTarget = EffectTarget.getInstance3().getTargetId();
					mob = MobCache.getInstance().lookupMob(currentTarget);
				}
			}

			if (mob == null) {
				return 0;
			} else {
				int current;
				int base;
				if (GameConfig.newLayout == 1) {
					current = this.hateFade;
					base = mob.getSpeedG();
				} else {
					current = mob.getSpeedF();
					base = mob.getSpeedG();
				}

				int diff = (current - base) * 255;
				return getDamageColor(mob.isSkillTarget(PlayerActor.getInstance2().getJobId()), diff);
			}
		}

		// The level moves by the step on each call and the step flips once it leaves 20 to 195.
		// From 128 with step 10 the result has green 228 and blue 138; on the seventh call the
		// level reaches 198 and turns back.
		if (blink) {
			int level = this.waveState[0];
			int green = level + 100 < 255 ? level + 100 : 255;
			int blue = level + 10 < 255 ? level + 10 : 255;
			int step = this.waveState[1];
			int next = level + step;
			this.waveState[0] = next;
			if (next < 20 || next > 195) {
				this.waveState[1] = step * -1;
			}

			// Green goes into bits 8 to 15 and blue into bits 0 to 7, both masked to 8 bits, and
			// the sum is added to the constant.
			return ((green & 0xff) << 8) - 65536 + (blue & 0xff);
		}

		return -16738616;
	}

	/**
	 * Gathers lines of one type: pinned ones first, then those in source, each in list order and
	 * each under its own list's lock.
	 */
	public ArrayList collectEntries(List source, int type) {
		ArrayList result = new ArrayList();
		synchronized (this.pinnedEntries) {
			for (int i = 0; i < this.pinnedEntries.size(); ++i) {
				ChatLogEntry entry = (ChatLogEntry) this.pinnedEntries.get(i);
				if (entry.getType() == type) {
					result.add(entry);
				}
			}
		}

		synchronized (source) {
			for (int i = 0; i < source.size(); ++i) {
				ChatLogEntry entry = (ChatLogEntry) source.get(i);
				if (entry.getType() == type) {
					result.add(entry);
				}
			}
		}

		return result;
	}

	/**
	 * All four corners get one color, so the bar is flat.
	 */
	public void updateHateColor(boolean blink) {
		int color = this.getFadeColor(blink);
		this.hateBar.setColors(color, color, color, color);
	}

	public void resetHateBar() {
		this.animateHateBar((BattleCharacter) null, true);
	}

	public void fadeHateBarTo(BattleCharacter bc) {
		this.animateHateBar(bc, false);
	}

	/**
	 * Moves hateFade toward the mob's getSpeedF and resizes the bar. A null mob changes the value
	 * only when resetToMax (to 255). A mob other than targetId clears tracking so the next call
	 * adopts a mob.
	 */
	public void animateHateBar(BattleCharacter bc, boolean resetToMax) {
		if (bc == null) {
			if (resetToMax) {
				this.hateFade = 255;
			}
		} else if (GameConfig.newLayout == 1) {
			if (this.targetId == -1) {
				this.targetId = bc.getTargetIdValue();
			}

			if (bc.getTargetIdValue() == this.targetId) {
				int speed = bc.getSpeedF();
				if (speed != this.hateFade) {
					int distance = Math.abs(speed - this.hateFade);
					// New layout step: distance / fps * fadeStep, at least 1 and at most the
					// distance. With distance 60, 30 fps and fadeStep 8 the step is 16, so the gap
					// closes in 4 calls.
					int step = (int) ((float) distance / FrameTimer.getFps() * this.fadeStep);
					if (step > distance) {
						step = distance;
					}

					if (speed < this.hateFade) {
						if (step < 1) {
							--this.hateFade;
						} else {
							this.hateFade -= step;
						}

						if (this.hateFade < 0) {
							this.hateFade = 0;
						}
					} else {
						if (step < 1) {
							++this.hateFade;
						} else {
							this.hateFade += step;
						}

						if (this.hateFade > speed) {
							this.hateFade = speed;
						}
					}
				}
			} else {
				this.targetId = -1;
				this.hateFade = 0;
				this.pendingHit = false;
			}
		} else {
			if (this.targetId == -1) {
				this.targetId = bc.getTargetIdValue();
			}

			if (bc.getTargetIdValue() == this.targetId) {
				int speed = bc.getSpeedF();
				// Old layout: while the value is steady the bar holds; a change ends the hold and
				// resets holdTime to 0, so draining starts only after more than 3000 ms at one
				// value.
				if (this.pendingHit) {
					if (this.lastValue == speed) {
						// after holding steady long enough the bar slowly drains
						if (this.holdTime > this.holdDuration) {
							if (this.holdCounter >= this.holdInterval) {
								if (128 < this.hateFade) {
									this.hateFade -= 2;
								} else {
									--this.hateFade;
								}

								if (this.hateFade < 0) {
									this.hateFade = 0;
								}

								this.holdCounter = 0;
							} else {
								this.holdCounter = (int) (this.holdCounter + FrameTimer.getFrameDelta());
							}
						} else {
							this.holdTime = (int) (this.holdTime + FrameTimer.getFrameDelta());
						}
					} else {
						this.pendingHit = false;
						this.holdTime = 0;
					}
				} else if (speed != this.hateFade) {
					// The step uses integer division: a gap of 240 at 30 fps moves 2 per call,
					// while a gap of 100 gives 0 and so moves 1.
					int diff = speed - this.hateFade;
					int step = Math.abs(diff / (FrameTimer.getFps() * this.fadeRate));
					if (diff < 0) {
						if (step < 1) {
							--this.hateFade;
						} else {
							this.hateFade -= step;
						}

						if (this.hateFade < 0) {
							this.hateFade = 0;
						}
					} else {
						if (step < 1) {
							++this.hateFade;
						} else {
							this.hateFade += step;
						}

						if (this.hateFade > speed) {
							this.hateFade = speed;
						}
					}
				} else {
					// Reaching the target value starts a hold at it.
					this.pendingHit = true;
					this.lastValue = speed;
				}
			} else {
				this.targetId = -1;
				this.hateFade = 0;
				this.pendingHit = false;
			}
		}

		// Width scales with hateFade / 255: with a 100-pixel rect and hateFade 128 it is 50, or 52
		// in the old layout, which adds 4 pixels of padding.
		int width;
		if (GameConfig.newLayout == 1) {
			width = (this.hateRect[2] - this.hateRect[0]) * this.hateFade / 255;
			this.hateBar.setSize(width, this.hateBarHeight);
		} else {
			width = (this.hateRect[2] - this.hateRect[0] + this.hateBarPadding) * this.hateFade / 255;
			this.hateBar.setSize(width, this.hateBarHeight);
		}

	}

	/**
	 * Loads the native layouts and every value derived from them; must run before draw, touch
	 * handling or updateLinePositions.
	 */
	public void loadLayouts() {
		layoutName = "/ui/chat_log_new.dat";
		NativeUImanager.loadSsaFileB(AssetHolder.assets, "/ui/chat_log_new.dat", partFiles[0], 0.0F);
		for (int i = 1; i < partFiles.length; i++) {
			NativeUImanager.AddBmpFile(AssetHolder.assets, layoutName, partFiles[i]);
		}

		NativeUImanager.setPosition(layoutName, this.windowPosition[0], this.windowPosition[1]);
		// This initial frame lasts only until the frame 2 set near the end.
		if (GameConfig.charaNameEnabled == 1) {
			this.mode = 5;
		} else if (GameConfig.newLayout == 1) {
			this.mode = 4;
		} else {
			this.mode = 1;
		}

		NativeUImanager.gotoFrame(layoutName, this.mode);
		if (GameConfig.chatModeButtons == 1) {
			NativeUImanager.loadSsaFileB(AssetHolder.assets, this.buttonLayouts[0], partFiles[0], 0.0F);
			for (int i = 1; i < partFiles.length; i++) {
				NativeUImanager.AddBmpFile(AssetHolder.assets, this.buttonLayouts[0], partFiles[i]);
			}

			NativeUImanager.gotoFrame(this.buttonLayouts[0], 1);
			// say_mode is read, but the y offset is then fixed at 125, the same gap used to place
			// the bar below.
			this.modeBarOffset = NativeUImanager.getPartsPosition(this.buttonLayouts[0], "say_mode");
			this.modeBarOffset[1] = 125;
			NativeUImanager.setPosition(this.buttonLayouts[0], this.windowPosition[0], this.windowPosition[1] - 125);
			this.modeBarPos[0] = this.windowPosition[0];
			this.modeBarPos[1] = this.windowPosition[1] - 20;
			NativeUImanager.loadSsaFileB(AssetHolder.assets, this.buttonLayouts[1], partFiles[0], 0.0F);
			for (int i = 1; i < partFiles.length; i++) {
				NativeUImanager.AddBmpFile(AssetHolder.assets, this.buttonLayouts[1], partFiles[i]);
			}

			NativeUImanager.gotoFrame(this.buttonLayouts[1], 1);
			getInstance().setInputMode(0);
		}

		int[] hatePos = NativeUImanager.getPartsPosition(layoutName, "e_hate_hit");
		this.hateRect = hatePos;
		// Bar height comes from the part rectangle; the sub bar is half of it rounded up (7 gives
		// 4) and sits right under the main bar.
		this.hateBarHeight = hatePos[3] - hatePos[1];
		this.hateBar = new ColorPolygon(hatePos[0], hatePos[1], 0, this.hateBarHeight);
		this.hateBar.setColors(-256, -256, -256, -256);
		this.hateBarHalfHeight = (this.hateBarHeight + 1) / 2;
		this.hateBarSub = new ColorPolygon(this.hateRect[0], this.hateRect[1] + this.hateBarHeight, 0, this.hateBarHalfHeight);
		this.hateBarSub.setColors(-65281, -65281, -65281, -65281);
		if (GameConfig.newLayout == 1) {
			int[] backPos = NativeUImanager.getPartsPosition(layoutName, "e_hate_back_hit");
			this.hateBarBack = new ColorPolygon(backPos[0], backPos[1], backPos[2] - backPos[0], backPos[3] - backPos[1]);
		} else {
			// The old layout background spans the bar width plus the padding.
			this.hateBarBack = new ColorPolygon(this.hateBar.x, this.hateBar.y, this.hateRect[2] - this.hateRect[0] + this.hateBarPadding, this.hateBar.height);
		}

		this.hateBarBack.setColors(-16777216, -16777216, -16777216, -16777216);
		this.logLinePositions = new int[22][4];
		this.logLinePositions[0] = NativeUImanager.getPartsPosition(layoutName, "log1_str");
		this.logLinePositions[1] = NativeUImanager.getPartsPosition(layoutName, "log2_str");
		this.logLinePositions[2] = NativeUImanager.getPartsPosition(layoutName, "log3_str");
		this.logLinePositions[3] = NativeUImanager.getPartsPosition(layoutName, "log4_str");
		this.logLinePositions[4] = NativeUImanager.getPartsPosition(layoutName, "log5_str");
		this.logLinePositions[5] = NativeUImanager.getPartsPosition(layoutName, "log6_str");
		this.logLinePositions[6] = NativeUImanager.getPartsPosition(layoutName, "log7_str");
		this.logLinePositions[7] = NativeUImanager.getPartsPosition(layoutName, "log8_str");
		this.logLinePositions[8] = NativeUImanager.getPartsPosition(layoutName, "log9_str");
		this.logLinePositions[9] = NativeUImanager.getPartsPosition(layoutName, "log10_str");
		this.logLinePositions[10] = NativeUImanager.getPartsPosition(layoutName, "log11_str");
		this.logLinePositions[11] = NativeUImanager.getPartsPosition(layoutName, "log12_str");
		this.logLinePositions[12] = NativeUImanager.getPartsPosition(layoutName, "log13_str");
		this.logLinePositions[13] = NativeUImanager.getPartsPosition(layoutName, "log14_str");
		this.logLinePositions[14] = NativeUImanager.getPartsPosition(layoutName, "log15_str");
		this.logLinePositions[15] = NativeUImanager.getPartsPosition(layoutName, "log16_str");
		this.logLinePositions[16] = NativeUImanager.getPartsPosition(layoutName, "log17_str");
		this.logLinePositions[17] = NativeUImanager.getPartsPosition(layoutName, "log18_str");
		this.logLinePositions[18] = NativeUImanager.getPartsPosition(layoutName, "log19_str");
		this.logLinePositions[19] = NativeUImanager.getPartsPosition(layoutName, "chat_str");
		this.logLinePositions[20] = NativeUImanager.getPartsPosition(layoutName, "e_lv_str");
		this.logLinePositions[21] = NativeUImanager.getPartsPosition(layoutName, "e_name_str");
		for (int i = 0; i < this.linePositions.length; i++) {
			this.linePositions[i][0] = this.logLinePositions[i][0];
			this.linePositions[i][1] = this.logLinePositions[i][1];
		}

		// Width and font size are read from log1_str before that slot is replaced with the log
		// part below.
		this.logWidth = this.logLinePositions[0][2] - this.logLinePositions[0][0];
		this.mode = 2;
		NativeUImanager.gotoFrame(layoutName, 2);
		this.chatType = 0;
		NativeUImanager.changeScale(layoutName, "e_hp_ber", 0.0F, 1.0F);
		NativeUImanager.changeScale(layoutName, "hate_ber", 0.0F, 1.0F);
		this.visibleLines = 0;
		fontSize = this.logLinePositions[0][3] - this.logLinePositions[0][1];
		this.levelText = "";
		this.nameText = "";
		this.nameColor = -1;
		this.currentMessage = null;
		this.logLinePositions[0] = NativeUImanager.getPartsPosition(layoutName, "log");
		if (FileSizeTable.getInstance().isReady()) {
			// Filters are saved per job id, so each character keeps its own mask. Without the
			// table all types are shown, as in FilterOptionView.
			filterMask = ISFramework.getContext().getSharedPreferences("FILTER" + PlayerActor.getInstance2().getJobId(), 0).getInt("FILTER", 0);
		} else {
			filterMask = 0;
		}

		// State 0 makes the next updateState apply the default row count.
		this.state = 0;
		this.suspended = false;
		this.chatModePending = false;
	}

	/**
	 * Does nothing.
	 */
	public void onLogHit(int type, int id, String text) {}

	/**
	 * Centres the bracketed title in text, from the character with code 12304 through the one with
	 * code 12305 or to the end, by padding it with full-width spaces, and adds it as a type 7
	 * line. Text without the opening character is ignored, and text before it is dropped.
	 */
	public void addCenteredText(String text) {
		int openIndex = text.indexOf(12304);
		if (openIndex != -1) {
			int closeIndex = text.indexOf(12305);
			float density = GlTextRenderer.getScreenInfo().getDensity();
			GlTextRenderer.setFontSize(fontSize);
			String title = closeIndex != -1 ? text.substring(openIndex, closeIndex + 1) : text.substring(openIndex);
			float halfTitle = GlTextRenderer.measureTextWidth(title) / 2.0F;
			float halfLine = (float) (this.logWidth / 2);
			float halfSpace = 8.0F * density;
			float fullSpace = density * 12.0F;
			float offset = halfLine - halfTitle;
			// At density 1, a logWidth of 200 and a title width of 80 give offset 60 and count 5,
			// so 6 spaces are built; 60 % 12 is 0, so no half space. An offset of 70 leaves 10,
			// and 10 / 8 > 0.5 adds one.
			int count = (int) (offset / fullSpace);
			String padding = "";

			// pad with ideographic spaces, plus one half space when needed
			for (int i = 0; i <= count; ++i) {
				padding = padding + "\u3000";
			}

			if (0.5F < offset % fullSpace / halfSpace) {
				padding = padding + " ";
			}

			String line;
			// A title whose offset is under one full space gets no padding.
			if (count >= 1) {
				line = padding + title;
			} else {
				line = title;
			}

			getInstance().addMessage(7, 0, line);
		}

	}

	public void setNoticeText(String text) {
		if (this.noticeLine == null) {
			// Created once as a type 7 entry and reused afterwards; only its text changes.
			this.noticeLine = new ChatLogEntry(7, 0, text, "", 0);
		} else {
			this.noticeLine.settext(text);
		}

	}

	public void addMessage(int type, int id, String val) {
		// No sender name and no extra delay, so the lines wait only the 1000 ms every entry gets.
		this.appendMessage(type, id, val, (String) null, 0);
	}

	// Other names the scenes use for the members above.
	public void init() {
		// init and release map onto loadLayouts and clearAll.
		this.loadLayouts();
	}

	public void release() {
		this.clearAll();
	}

	public void update() {
		// Runs the queue, timers, state machine and status icons.
		this.updateStatusIcons();
	}

	// refreshed with the other server state every 100 ms


	public void clearSelection() {
		this.resetChatHit();
	}


	public boolean handleTouchDown(int touchIndex) {
		return this.handleTouch(touchIndex);
	}



	// the log pulled open by a drag, or on its way back
	public boolean isOpen() {
		return this.state == 6 || this.state == 7;
	}

	public void setMode(int newState) {
		this.setState(newState);
	}


	public void clear() {
		this.clearNoticeLine();
	}



	public void addLine(int type, int id, String val) {
		this.addMessage(type, id, val);
	}

	public void addTimedMessage(int type, int id, String msg, int timeLeft) {
		// Both add to the timed list without a sender; their delay runs before the 1000 ms queue
		// wait.
		this.addTimedEntry(type, id, msg, null, timeLeft);
	}

	public void addMessageAt(int type, int id, String msg, int timeLeft) {
		this.addTimedEntry(type, id, msg, null, timeLeft);
	}




	public static String[] wrapLines(String msg, String otherData, int lineWidth) {
		return wrapChars(msg, otherData, lineWidth);
	}


	public void addMessageLevel(int type, int id, String val, int timeLeft) {
		this.appendMessage(type, id, val, (String) null, timeLeft);
	}

	/**
	 * One log line: type (color and filter kind), sender id, text, sender name, and the ms left
	 * before the queue or timed list releases it.
	 */
	public static class ChatLogEntry {
		/**
		 * Indexed by chat type through getColor; its 23 entries also bound chatType in draw.
		 */
		public static final int[] colors = new int[] { -1, -986896, -24536, -4944686, -14109446, -14099346, -3966, -10197816, -57716, -8355712, -3966, -3966, -4263936, -14099346, -354666, -3966,
				-331646, -1, -256, -354666, -986896, -986896, -3276851 };
		private int type;
		private int id;
		private String text;
		private String sender;
		int timeLeft;

		public ChatLogEntry(int type, int id, String text, String sender, int timeLeft) {
			// The type is reduced modulo 23 so it can index colors: 25 becomes 2. A negative type
			// stays negative and getColor falls to its default.
			this.type = type % colors.length;
			this.id = id;
			this.text = text;
			this.sender = sender;
			// 1000 ms is added to every delay, so even a zero delay waits ten queue runs.
			this.timeLeft = timeLeft + 1000;
		}

		static int getid(ChatLogEntry entry) {
			return entry.id;
		}

		static String textOf(ChatLogEntry entry) {
			return entry.text;
		}

		static int gettype(ChatLogEntry entry) {
			return entry.type;
		}

		static void settype(ChatLogEntry entry, int type) {
			entry.setType(type);
		}

		private void setType(int type) {
			this.type = type;
		}

		public int getColor() {
			int index = 0;
			// Types 0 to 15 and 18 to 22 use their own index, 99 uses 16, 10000 uses 0, and every
			// other type, 16 and 17 included, uses 17.
			switch (this.type) {
			case 99:
				index = 16;
				break;
			case 10000:
				index = 0;
				break;
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			case 2:
				index = 2;
				break;
			case 3:
				index = 3;
				break;
			case 4:
				index = 4;
				break;
			case 5:
				index = 5;
				break;
			case 6:
				index = 6;
				break;
			case 7:
				index = 7;
				break;
			case 8:
				index = 8;
				break;
			case 9:
				index = 9;
				break;
			case 10:
				index = 10;
				break;
			case 11:
				index = 11;
				break;
			case 12:
				index = 12;
				break;
			case 13:
				index = 13;
				break;
			case 14:
				index = 14;
				break;
			case 15:
				index = 15;
				break;
			default:
				index = 17;
				break;
			case 18:
				index = 18;
				break;
			case 19:
				index = 19;
				break;
			case 20:
				index = 20;
				break;
			case 21:
				index = 21;
				break;
			case 22:
				index = 22;
			}

			return colors[index];
		}

		public int getId() {
			return this.id;
		}

		public String getDisplayName() {
			// With character names on, the cache may add the character name for the id; this
			// string is both drawn and measured for name taps.
			return GameConfig.charaNameEnabled == 1 ? CharaNameCache.getInstance().appendCharaNameIfEnabled(this.sender, this.id) : this.sender;
		}

		public String gettext() {
			return this.text;
		}

		public String getText() {
			return this.text;
		}

		public int getSenderId() {
			return this.id;
		}

		public int getType() {
			return this.type;
		}

		public void settext(String text) {
			this.text = text;
		}

		public ChatLogEntry(int type, int id, String text, String sender) {
			// Keeps the type as given and sets timeLeft to 0 with no added delay.
			this.type = type;
			this.id = id;
			this.text = text;
			this.sender = sender;
			this.timeLeft = 0;
		}
	}
}
