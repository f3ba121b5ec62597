/*
 * Holds one shared script state, an ItemWindow, behind a lazily created singleton and hands it to
 * scenes, camera and menus through thin getters and forwarders. Each frame, tick adds the frame
 * delta to three counters. For every 100 units it runs one script step, which also advances a
 * staged area-change machine: file checks, downloads, server area requests, fades, then enterArea
 * and finishAreaEntry. tick also rebuilds stateFlags from regionA and regionB, and isCutscene and
 * isPassThrough read them, so they reflect the latest tick. computeStats runs item script lines
 * through parseScriptLine, which adds stat bonuses into a buffer laid out like STAT_NAMES and
 * keeps VAL registers in statMap.
 */
package app.renbetra;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ResourcePaths;
import app.config.TaskQueue;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.field.FieldScene;
import app.field.MapManager;
import app.input.KeyInput;
import app.player.PlayerActor;
import app.scene.LoginScene;
import app.skill.ItemInventory;
import app.skill.MascotManager;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.ui.EnvEffectManager;
import app.ui.MiniWindow;
import app.ui.NpcLogWindow;
import app.ui.ScreenFade;
import app.ui.SpriteManager;
import app.ui2.GroupMenu;
import app.ui2.GuildQuestMenu;
import app.ui2.VirtualKeypad;
import audio.BgmPlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;
import geometry.TouchPoint;
import geometry.Vector3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScriptManager {
	/**
	 * The one shared instance. resetInstance and reset swap in a new object, so any reference a
	 * caller kept still points at the old one with its old script state.
	 */
	private static ScriptManager instance;

	/**
	 * Creates the instance on first use and returns that same object afterwards until
	 * resetInstance replaces it.
	 */
	public static ScriptManager getInstance() {
		if (instance == null) {
			instance = new ScriptManager();
		}
		return instance;
	}

	// --- script execution state ---
	ItemWindow scriptState;
	/**
	 * pendingFlag is 1 between setPending(true) and setPending(false) and freezes tick's counters
	 * meanwhile. stage is the current step of the area-change machine in tick: 0 when idle, and
	 * set back to 0 when a transition ends or fails.
	 */
	private int pendingFlag,stage;
	/**
	 * Rebuilt by each tick: 0x101 or 0x102 while regionA is 2, where isCutscene reads bit 0x1 and
	 * isPassThrough reads bit 0x2, and 0x1000 after a step of an allowed area change. setAreaState
	 * and resetScript clear it.
	 */
	int stateFlags;
	/**
	 * Wall-clock milliseconds of the last moment the player moved on a private field, had a menu
	 * or dialog open, or had a tap consumed. tick swallows taps that come within 1000 ms of it.
	 */
	private long lastTickTime;
	/**
	 * Read and cleared by stage 7 of the area change. At 9266 that stage restores savedSound as
	 * the fade alpha and savedEffect as the action state before a 20-frame fade in.
	 */
	private int pendingMode;
	private int savedEffect;
	private int savedSound;

	/**
	 * Frame-time accumulators fed by tick. Because they are ints, each compound add of the double
	 * delta drops its fraction, so 5 plus 16.7 stores 21.
	 */
	public int tickCounter;
	public int slowTickCounter;
	public int cycleTickCounter;

	/**
	 * Grows by 100 per machine step while stage 4 waits for the download (gives up past 60000) or
	 * stage 11 waits for the party-only area ID (gives up past 20000). It is reset when either
	 * wait begins.
	 */
	private int waitTime;  // area change wait counter
	/**
	 * VAL registers and setPercent results by key, with Integer values. It is null until
	 * computeStats creates it, so computeStats must run before any VAL lookup in resolveStatValue.
	 */
	private HashMap statMap;
	/**
	 * While non-empty, parseScriptLine drops every line that does not contain this text. It is set
	 * by a checkServerEvent line whose event flag is off.
	 */
	private String pendingEndMarker;

	// stat names used by parseScriptLine
	public static final String[] STAT_NAMES = {
		"bStr", "bInt", "bVit", "bAgi", "bDex", "bLuk", "bBasicInt", "bBasicVit",
		"bAtk", "bMatk", "bAtkRate", "bMatkRate", "bAspdAddRate", "bCastrate",
		"bSubDmg", "bDef", "bMdef"
	};

	/**
	 * Starts with a fresh ItemWindow and all counters at zero; stage, pendingFlag and lastTickTime
	 * rely on Java's default of 0.
	 */
	private ScriptManager() {
		scriptState = new ItemWindow();
		pendingMode = 0;
		savedEffect = 0;
		savedSound = 0;
		tickCounter = 0;
		slowTickCounter = 0;
		cycleTickCounter = 0;
		waitTime = 0;
		statMap = null;
		pendingEndMarker = "";

		stateFlags = 0;
	}

	/**
	 * Replaces the instance with a fresh one. Unlike resetScript, it does not release the old
	 * script state or clear SceneController's current scene.
	 */
	public static ScriptManager resetInstance() {
		instance = new ScriptManager();
		return instance;
	}

	/**
	 * Removes every occurrence, anywhere in the string, of "set", spaces, braces and "L_E:", so "{
	 * set bStr += 3 }" becomes "bStr+=3".
	 */
	private String normalizeToken(String token) {
		return token.replace("set", "").replace(" ", "").replace("}", "").replace("L_E:", "").replace("{", "");
	}

	/**
	 * Resolves a script operand in a fixed order: player stats (mLv, mStr and the like); bonus
	 * stats read from getStatArray at fixed slots whose layout differs from STAT_NAMES; VAL0 to
	 * VAL20 from statMap; then an integer literal. Anything else yields 0, so "VAL4" never set
	 * gives 0 and "12" gives 12.
	 */
	private int resolveStatValue(String key) {
		switch (key) {
			case "mLv":
				return PlayerActor.getInstance2().getLevel();
			case "mAgi":
				return PlayerActor.getInstance2().getAgi();
			case "mDex":
				return PlayerActor.getInstance2().getDex();
			case "mLuk":
				return PlayerActor.getInstance2().getLuk();
			case "mStr":
				return PlayerActor.getInstance2().getStr();
			case "mVit":
				return PlayerActor.getInstance2().getVit();
			case "bAtk":
				return getInstance().getStatArray()[10];
			case "bDef":
				return getInstance().getStatArray()[18];
			case "bMatk":
				return getInstance().getStatArray()[14];
			case "bAtkRate":
				return getInstance().getStatArray()[12];
			case "bBasicVit":
				return getInstance().getStatArray()[111];
			case "bMdef":
				return getInstance().getStatArray()[21];
			case "bSubDmg":
				return getInstance().getStatArray()[63];
			case "bBasicInt":
				return getInstance().getStatArray()[110];
			case "bMatkRate":
				return getInstance().getStatArray()[17];
			case "bCastrate":
				return getInstance().getStatArray()[42];
			case "bAspdAddRate":
				return getInstance().getStatArray()[33];
		}
		// lookup value table (check local registers first)
		for (int i = 0; i < 21; i++) {
			// A VAL name ends the search here even when unset, returning 0 rather than falling
			// through to the number parse.
			if (key.equals("VAL" + i)) {
				if (statMap.containsKey("VAL" + i))
					return ((Integer) statMap.get("VAL" + i)).intValue();
				return 0;
			}
		}
		// Unknown names and malformed numbers both land here and count as 0 instead of failing the
		// line.
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0;
		}
	}


	// -----------------------------------------------------------------
	// --- check resource files (zip vs map area) ---
	// -----------------------------------------------------------------
	static public boolean verifyAreaFiles(int areaId) {
		// Checks that each file the area needs has the size FileSizeTable lists. It returns true
		// when they all match, and false when a repair pass still leaves bad files or anything
		// throws. Area 700000 is exempt and passes at once.
		if (areaId == 700000) return true;

		String[] names = FieldScene.getBgmFiles(areaId);
		// Sizes line up with names by index. The loop stops at the shorter array, so names without
		// a size go unchecked.
		int[] size = FileSizeTable.getInstance().lookupSizes(names);

		ArrayList chkAry = new ArrayList();
		chkAry.clear();

		boolean check = true;
		try {
			for (int i = 0; i < names.length && i < size.length; i++) {
				File f = new File(ResourcePaths.baseDir + "/" + names[i]);

				// File.length is 0 for a missing file, so a missing file is treated like an empty
				// one below.
				if (f.length() == size[i]) continue;
				// In release builds (debug level 0), and for empty or missing files at any level,
				// the file is queued for the repair pass.
				if (ResourcePaths.getDebugLevel() == 0 || f.length() <= 0) {
					chkAry.add(names[i]);
					continue;
				}

				// Only with debug on and a non-empty mismatched file: the size difference is shown
				// in a toast and the method reports success at once, leaving the remaining files
				// unchecked.
				ISFramework.showToast(
						"area" + areaId + "のファイルサイズに差異があります。" + f.length() + "/" + size[i] +
								"\r\nファイル名:" + f.getName()
				);
				return true;
			}
			// Repair pass: fetch app.zip, then measure only the queued files again.
			if (chkAry.size() != 0) {
				FileSizeTable.downloadFile(FileSizeTable.getHostUrl() + "app.zip", "/app.zip");
				String[] errArea = new String[chkAry.size()];

				for (int i = 0; i < chkAry.size(); i++) {
					errArea[i] = (String) chkAry.get(i);
				}
				// Looking up sizes for errArea alone keeps size[i] aligned with chkAry index i.
				size = FileSizeTable.getInstance().lookupSizes(errArea);

				for (int i = 0; i < chkAry.size() && i < size.length; i++) {
					File f = new File(ResourcePaths.baseDir + "/" + (String) chkAry.get(i));
					if (f.length() != size[i]) {
						// A file that is still the wrong size is deleted, a failed delete is only
						// logged, and the result becomes false either way.
						if (!f.delete()) {
							NativeConnection.log("dff: " + (String) chkAry.get(i));
						}
						check = false;
					}
				}
			}
			return check;

		} catch (Exception e) {
			// Any exception counts as a failed check. Stages 8 and 12 of tick treat false as an
			// invalid area.
			NativeConnection.log("cf: " + e);
			return false;
		}
	}

	// -----------------------------------------------------------------
	// --- script state ---
	// -----------------------------------------------------------------
	public void setSavedEffect(int val) {
		savedEffect = val;
	}

	public void setActionState(byte val) {
		scriptState.setActionState(val);
	}

	/**
	 * Out-of-range indexes, negative ones included, are ignored. setStat29, setStat38 and the
	 * table getters have no such check.
	 */
	public void setStatAt(int idx, int val) {
		if (scriptState.table.length > idx && idx >= 0) scriptState.table[idx] = val;
	}

	public void setStat29(int val) {
		scriptState.table[29] = val;
	}

	public void applyStats(int[] src) {
		scriptState.setStats(src);
	}

	/**
	 * True only while a script runs with regionA 0 and no locks held, and its subMode is none of
	 * 3, 9, 13, 16, 18 or 19. isBlocked is the running-but-not-ready case.
	 */
	public boolean isReadyForScript() {
		if (!scriptState.running || scriptState.regionA != 0 || scriptState.lockCount != 0) return false;
		int s = scriptState.subMode;
		if (s == 9 || s == 3 || s == 13 || s == 16 || s == 18 || s == 19) return false;
		return true;
	}

	/**
	 * Exceptions from the request are swallowed and shown as a toast only at debug level 1.
	 */
	public void runServerRequest(int param, int cmd) {
		try {
			scriptState.runRequest(param, cmd);
			// If items remain in the cram list once the request ends with no script running,
			// setPending(true) stops the player and freezes tick's counters.
			if (ItemInventory.getInstance().getCramItems().size() > 0 && !scriptState.running) {
				setPending(true);
			}
		} catch (Exception e) {
			if (ResourcePaths.getDebugLevel() == 1) ISFramework.showToast("executeServerRequest " + e);
		}

	}

	// -----------------------------------------------------------------
	// --- state queries ---
	// -----------------------------------------------------------------
	public int getServerValue() {
		// Any exception while reading value 8011 is reported as 0.
		try {
			return scriptState.getValue(8011);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getLastName() {
		return scriptState.lastName;
	}

	public int getCounterM5() {
		return scriptState.counterM5;
	}

	public int getCounterN5() {
		return scriptState.counterN5;
	}

	public int getCounterL5() {
		return scriptState.counterL5;
	}

	public ItemWindow getState() {
		return scriptState;
	}

	public int getLevel() {
		return scriptState.level;
	}

	public boolean isPlaying() {
		return scriptState.running;
	}

	public ItemWindow getScriptStateRef() {
		return scriptState;
	}

	// -----------------------------------------------------------------
	// --- compute stats from item list ---
	// -----------------------------------------------------------------
	public int[] computeStats(String[] items, int repeat) {
		// Each call starts a fresh register map and clears any skip marker, so one item list
		// cannot leak VALs or a pending skip into the next. Buffer index i holds STAT_NAMES[i],
		// and every stat add is multiplied by repeat: items {"set bStr += 3"} with repeat 2 give
		// buf[0] = 6.
		int[] buf = new int[STAT_NAMES.length];
		statMap = new LinkedHashMap();
		pendingEndMarker = "";

		for (int i = 0; i < items.length; i++) {
			parseScriptLine(items[i], repeat, buf);
		}
		return buf;
	}

	// -----------------------------------------------------------------
	// --- getters / setters ---
	// -----------------------------------------------------------------
	public int getActionCount() {
		return scriptState.getActionCount();
	}

	public int getStat104() {
		return scriptState.getStatAt(104);
	}

	public int getStatAt(int idx) {
		return scriptState.getStatAt(idx);
	}

	public int[] getStatArray() {
		return scriptState.getStatArray();
	}

	public void clearStats() {
		scriptState.clearStats();
	}

	public void clearScriptFlag() {
		scriptState.setBusy(false);
	}

	public boolean isPending() {
		return pendingFlag == 1;
	}

	// -----------------------------------------------------------------
	// --- script flag / controls ---
	// -----------------------------------------------------------------
	public void setScriptFlag(boolean on) {
		scriptState.setBusy(on);
	}

	/**
	 * Advances the script, then passes input to SceneController only while a sub scene is held.
	 */
	public void updateEntities() {
		scriptState.updateScript();
		if (scriptState.sceneHeld) {
			SceneController.getInstance().handleInput();
		}
	}

	public void setStatArray(int[] src) {
		scriptState.setStatArray(src);
	}

	public boolean isInside(float x, float y, VirtualKeypad obj) {
		return scriptState.handleQuestTouch(x, y, obj);
	}

	public boolean isInsideTouch(TouchPoint ti, VirtualKeypad obj) {
		return isInside(ti.x, ti.y, obj);
	}

	public boolean isInsideScreenTouch(TouchPoint ti) {
		return scriptState.isInsideScreen(ti.x, ti.y);
	}

	public boolean isFlagSet(int idx) {
		return scriptState.isFlagSet(idx);
	}

	/**
	 * The old state is released before it is replaced. The flags and SceneController's current
	 * scene are then cleared, so nothing from the old script stays held.
	 */
	public void resetScript() {
		scriptState.releaseState();
		scriptState = new ItemWindow();
		stateFlags = 0;
		SceneController.getInstance().clearCurrentScene();
	}

	// -----------------------------------------------------------------
	// --- area transition / state ---
	// -----------------------------------------------------------------
	public boolean isAreaWaiting() {
		// True while the script view with regionB 100 is up; tick maps that pair to the
		// pass-through flags 0x102.
		return scriptState.regionA == 2 && scriptState.regionB == 100;
	}

	/**
	 * Runs after the map of a new area is loaded. It drops environment effects and the player's
	 * item list, prepares the area in the script state, checks the start height and turns camera
	 * collision back on. Any exception is printed and swallowed.
	 */
	public void finishAreaEntry() {
		try {
			// dispose resources
			EnvEffectManager.getInstance().releaseAll();
			PlayerActor.getInstance2().getItemList().clear();

			// open field
			scriptState.currentAreaId = MapManager.getInstance().getAreaId();
			scriptState.prepareArea(0, 4, MapManager.getInstance().getAreaId());
			scriptState.resetAreaState();

			// height check
			if (MapManager.getInstance().getHeightOrSlope(PlayerActor.getInstance2().getInstance().x,
					PlayerActor.getInstance2().getInstance().z, false) >= 25.5f) {
				// A start point whose height or slope reads 25.5 or more counts as buried. When
				// isSceneReady is false, the player gets the error lines with the coordinates cast
				// to int and a save-point warp is requested; otherwise only a debug line is
				// logged.
				if (!PlayerActor.getInstance2().isSceneReady()) {
					ChatLogView.getInstance().addMessage(8, 0,ISFramework.getString("failed_to_locate_map_error_message"));
					ChatLogView.getInstance().addMessage(8, 0,ISFramework.getString("failed_to_locate_map_error_code")+
							(int) PlayerActor.getInstance2().getInstance().x + "Y" + (int) PlayerActor.getInstance2().getInstance().z);
					MapManager.getInstance().requestSavePoint();
				} else {
					ChatLogView.getInstance().addMessage(8, 0,
							"[デバッグ]スタート位置のハイトが埋まっています。GMは復活位置にワープしません。");
				}
			}
			CameraManager.getPrimaryRig().setIgnoreCollision(false);

			if (GameConfig.mascotEnabled == 1) {
				MascotManager.getInstance().refreshAllPositions();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so music resumes even when the entry steps above fail.
		BgmPlayer.getInstance().resumePending();
	}

	public boolean isScriptRunning() {
		// True from setAreaTarget until the area change in tick completes, fails or is refused.
		return scriptState.loadingArea;
	}

	/**
	 * Enters areaId with the player at (x, surface height, y), where y is used as the depth
	 * coordinate z. Player and camera face by the script state's cameraYaw and cameraAngle. UI,
	 * sprites, route and timers are reset before the map loads, and finishAreaEntry runs last.
	 */
	public void enterArea(int areaId, int x, int y) {
		ScreenFader.setAlpha(0);
		NpcLogWindow.getInstance().resetState();
		SpriteManager.getInstance().clearAll();
		scriptState.setAreaPair(areaId, 2);
		scriptState.clearRoute();
		instance.resetTimers();
		NativeConnection.prepareAreaEntry();
		MapManager.getInstance().enterArea(areaId, 0);
		PlayerActor.getInstance2().copyPosition(new Vector3((float) x, MapManager.getInstance().getSurfaceHeight((float) x, (float) y), (float) y));
		PlayerActor.getInstance2().getDirection().y = scriptState.cameraYaw;
		CameraManager.getPrimaryRig().setPaused(false);
		CameraManager.getPrimaryRig().resetFor(PlayerActor.getInstance2());
		CameraManager.getPrimaryRig().setBasePosition(PlayerActor.getInstance2().getInstance());
		CameraManager.getPrimaryRig().setYawMirrored(scriptState.cameraAngle);
		ChatLogView.getInstance().resetChatHit();
		PlayerActor.getInstance2().clearPendingMove();
		MiniWindow.getInstance().clearLines();
		finishAreaEntry();
	}

	/**
	 * Also clears stateFlags, which stay 0 until the next tick rebuilds them.
	 */
	public void setAreaState(int packed, int state) {
		scriptState.setAreaPair(packed, state);
		stateFlags = 0;
	}

	public int getStat38() {
		return scriptState.table[38];
	}

	public void setSavedSound(int val) {
		savedSound = val;
	}

	public void setPendingMode(int val) {
		pendingMode = val;
	}

	/**
	 * Turning it on also stops the player. While on, tick returns early without advancing time or
	 * running steps.
	 */
	public void setPending(boolean on) {
		if (on) {
			PlayerActor.getInstance2().moveTo(0, 0);
			pendingFlag = 1;
		} else {
			pendingFlag = 0;
		}
	}

	public void setStatEntry(int idx, short val) {
		scriptState.setStatEntry(idx, val);
	}

	/**
	 * Sets bit 0x10 of cellStep, and only while the player is not casting.
	 */
	public void resetFlagBit() {
		if (!PlayerActor.getInstance2().isCasting())
			scriptState.cellStep |= 0x10;
	}

	public int getStat29() {
		return scriptState.table[29];
	}

	public int[] getStatsRef() {
		return scriptState.table;
	}

	/**
	 * Arms the area-change machine in tick. x and y are in 1/256 units, since stage 8 divides them
	 * by 256 before enterArea.
	 */
	public void setAreaTarget(int areaId, int x, int y) {
		scriptState.loadingArea = true;
		scriptState.areaId = areaId;
		scriptState.areaX = x;
		scriptState.areaY = y;
	}

	public boolean isSceneFlagSet() {
		// Bit 0x80 of cellStep.
		return (scriptState.cellStep & 0x80) != 0;
	}

	/**
	 * String.split drops trailing empty strings, so "a;b;;" yields two entries.
	 */
	public String[] splitScript(String str) {
		return str.split(";");
	}

	public void clearPendingState() {
		scriptState.statMode = 0;
	}

	public void clearPendingState2() {
		scriptState.statFlagByte = 0;
	}

	public boolean isResultMode() {
		return SceneController.getInstance().isResultMode();
	}

	public boolean isMoving() {
		// A script playing on a private field outside a safe area counts as moving; tick refreshes
		// lastTickTime while this holds.
		return isPlaying() && MapManager.getInstance().isPrivateField() && !MapManager.getInstance().isSafeArea();
	}

	public void updateState() {
		scriptState.clearLastName();
	}

	public void setStat38(int val) {
		scriptState.table[38] = val;
	}

	/**
	 * The pair and flag getters index their arrays without bounds checks, so an index past an
	 * array throws.
	 */
	public short getPairA(int idx) {
		return scriptState.statGrid[idx][0];
	}

	public short getPairB(int idx) {
		return scriptState.statGrid[idx][1];
	}

	public byte getFlagAt(int idx) {
		return scriptState.statCache[idx];
	}

	public byte getPendingState() {
		return scriptState.statMode;
	}

	public short getPairC(int idx) {
		return scriptState.statGrid2[idx][0];
	}

	public short getPairD(int idx) {
		return scriptState.statGrid2[idx][1];
	}

	public byte getPendingState2() {
		return scriptState.statFlagByte;
	}

	public byte getFlagAt2(int idx) {
		return scriptState.statBuf[idx];
	}

	/**
	 * Runs once per frame and returns the frame's flags: 0x101 or 0x102 while regionA is 2, or
	 * 0x1000 after a step of an allowed area change. Frame time accrues in three counters. Each
	 * full 100 units runs one script step, including one stage of the area-change machine, and
	 * taps are filtered at the end.
	 */
	public int tick() {
		// Flags are derived before the pending check, so callers still get the view flags while
		// time is frozen.
		stateFlags = 0;
		if (scriptState.regionA == 2) {
			int sub = scriptState.regionB;
			if (sub == 100) {
				stateFlags = 0x102;
			} else if (sub == 120) {
				stateFlags = 0x102;
			} else {
				stateFlags = 0x101;
			}
		}
		double dt = FrameTimer.getFrameDelta();

		// guard: no ticks while pending
		if (pendingFlag == 1) return stateFlags;

		// Reached only when not pending. A pending state returns just above with its flags, but
		// adds no time, runs no steps and handles no taps.
		tickCounter += dt;
		slowTickCounter += dt;
		cycleTickCounter += dt;

		// Past 10 units, the sprites get the counter divided by 10 in integer division, and the
		// counter resets, dropping the rest: 23 passes 2 and loses 3.
		if (slowTickCounter > 10) {
			SpriteManager.getInstance().setAllParam(slowTickCounter / 10);
			slowTickCounter = 0;
		}
		// Same pattern at 70 for time units: 150 adds 2 and loses 10.
		if (cycleTickCounter >= 70) {
			getState().addTimeUnits(cycleTickCounter / 70);
			cycleTickCounter = 0;
		}

		// -- area change state machine --
		while (tickCounter >= 100) {
			// Unlike the counters above, the remainder is kept and the loop catches up, so 250
			// units run two steps and leave 50.
			tickCounter -= 100;
			PlayerActor player = PlayerActor.getInstance2();

			try {
				// The machine runs only while an area change is armed. An area that FileSizeTable
				// does not allow is cancelled at once without any stage running.
				if (scriptState.loadingArea) {
					if (FileSizeTable.isAllowedItem(scriptState.areaId)) {
						// set when the transition has to be aborted
						boolean failed = false;
						// Each step advances at most one stage. Stages that poll or wait on a fade
						// stay put and retry on the next step.
						switch (stage) {
							case 0:
								// Stage 0 checks the files first. While the task queue is busy,
								// the stage stays 0 and the check repeats on the next step.
								boolean result = verifyAreaFiles(scriptState.areaId);
								if (GameConfig.useTaskQueue == 1) {
									TaskQueue.getInstance().clearPending();
									if (TaskQueue.getInstance().isBusy()) break;
								}

								int[] removeList = {1};
								EffectManager.getInstance().removeEffectsByType(removeList, -1);
								// Same area as the loaded map with bad files: skip the server
								// change and go to the fade-in at 7. When loadCount is 1, the
								// download runs first via stage 1 instead.
								if (scriptState.areaId == MapManager.getInstance().getAreaId() && !result) {
									stage = 7;
									if (FileSizeTable.loadCount == 1) {
										String[] name = NativeUnzip.checkZipVersions(FieldScene.getBgmFiles(scriptState.areaId));
										NativeConnection.startDownload(FieldScene.passThrough(scriptState.areaId,name),true);
										waitTime = 0;
										stage = 1;
									}
								} else {
									// Otherwise, download only if any zip name is non-null; with
									// none, go straight to the area request at 5.
									String[] name = NativeUnzip.checkZipVersions(FieldScene.getBgmFiles(scriptState.areaId));
									String[] zipList = FieldScene.passThrough(scriptState.areaId,name);
									boolean flg = false;
									for (int i = 0; i < zipList.length; i++) {
										if (zipList[i] != null) {
											flg = true;
											break;
										}
									}
									if (flg) {
										NativeConnection.startDownload(zipList,true);
										waitTime = 0;
										stage = 1;
									} else {
										stage = 5;
									}
								}
								break;

							case 1:
								// Stage 1: while the download runs, request area 265 at (12, 25)
								// in 256-scaled coordinates, then poll at 2.
								NativeConnection.areaChange(265, 12 * 256, 25 * 256);
								scriptState.lastAreaId = 265;
								stage = 2;
								break;

							case 2:
								// Stage 2: 0 means the server answered, and the warp must land on
								// 265 or the change fails. 2 means refused. Any other value keeps
								// polling.
								int result1 = NativeConnection.getAreaChangeState();
								if (result1 == 0) {
									int[] areaDetail = NativeConnection.getWarpArea();
									int resultAreaId = areaDetail[0];
									if (resultAreaId == 265) {
										stage = 3;
									} else {
										if (ResourcePaths.getDebugLevel() == 1)
											ISFramework.showToast("クライアントとサーバの移動先に差異があります " + resultAreaId);
										failed = true;
									}
								} else if (result1 == 2) {
									// This cleanup is repeated by the failed block below, which
									// also requests a save point and leaves the scene.
									if (scriptState.partyFieldPending) {
										scriptState.partyFieldPending = false;
										ChatLogView.getInstance().addMessage(8, 0,ISFramework.getString("scriptmanager_fail_partyfield"));
									}
									scriptState.loadingArea = false;
									SceneManager.getInstance().sceneReady = true;
									stage = 0;
									if (ResourcePaths.getDebugLevel() == 1)
										ISFramework.showToast("エリア移動に失敗しました");
									failed = true;
								}
								break;

							// Stage 3: freeze player and camera and show the download screen over
							// a 15-frame fade.
							case 3:
								SceneManager.getInstance().sceneReady = false;
								player.moveTo(0, 0);
								player.setPendingMove(0, 0);
								CameraManager.CameraRig.elevationSpeed = 0;
								CameraManager.CameraRig.yawSpeed = 0;
								ScreenFade.showDownload(15);
								stage = 4;
								break;

							// Stage 4: once the fade is full, poll the download: 0 done, 1 still
							// running, 2 failed. Each poll is one step, so the 60000 limit trips
							// on the 601st running poll.
							case 4:
								if (ScreenFade.isMaxReached()) {
									int result2 = NativeConnection.checkHttpState();
									if (result2 == 0) {
										stage = 5;
									} else if (result2 == 1) {
										waitTime += 100;
										if (waitTime > 60000) {
											stage = 49;
										}
									} else if (result2 == 2) {
										stage = 49;
									}
								}
								break;

							// Stage 5: special area IDs use the party-only request with the map's
							// display mode; others use a plain area change.
							case 5:
								int targetId = scriptState.areaId;
								if (MapManager.isSpecialAreaId(targetId)) {
									NativeConnection.partyOnlyAreaChange(targetId, scriptState.areaX, scriptState.areaY,
											MapManager.getInstance().getDisplayMode());
								} else {
									NativeConnection.areaChange(targetId, scriptState.areaX, scriptState.areaY);
								}
								scriptState.lastAreaId = scriptState.areaId;
								stage = 6;
								break;

							// Stage 6: on success, the server's warp target must equal the
							// requested ID unless the request was 700001 or 700002, and the
							// server's coordinates replace the requested ones. Results 2 or 4 stop
							// the change without the failed block, so no save point is requested
							// and the scene stays. Other results keep polling.
							case 6:
								int result3 = NativeConnection.getAreaChangeState();
								if (result3 == 0) {
									stage = 7;
									int[] wArea = NativeConnection.getWarpArea();
									int sWarpAreaId = wArea[0];
									scriptState.warpAreaId = sWarpAreaId;
									if (scriptState.areaId == 700001 || scriptState.areaId == 700002 ||
											scriptState.areaId == sWarpAreaId) {
										scriptState.areaId = sWarpAreaId;
										scriptState.areaX = wArea[1];
										scriptState.areaY = wArea[2];
										// A sub scene held by SceneController is dropped before
										// the new area loads.
										if (scriptState.sceneHeld) {
											SceneController.getInstance().clearCurrentScene();
											scriptState.sceneHeld = false;
										}
									} else {
										if (ResourcePaths.getDebugLevel() == 1)
											ISFramework.showToast("要求したワープ先と異なる場所へ移動しました " + scriptState.areaId + " " + sWarpAreaId);
										failed = true;
									}
								} else if (result3 == 2 || result3 == 4) {
									ChatLogView.getInstance().addMessage(8, 0,ISFramework.getString("change_area_failed_log"));
									ChatLogView.getInstance().addMessage(8, 0,ISFramework.getString("format_back_home"));
									stage = 0;
									scriptState.loadingArea = false;
									SceneManager.getInstance().sceneReady = true;
								}
								break;

							case 7:
								// Stage 7: freeze and fade in. pendingMode is cleared here
								// whichever branch ran.
								SceneManager.getInstance().sceneReady = false;
								player.moveTo(0, 0);
								player.setPendingMove(0, 0);
								CameraManager.CameraRig.elevationSpeed = 0;
								CameraManager.CameraRig.yawSpeed = 0;
								if (pendingMode == 9266) {
									ScreenFade.setFadeAlpha(savedSound);
									setActionState((byte) savedEffect);
									ScreenFade.fadeIn(20);
								} else {
									ScreenFade.fadeIn(15);
								}
								pendingMode = 0;

								// party-only area: request the original area ID
								if (GameConfig.partyOnlyAreaEnabled == 1 && NativeConnection.getAreaType(scriptState.areaId) == 8) {
									// Party-only areas (type 8, when the feature is on) first ask
									// for their original area ID and wait at 11; all others go to
									// 8.
									NativeConnection.requestPartyOnlyAreaOriginalID();
									waitTime = 0;
									stage = 11;  // wait resp
									break;
								}

								stage = 8;
								break;

							// Stage 8: once the screen is fully faded, the files are checked again
							// and the area is entered. The coordinates use integer division by
							// 256, so areaX 3300 gives x 12.
							case 8:
								if (ScreenFade.isMaxReached()) {
									ISFramework.showLoading();
									if (!verifyAreaFiles(scriptState.areaId)) {
										if (ResourcePaths.getDebugLevel() == 1)
											ISFramework.showToast("無効なエリアです " + scriptState.areaId);
										failed = true;
										break;
									}
									if (scriptState.partyFieldPending) {
										scriptState.partyFieldPending = false;
										ChatLogView.getInstance().addMessage(6, 0,ISFramework.getString("scriptmanager_success_partyfield"));
									}
									int dx = scriptState.areaX / 256;
									int dy = scriptState.areaY / 256;
									enterArea(scriptState.areaId, dx, dy);
									stage = 9;
								}
								break;

							// Stage 9: fade back out and clear the vicinity search radius and the
							// chat log lines.
							case 9:
								ScreenFade.fadeOut(15);
								VicinageManager.getInstance().setSearchRadius(0);
								stage = 10;
								ChatLogView.getInstance().resetLogLines();
								break;

							case 10:
								// Stage 10: when the fade-out ends, the change is complete.
								// cameraYaw 0 and cameraAngle 180 become the facing for the next
								// enterArea.
								if (ScreenFade.isMinReached()) {
									scriptState.loadingArea = false;
									scriptState.cameraYaw = 0;
									scriptState.cameraAngle = 180;
									SceneManager.getInstance().sceneReady = true;
									stage = 0;
									ISFramework.hideLoading();

									// this area not included in release binary, developer info
									if (ResourcePaths.getDebugLevel() == 1 && ResourcePaths.getBuildMode() != 0 &&
											scriptState.areaId >= FileSizeTable.getMaxFieldCount() &&
											FileSizeTable.itemFlags.get(scriptState.areaId) == 1) {
										ChatLogView.getInstance().addTimedEntry(8, 0,
												"※本番では開放されていないエリアです※", "", 1000);
									}
								}
								break;
							// download error
							case 49:
								// flush state
								scriptState.loadingArea = false;
								// reset stage
								stage = 0;
								// Download failure or timeout ends the change and returns to the
								// login scene, without the save-point request that the failed
								// block makes.
								SceneManager.getInstance().fadeToScene(new LoginScene(), ISFramework.getString("miss_downloaded"));
								break;

							// Stage 11: polls the original-ID request; the 20000 limit gives up
							// after 201 pending polls.
							case 11:
								int comState = NativeConnection.getPartyOnlyAreaComState();
								if (comState == 0) {
									stage = 12;  // success
								} else if (comState == 2) {
									if (ResourcePaths.getDebugLevel() == 1)
										ISFramework.showToast("エリアIDの取得の通信に失敗しました");
									failed = true;
								} else if (comState == 1) {
									waitTime += 100;
									if (waitTime > 20000) {
										if (ResourcePaths.getDebugLevel() == 1)
											ISFramework.showToast("エリアIDの取得でタイムアウトしました");
										failed = true;
									}
								}
								break;

							// Stage 12 works like enterArea, but loads the original area's map,
							// then sets MapManager's area ID to the requested one and its area
							// mode to 8. Coordinates go through integer division before the float
							// cast, as in stage 8.
							case 12:
								// response received
								if (ScreenFade.isMaxReached()) {
									ISFramework.showLoading();
									int originalAreaId = NativeConnection.getPartyOnlyOriginalAreaID();
									if (!verifyAreaFiles(originalAreaId)) {
										if (ResourcePaths.getDebugLevel() == 1)
											ISFramework.showToast("無効なエリアです " + originalAreaId);
										failed = true;
										break;
									}
									ScreenFader.setAlpha(0);
									NpcLogWindow.getInstance().resetState();
									SpriteManager.getInstance().clearAll();
									scriptState.setAreaPair(originalAreaId, 2);
									scriptState.clearRoute();
									instance.resetTimers();
									NativeConnection.prepareAreaEntry();
									MapManager.getInstance().enterArea(originalAreaId, 0);
									float px = (float) (scriptState.areaX / 256);
									float pz = (float) (scriptState.areaY / 256);
									player.copyPosition(new Vector3(
											px, MapManager.getInstance().getSurfaceHeight(px, pz), pz));
									player.getDirection().y = scriptState.cameraYaw;
									MapManager.getInstance().setAreaId(scriptState.areaId);
									CameraManager.getPrimaryRig().setPaused(false);
									CameraManager.getPrimaryRig().resetFor(player);
									CameraManager.getPrimaryRig().setBasePosition(player.getInstance());
									CameraManager.getPrimaryRig().setYawMirrored(scriptState.cameraAngle);
									ChatLogView.getInstance().resetChatHit();
									PlayerActor.getInstance2().clearPendingMove();
									MiniWindow.getInstance().clearLines();
									MapManager.getInstance().setAreaMode(8);
									finishAreaEntry();
									stage = 9;
									ChatLogView.getInstance().addMessage(7, 0,ISFramework.getString("enter_party_only_area_text"));
								}
								break;
						}
						// Shared failure path: stops the change, frees the scene, resets the
						// stage, requests a save point and fades to the initial scene with the
						// download error text.
						if (failed) {
							scriptState.loadingArea = false;
							SceneManager.getInstance().sceneReady = true;
							stage = 0;
							MapManager.getInstance().requestSavePoint();
							SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(), ISFramework.getString("miss_downloaded"));
						}
						// Marks this frame as part of an area change; the regionA check below can
						// still overwrite it.
						stateFlags = 0x1000;
					} else {
						// area not allowed
						scriptState.loadingArea = false;
					}
				}

				// These run on every step, whether or not an area change is active.
				NativeConnection.SetClientScriptState(scriptState.running ? 1 : 0);

				scriptState.finishScriptStep();
			} catch (Exception e) {
				// send report
				e.printStackTrace();
				// An exception ends only this step. It is logged to chat when the scene is ready
				// and reported, and the loop goes on.
				if (PlayerActor.getInstance2().isSceneReady())
					ChatLogView.getInstance().addMessage(8, 0, "script()でエラーが発生しています。" + e.getMessage());

				CrashReporter.report(e);
			}
			// check area state
			if (scriptState.regionA == 2) {
				// Re-derived after the step, since the step may have changed regionA or regionB.
				int sub2 = scriptState.regionB;
				if (sub2 == 100) {
					stateFlags = 0x102;
				} else if (sub2 == 120) {
					stateFlags = 0x102;
				} else {
					stateFlags = 0x101;
				}
			}
			// Armed keys are cleared once per step, not once per frame.
			KeyInput.clearArmed();
		}
		// check tick time ext
		if (isMoving()) {
			lastTickTime = System.currentTimeMillis();
		} else {
			if (scriptState.isMenuOpen() || scriptState.isDialogOpen()) {
				lastTickTime = System.currentTimeMillis();
			}
		}

		// tap handler: clear armed state
		if (KeyInput.isTapped()) {
			// A tap first advances a busy NPC log, or else starts a queued move. Either one
			// consumes the tap and restarts the 1000 ms window.
			if (NpcLogWindow.getInstance().isBusy()) {
				NpcLogWindow.getInstance().requestAdvance();
				KeyInput.clearTapped();
				lastTickTime = System.currentTimeMillis();
			} else if (scriptState.hasQueuedMove()) {
				scriptState.runQueuedMove();
				KeyInput.clearTapped();
				lastTickTime = System.currentTimeMillis();
			} else {
				// Any other tap within 1000 ms of lastTickTime is swallowed, and later ones stay
				// set for other handlers. A tap 400 ms after a dialog closes is dropped; one after
				// 1500 ms is kept.
				if (System.currentTimeMillis() - lastTickTime <= 1000L) {
					KeyInput.clearTapped();
				}
			}
		}

		return stateFlags;
	}

	// -----------------------------------------------------------------
	// --- the names the scenes, the camera and the menus ask by ---
	// -----------------------------------------------------------------
	// the camera offsets and zoom bonuses scripts set; CameraManager reads and resets them
	public GameData getGameData() {
		return scriptState;
	}

	public boolean isRunning() {
		return isPlaying();
	}

	// a running script that is not at a point where the player may act
	public boolean isBlocked() {
		// Running but not ready per isReadyForScript; skip takes a snapshot of this.
		return isPlaying() && !isReadyForScript();
	}



	// a view of the script (regionA 2) holds the scene; the news and stall views (0x102) let the
	// field run underneath
	public boolean isCutscene() {
		// tick sets bit 0x1 when regionA is 2 and regionB is neither 100 nor 120.
		return (stateFlags & 0x1) != 0;
	}

	/**
	 * tick sets bit 0x2 for regionA 2 with regionB 100 or 120.
	 */
	public boolean isPassThrough() {
		return (stateFlags & 0x2) != 0;
	}

	// GameScene.update takes the frame's flags from here: the frame's tick runs first

	public boolean isWaiting() {
		return isAreaWaiting();
	}

	public boolean isBusy() {
		return scriptState.isBusy();
	}

	public int getWaitTime() {
		return waitTime;
	}

	/**
	 * Either 0 or 1, as set by setPending.
	 */
	public int getPendingCount() {
		return pendingFlag;
	}


	public int getValue(int idx) {
		return getStatAt(idx);
	}

	public int getStatValue(int idx) {
		return getStatAt(idx);
	}




	// the values VAL0 to VAL19 the GM's balance data overlay shows, as the server sent them
	public int[] getDebugInfo() {
		return SceneController.getInstance().getDebugStatus();
	}


	// the NPC and item markers of the area: a count, (x, y) pairs and a type each




	public int getItemCount() {
		// The count is the byte statFlagByte, the same value getPendingState2 returns.
		return getPendingState2();
	}



	public byte getItemType(int idx) {
		return getFlagAt2(idx);
	}

	/**
	 * Only the two counts are zeroed; the grids and flag buffers keep their old entries.
	 */
	public void clearNpcs() {
		clearPendingState();
		clearPendingState2();
	}

	public boolean handleTouch(TouchPoint ti, VirtualKeypad obj) {
		return isInsideTouch(ti, obj);
	}


	public void start(int areaId, int state) {
		setAreaState(areaId, state);
	}


	public void onAreaEntered() {
		finishAreaEntry();
	}

	public void release() {
		resetScript();
	}

	public static ScriptManager reset() {
		return resetInstance();
	}

	// -----------------------------------------------------------------
	// --- events, quests, messages and the views the field asks about ---
	// -----------------------------------------------------------------
	private final ScriptState questMarkers = new ScriptState();
	/**
	 * Snapshot of isBlocked taken by skip; it does not follow later changes until skip runs again.
	 */
	private boolean skipMode;
	private int seasonEvent;
	private int itemEvent;

	public ScriptState getQuestMarkers() {
		return questMarkers;
	}

	public ScriptState getMarkers() {
		return questMarkers;
	}

	public void reloadQuests() {
		questMarkers.clear();
	}


	public void refreshItems() {
		clearPendingState2();
	}

	// the map's objects changed: what scripts left for the area goes with them
	public void refreshObjects() {
		scriptState.resetAreaState();
	}

	public void setSeasonEvent(int value) {
		seasonEvent = value;
	}

	public void setItemEvent(int value) {
		itemEvent = value;
	}

	// a server event runs
	public boolean isInEvent() {
		return scriptState.running;
	}

	/**
	 * 0 or 1 only.
	 */
	public int getEventCount() {
		return scriptState.running ? 1 : 0;
	}


	public int getMessageCount() {
		return NpcLogWindow.getInstance().isBusy() ? 1 : 0;
	}

	public int getQueueCount() {
		return scriptState.pendingRequests.size();
	}

	public int getActiveCount() {
		return scriptState.lockCount;
	}

	public String getMessage() {
		return scriptState.lastName;
	}

	public void advanceMessage() {
		NpcLogWindow.getInstance().requestAdvance();
	}

	// while a script holds the touches, GameScene offers to skip it (ChatPanel shows SKIP)
	public void skip() {
		skipMode = isBlocked();
	}

	public boolean isSkipMode() {
		return skipMode;
	}

	public boolean isSkipping() {
		// True in skip mode only while no NPC message is being shown.
		return skipMode && !NpcLogWindow.getInstance().isBusy();
	}

	// chat stays open while an event runs but holds nothing
	public boolean isChatAllowed() {
		return isInEvent() && scriptState.lockCount == 0;
	}

	// a view of the script (shop, stall, guild shop, news) is drawn over the field
	public boolean isOverlayMode() {
		return scriptState.isDialogOpen();
	}

	// a sub scene of SceneController holds the camera
	public boolean isCameraScripted() {
		return scriptState.sceneHeld;
	}

	// the pass-through views (news and stall) leave the camera free

	// a move that the script queued walks the player
	public boolean isAutoMode() {
		return scriptState.hasQueuedMove();
	}


	// the labyrinth's reached floor group (floors go in steps of five)

	// the quests' slay counters take the monsters the player kills (GuildQuestMenu.countSlay)
	public GuildQuestMenu getEventHandler() {
		return GuildQuestMenu.getInstance();
	}

	// the model table (effect.zip's models by number) that SceneController reads
	public SceneController getModelList() {
		return SceneController.getInstance();
	}

	public ItemWindow getSoundPlayer() {
		return scriptState;
	}

	public ItemWindow getStarAbilityTable() {
		return scriptState;
	}

	public ItemWindow getItemStatusView() {
		return scriptState;
	}

	// GameScene's world pass; the views and the held sub scene step and draw in its UI pass
	// (updateScripts)
	public void draw() {
		updateTimers();
	}


	// -----------------------------------------------------------------
	// --- update functions ---
	// -----------------------------------------------------------------
	public void updateScripts() {
		// Exactly one of three script updates runs per frame: the view update while regionA is 2,
		// else the dialog at menuIndex 2, else the plain update unless a group agency request is
		// open. Any pending task and a held sub scene step after it. Exceptions are reported and
		// swallowed so the frame goes on.
		try {
			if (scriptState.regionA == 2) {
				scriptState.updateState();
			} else {
				if (scriptState.menuIndex == 2) {
					scriptState.handleDialog();
				} else {
					if (!GroupMenu.agencyRequested) {
						scriptState.update();
					}
				}
			}
			if (scriptState.hasPendingUpdate) {
				scriptState.updateTask.update();
			}

			if (scriptState.sceneHeld) {
				SceneController.getInstance().update();
			}
		} catch (Exception err) {
			CrashReporter.report(err);
			err.printStackTrace();
		}
	}

	public void updateTimers() {
		// Same report-and-continue handling as updateScripts.
		try {
			scriptState.updateAll();
		} catch (Exception e) {
			CrashReporter.report(e);
			e.printStackTrace();
		}
	}

	public void resetTimers() {
		scriptState.resetTimerCounters();
	}

	// -----------------------------------------------------------------
	// --- parseScriptLine (main parser) ---
	// -----------------------------------------------------------------
	public void parseScriptLine(String item, int repeat, int[] dest) {
		// check pending state
		if (pendingEndMarker.length() > 0) {
			// While a skip marker is set, lines without it are dropped. The line holding the
			// marker clears it and is then parsed like any other.
			if (item.indexOf(pendingEndMarker) == -1) return;
			// check pending
			pendingEndMarker = "";
		}

		// branch: set percent
		if (item.indexOf("setPercent ") != -1) {
			try {
				// Form "setPercent key, source, percent": the result is source times percent
				// divided by 100 with integer truncation, added to any earlier value of key. It
				// goes to statMap only, never to dest. With mStr 57 and 10 percent, 570 / 100
				// gives 5, and an earlier 3 makes 8. Fewer than three parts or a non-numeric
				// percent ends in the catch.
				String params = item.replace("setPercent ", "");
				String[] parts = params.split(",");

				String key = normalizeToken(parts[0]);
				// Minus signs are stripped from the source name before the lookup.
				String srcKey = normalizeToken(parts[1].replace("-", ""));
				int pct = Integer.parseInt(normalizeToken(parts[2]));
				int srcVal = resolveStatValue(srcKey);
				int result = srcVal * pct / 100;

				// add existing
				if (statMap.containsKey(key)) {
					result += ((Integer) statMap.get(key)).intValue();
				}
				statMap.put(key, result);
			} catch (Exception e) {
				// ignore
				if (ResourcePaths.getDebugLevel() == 1) {
					ISFramework.showToast("対応できないスクリプトです。" + item);
				}
			}
			return;
		}

		// branch: check server val
		if (item.indexOf("checkServerEvent ") != -1) {
			// Form "checkServerEvent N, x, marker": when event flag N is off, lines are skipped
			// until one contains the marker with its spaces removed. Lines with fewer than three
			// parts are ignored. This branch has no catch, so a first part without digits makes
			// Integer.parseInt throw to the caller.
			String[] parts = item.split(",");
			if (parts.length >= 3) {
				int evtNo = Integer.parseInt(parts[0].replaceAll("[^0-9]", ""));
				if (!getInstance().getState().isFlagSet(evtNo)) {
					pendingEndMarker = parts[2].replace(" ", "");
				}
			}
			return;
		}

		// branch: set val
		if (item.indexOf("set ") != -1 && item.indexOf("=") != -1) {
			try {
				// parse sign decl
				int sign = 1;
				// "-=" anywhere flips the sign, while "=" and "+=" both add. "set VAL2 -= 4"
				// becomes "VAL2=4" with value -4, added to the earlier VAL2.
				if (item.indexOf("-=") != -1) {
					sign = -1;
				}
				String cleaned = normalizeToken(item);
				cleaned = cleaned.replace("+=", "=");
				cleaned = cleaned.replace("-=", "=");
				String[] parts = cleaned.split("=");

				// Only the text between the first and second "=" is read; a line with nothing
				// after "=" ends in the catch.
				int val = resolveStatValue(parts[1]) * sign;

				// handle VAL decl
				for (int i = 0; i < 21; i++) {
					// VAL registers accumulate without the repeat factor, which applies only to
					// stat entries.
					String valKey = "VAL" + i;
					if (parts[0].equals(valKey)) {
						if (statMap.containsKey(valKey)) {
							val += ((Integer) statMap.get(valKey)).intValue();
						}
						statMap.put(valKey, val);
						return;
					}
				}

				// apply stat decl
				for (int i = 0; i < STAT_NAMES.length; i++) {
					if (parts[0].equals(STAT_NAMES[i])) {
						// Names matching neither a VAL nor STAT_NAMES fall through and change
						// nothing.
						dest[i] += val * repeat;
						return;
					}
				}
			} catch (Exception e) {
				// ignore
				if (ResourcePaths.getDebugLevel() == 1) {
					ISFramework.showToast("対応できないスクリプトです。" + item);
				}
			}
		}
	}
}
