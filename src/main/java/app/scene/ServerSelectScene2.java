/*
 * Fetches the server lists of two login servers. For each world whose character count is not
 * already stored, it connects to that world's servers one by one, from the end of the list, and
 * reads the character count. It then shows a world picker with load gauges and counts, and
 * confirming a world changes to ServerSelectScene with that world number. updateConnect drives
 * stage 0 to 4. Once stage is 4 and FileSizeTable.asyncStatus is 2, updateSelect drives subState 0
 * to 6, while update redraws the gauges each frame. draw and onTouch2 act on the picker only at
 * subState 6, or on a notice layout at stage 7, which is set when both lists are empty.
 */
package app.scene;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.skill.ServerEntry;
import app.input.TouchInput;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.TextProgressBar;
import app.ui.TitleBackdrop;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

import app.config2.FileSizeTable;
import app.config2.FileSizeTable.ConnectionState;

import java.util.Iterator;
import java.util.Vector;

public class ServerSelectScene2 extends BaseScene {
	/**
	 * One entry per world, index 0 and 1 in serverLists; servers is replaced by the parsed vector
	 * once a list arrives.
	 */
	private class ServerList {
		@SuppressWarnings("rawtypes")
		Vector servers;

		public ServerList() {
			servers = new Vector();
		}
	}

	@SuppressWarnings("rawtypes")
	private Vector serverLists;
	@SuppressWarnings("rawtypes")
	private Vector servers0;
	@SuppressWarnings("rawtypes")
	private Vector servers1;
	/**
	 * Index 0 is the picker layout, index 1 the notice layout shown at stage 7.
	 */
	private static final String[] SCENE_FILES = new String[] { "/ui/world_select.dat", "/ui/version_check.dat" };
	/**
	 * The first entry is the base parts file for both layouts; the later entries are added as
	 * bitmaps in load.
	 */
	private static final String[] PARTS_FILES = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	/**
	 * RGB of a lightly loaded gauge; update blends it toward GAUGE_ALERT_COLOR as the load rises.
	 */
	private static final int[] GAUGE_COLOR = new int[] { 200, 30, 30 };
	private static final int[] GAUGE_ALERT_COLOR = new int[] { 255, 0, 0 };

	private int stage;
	private int subState;
	/**
	 * Number of servers already tried in the current world; the next index is size - serverIndex -
	 * 1.
	 */
	private int serverIndex;
	/**
	 * Shared by both update methods: a fetch timeout in updateConnect and an overall watchdog in
	 * updateSelect.
	 */
	private int stateTimer;
	/**
	 * Time spent on the current server in updateSelect; above 10000 the next server is tried.
	 */
	private int subTimer;
	/**
	 * 1 is set when world 1 is skipped or its scan ends without a count, 2 when world 2's list is
	 * empty, and 3 when that happens after a 1; draw shows "---" for world 1 at value 1 and for
	 * world 2 at value 2.
	 */
	private int lastSelected;
	private TextProgressBar messageBox;

	private ColorPolygon[] gauges;
	private int[] gaugeWidths;
	/**
	 * Recomputed each frame at stage 4 as servers.size() times FileSizeTable.defaultTimeout.
	 */
	private int maxGauge = 3000;
	/**
	 * Integer square root of maxGauge, used as the denominator for gauge width and colour.
	 */
	private int gaugeRoot = (int) Math.sqrt((double) maxGauge);
	private DialogWidget dialog = new DialogWidget();
	/**
	 * -1 means unknown; a stored value makes updateSelect skip scanning that world.
	 */
	private int[] characterNumbers;
	private int selectedWorld;
	private boolean isFirstWorld;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ServerSelectScene2() {
		serverLists = new Vector();
		characterNumbers = new int[2];
		SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		int i;
		for (i = 0; i < 2; ++i) {
			serverLists.add(new ServerList());
			// Reads CHARACTER_NUMBER1 and CHARACTER_NUMBER2, with -1 when a key is absent.
			characterNumbers[i] = preferences.getInt("CHARACTER_NUMBER" + (i + 1), -1);
		}

		this.messageBox = new TextProgressBar();
		this.servers0 = new Vector();
		this.servers1 = new Vector();
		this.selectedWorld = preferences.getInt("WORLD_NUMBER", 0);
		if (this.selectedWorld == 0) {
			this.isFirstWorld = true;
		} else {
			this.isFirstWorld = false;
		}

		this.stage = 0;
		this.subState = 0;
		this.serverIndex = 0;
		this.subTimer = 0;
		this.lastSelected = 0;
		// Login server 1 is selected before stage 0 connects; stage 2 switches to 2 before the
		// second connect.
		FileSizeTable.setLoginState(1);
		CharacterSelectScene.resetSelection();
		NativeConnection.closeConnectServer();
	}

	// Fetches the server lists of both login servers one after another
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updateConnect() {
		// Read once per frame; stages 0 and 2 read a fresh value after connectServer instead.
		int loginState = NativeConnection.getLoginState();
		if (this.stage == 0) {
			NativeConnection.connectServer(FileSizeTable.getLoginServerIp(), FileSizeTable.getLoginServerPort());
			if (ReportConfig.getReleaseMode() == 1) {
				Log.i("DEBUG", FileSizeTable.getLoginServerIp() + ":" + FileSizeTable.getLoginServerPort());
			}

			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
				NativeConnection.serverList();
				this.stage = 1;
			} else {
				this.stage = 1;
			}
		} else if (this.stage == 1) {
			// After 10000 without a list, the scene moves on to the second server and keeps
			// whatever it has.
			this.stateTimer = (int) (this.stateTimer + FrameTimer.getFrameDelta());
			if (this.stateTimer > 10000) {
				this.stage = 2;
				this.stateTimer = 0;
			}

			// Once the list request was sent, CONNECTION_NO is taken as the list having arrived.
			if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
				this.servers0 = NativeConnection.parseServerList();
				((ServerList) this.serverLists.get(0)).servers = this.servers0;
				this.stage = 2;
			} else if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
				this.stage = 2;
			}
		} else if (this.stage == 2) {
			NativeConnection.closeConnectServer();
			FileSizeTable.setLoginState(2);
			NativeConnection.connectServer(FileSizeTable.getLoginServerIp(), FileSizeTable.getLoginServerPort());
			if (ReportConfig.getReleaseMode() == 1) {
				Log.i("DEBUG", FileSizeTable.getLoginServerIp() + ":" + FileSizeTable.getLoginServerPort());
			}

			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
				NativeConnection.serverList();
				this.stage = 3;
				this.stateTimer = 0;
			} else {
				// The progress range is 10000 per listed server; for example, 3 and 2 servers give
				// 50000.
				this.stage = 4;
				this.messageBox.setLabel(ISFramework.getString("channel_scene_server_connect"),
						this.servers0.size() * 10 * 1000 + this.servers1.size() * 10 * 1000);
			}
		} else if (this.stage == 3) {
			this.stateTimer = (int) (this.stateTimer + FrameTimer.getFrameDelta());
			if (this.stateTimer > 10000) {
				this.stage = 4;
				this.messageBox.setLabel(ISFramework.getString("channel_scene_server_connect"),
						this.servers0.size() * 10 * 1000 + this.servers1.size() * 10 * 1000);
				this.stateTimer = 0;
			}

			if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
				this.servers1 = NativeConnection.parseServerList();
				((ServerList) this.serverLists.get(1)).servers = this.servers1;
				NativeConnection.closeConnectServer();
				this.messageBox.setLabel(ISFramework.getString("channel_scene_server_connect"),
						this.servers0.size() * 10 * 1000 + this.servers1.size() * 10 * 1000);
				this.stage = 4;
			} else if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
				this.stage = 4;
				this.messageBox.setLabel(ISFramework.getString("channel_scene_server_connect"),
						this.servers0.size() * 10 * 1000 + this.servers1.size() * 10 * 1000);
			}
		}
	}

	// Logs into the servers of each world in turn to count the existing characters
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updateSelect() {
		// The watchdog skips subStates 1, 3 and 6, which have their own timers or are final;
		// subState 4 has no branch, so it leaves only through this timeout to 6.
		if (this.subState != 1 && this.subState != 3 && this.subState != 6) {
			this.stateTimer = (int) (this.stateTimer + FrameTimer.getFrameDelta());
			if (this.stateTimer > 10000) {
				this.subState = 6;
				this.messageBox.setTargetToMax();
				NativeConnection.closeConnectServer();
				this.stateTimer = 0;
			}
		}

		int loginState = NativeConnection.getLoginState();
		Vector characterList;
		int index;
		if (this.subState == 0) {
			this.stateTimer = 0;
			this.lastSelected = 0;
			// With world 1's servers listed, a stored count skips straight to world 2.
			if (this.serverLists.get(0) != null && ((ServerList) this.serverLists.get(0)).servers.size() > 0) {
				if (this.characterNumbers[0] != -1) {
					this.subState = 2;
					return;
				}

				this.serverIndex = 0;
				// Starts at the last entry; for 3 servers the order is 2, 1, 0, and then the index
				// becomes 3 - 3 - 1 = -1, which ends the scan.
				int last = ((ServerList) this.serverLists.get(0)).servers.size() - this.serverIndex - 1;
				ServerEntry entry = (ServerEntry) ((ServerList) this.serverLists.get(0)).servers.get(last);
				NativeConnection.connectServer(entry.host, entry.port);
				++this.serverIndex;
				this.subTimer = 0;
			} else {
				this.lastSelected = 1;
			}

			this.subState = 1;
		} else if (this.subState == 1) {
			// Each server gets 10000 before the next one is tried, and the bar moves by 10000 on
			// each switch.
			this.subTimer = (int) (this.subTimer + FrameTimer.getFrameDelta());
			if (this.subTimer > 10000) {
				index = ((ServerList) this.serverLists.get(0)).servers.size() - this.serverIndex - 1;
				if (index >= 0) {
					ServerEntry entry = (ServerEntry) ((ServerList) this.serverLists.get(0)).servers.get(index);
					NativeConnection.closeConnectServer();
					NativeConnection.connectServer(entry.host, entry.port);
					++this.serverIndex;
					this.subTimer = 0;
					this.messageBox.addValue(10 * 1000);
				} else {
					this.lastSelected = 1;
					this.subState = 2;
					NativeConnection.closeConnectServer();
				}

				this.subTimer = 0;
			}

			// Uses a fresh state read, so authentication is sent as soon as the connect completes;
			// resetting stateTimer keeps the watchdog from firing during the exchange.
			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
				SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
				NativeConnection.authenticate(preferences.getString("GID", ""), preferences.getString("IID", ""));
				this.stateTimer = 0;
			} else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
				// Pushes the per-server timer to its limit so the next frame moves to the next
				// server.
				this.subTimer = 10000;
			} else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
				this.lastSelected = 1;
				this.subState = 2;
				NativeConnection.closeConnectServer();
			}

			// The size of the character list returned once the area change state reads 16 is
			// stored as world 1's count.
			if (NativeConnection.getAreaChangeState() == 16) {
				characterList = NativeConnection.getCharacterList();
				this.characterNumbers[0] = characterList.size();
				this.subState = 2;
				NativeConnection.closeConnectServer();
			}
		} else if (this.subState == 2) {
			if (this.serverLists.get(1) != null && ((ServerList) this.serverLists.get(1)).servers.size() > 0) {
				if (this.characterNumbers[1] != -1) {
					this.subState = 4;
					return;
				}

				this.serverIndex = 0;
				int last = ((ServerList) this.serverLists.get(1)).servers.size() - this.serverIndex - 1;
				ServerEntry entry = (ServerEntry) ((ServerList) this.serverLists.get(1)).servers.get(last);
				NativeConnection.connectServer(entry.host, entry.port);
				++this.serverIndex;
				this.subTimer = 0;
			} else if (this.lastSelected == 1) {
				this.lastSelected = 3;
			} else {
				this.lastSelected = 2;
			}

			this.subState = 3;
			// Moves the bar target to the end of world 1's share, whether world 1 was scanned,
			// skipped or already known.
			this.messageBox.setTargetValue(((ServerList) this.serverLists.get(0)).servers.size() * 10 * 1000);
		} else if (this.subState == 3) {
			this.subTimer = (int) (this.subTimer + FrameTimer.getFrameDelta());
			if (this.subTimer > 10000) {
				index = ((ServerList) this.serverLists.get(1)).servers.size() - this.serverIndex - 1;
				if (index >= 0) {
					ServerEntry entry = (ServerEntry) ((ServerList) this.serverLists.get(1)).servers.get(index);
					NativeConnection.closeConnectServer();
					NativeConnection.connectServer(entry.host, entry.port);
					++this.serverIndex;
					this.subTimer = 0;
					this.messageBox.addValue(10 * 1000);
				} else {
					// World 2's servers are exhausted without a count; the flags are merged as in
					// subState 2.
					if (this.lastSelected == 1) {
						this.lastSelected = 3;
					} else {
						this.lastSelected = 2;
					}

					NativeConnection.closeConnectServer();
					this.subState = 4;
				}

				this.subTimer = 0;
			}

			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
				SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
				NativeConnection.authenticate(preferences.getString("GID", ""), preferences.getString("IID", ""));
				this.stateTimer = 0;
			} else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
				this.subTimer = 10000;
			} else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
				NativeConnection.closeConnectServer();
				this.subState = 6;
				this.messageBox.setTargetToMax();
			}

			// Storing world 2's count ends the scan and shows the picker with the bar filled.
			if (NativeConnection.getAreaChangeState() == 16) {
				characterList = NativeConnection.getCharacterList();
				this.characterNumbers[1] = characterList.size();
				this.subState = 6;
				NativeConnection.closeConnectServer();
				this.messageBox.setTargetToMax();
			}
		}

	}

	@Override
	public void dispose() {
		// Frees the progress bar, unloads both layouts and stops the dialog.
		this.messageBox.release();
		this.deleteSceneFiles();
		this.dialog.onStop();
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();

		TitleBackdrop.getInstance().draw();
		GlTextRenderer.setupOrtho2D();

		int[] position;
		// The notice layout takes priority over the picker.
		if (this.stage == 7) {
			NativeUImanager.drawSsaOne(SCENE_FILES[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[1], "text_str0");
			// Part rectangles are read as left, top, right, bottom, so the font size is the part's
			// height.
			GlTextRenderer.setFontSize(position[3] - position[1]);
			GlTextRenderer.setTextColor(0xFFFFFFFF);
			GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_mente"), position[0], position[1]);
		} else if (this.subState == 6) {
			NativeUImanager.drawSsaOne(SCENE_FILES[0]);

			for (int i = 0; i < 2; i++) {
				position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "ber" + i);
				// Gauges are moved onto their "ber" parts every frame before drawing.
				this.gauges[i].setPosition(position[0], position[1]);
				this.gauges[i].draw();
			}

			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "dialogtext_str0");
			GlTextRenderer.setFontSize(position[3] - position[1]);
			GlTextRenderer.setTextColor(0xFFFFFFFF);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "text_str0");
			GlTextRenderer.drawText(ISFramework.getString("import_info1"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "dialogtext_str0");
			GlTextRenderer.drawText(" " + ISFramework.getString("import_info2"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "dialogtext_str1");
			GlTextRenderer.drawText(ISFramework.getString("import_info3"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "left_center0");
			GlTextRenderer.drawTextCentered(ISFramework.getString("back"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "button_center0");
			GlTextRenderer.drawTextCentered(ISFramework.getString("import_world1"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "button_center1");
			GlTextRenderer.drawTextCentered(ISFramework.getString("import_world2"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "button_center2");
			GlTextRenderer.setTextColor(0xFFFFFFFF);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "character_str0");
			GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), position[0], position[1]);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "character_str1");
			GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), position[0], position[1]);
			GlTextRenderer.setTextColor(0xFFFFF082);
			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "character_str0");
			// Counts are right-aligned on the part's right edge, position[2].
			if (this.lastSelected == 1 || this.characterNumbers[0] == -1) {
				GlTextRenderer.drawTextRightAligned("---", position[2], position[1]);
			} else {
				GlTextRenderer.drawTextRightAligned(
						this.characterNumbers[0] + ISFramework.getString("system_player"), position[2], position[1]);
			}

			position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "character_str1");
			if (this.lastSelected == 2 || this.characterNumbers[1] == -1) {
				GlTextRenderer.drawTextRightAligned("---", position[2], position[1]);
			} else {
				GlTextRenderer.drawTextRightAligned(
						this.characterNumbers[1] + ISFramework.getString("system_player"), position[2], position[1]);
			}
		}

		// The bar and the dialog are drawn on every path, the dialog last so it sits on top.
		this.messageBox.draw();

		this.dialog.draw();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void load() {
		// Both layouts share the first parts file.
		NativeUImanager.loadSsaFile(ReportConfig.reportDir, SCENE_FILES[0], PARTS_FILES[0], 2.0F);
		NativeUImanager.loadSsaFile(ReportConfig.reportDir, SCENE_FILES[1], PARTS_FILES[0], 2.0F);

		for (int i = 1; i < PARTS_FILES.length; i++) {
			NativeUImanager.AddBmpFile(ReportConfig.reportDir, SCENE_FILES[0], PARTS_FILES[i]);
			NativeUImanager.AddBmpFile(ReportConfig.reportDir, SCENE_FILES[1], PARTS_FILES[i]);
		}

		// Puts the picker layout on frame 1.
		NativeUImanager.gotoFrame(SCENE_FILES[0], 1);
		this.stage = 0;
		this.subState = 0;
		this.gauges = new ColorPolygon[2];
		this.gaugeWidths = new int[2];

		for (int i = 0; i < 2; i++) {
			int[] position = NativeUImanager.getPartsPosition(SCENE_FILES[0], "ber" + i);
			// Each gauge starts at zero width with the part's height; its full width is kept in
			// gaugeWidths for scaling.
			this.gauges[i] = new ColorPolygon(position[0], position[1], 0, position[3] - position[1]);
			this.gaugeWidths[i] = position[2] - position[0];
			// Only the top colours are fixed here; update sets the bottom colours from the load,
			// which gives a vertical gradient.
			this.gauges[i].setTopLeftColor(255, GAUGE_COLOR[0], GAUGE_COLOR[1], GAUGE_COLOR[2]);
			this.gauges[i].setTopRightColor(255, GAUGE_COLOR[0], GAUGE_COLOR[1], GAUGE_COLOR[2]);
		}

		this.stateTimer = 0;
		this.serverIndex = 0;
		this.subTimer = 0;
		this.lastSelected = 0;
		this.dialog.reset();
		this.dialog.loadResources();
	}

	@Override
	public void onTouch2(MotionEvent p_event) {
		TouchInput.process(p_event);
		// While the dialog is shown, it takes every touch.
		if (this.dialog.isShown()) {
			this.dialog.processTouch();
		} else {
			int touchCount = NativeUImanager.updateTouchParts(SCENE_FILES[0]);

			// touchNames holds pairs of part name and touch action
			for (int i = 0; i < touchCount; i += 2) {
				String partName = NativeUImanager.touchNames[i];
				if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
					// Any press on the notice layout returns to the initial scene.
					if (this.stage == 7) {
						NativeConnection.closeConnectServer();
						SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
					} else if (this.subState == 6) {
						if (partName.equals("left_hit0")) {
							ISFramework.moveToPart(i);
							NativeConnection.closeConnectServer();
							SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
							return;
						}

						for (int world = 0; world < 2; ++world) {
							if (partName.equals("button_hit" + world)) {
								ISFramework.moveToPart(i);
								// button_hit0 maps to world 1 and button_hit1 to world 2.
								this.selectedWorld = world + 1;
								String message = new String();
								if (this.selectedWorld == 1) {
									message = "確定要在「帕魯魯」之中進行遊戲嗎？";
								} else {
									message = "確定要在「米斯魯那」之中進行遊戲嗎？";
								}

								// The answer is read in update once the dialog finishes.
								this.dialog.setupInputDialog(new String[] { "", message }, "Yes", "No");
								return;
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void update() {
		TitleBackdrop.getInstance().update();
		this.messageBox.animate();
		this.dialog.update();
		if (this.dialog.isFinished()) {
			// Result 0 is treated as confirmation; any other result only resets the dialog.
			if (this.dialog.getResult() == 0) {
				NativeConnection.closeConnectServer();
				SceneManager.getInstance().changeScene(new ServerSelectScene(this.selectedWorld));
			}

			this.dialog.reset();
		}

		if (this.stage != 4) {
			this.updateConnect();
		} else {
			// updateSelect runs only while FileSizeTable.asyncStatus is 2.
			if (FileSizeTable.asyncStatus == 2) {
				this.updateSelect();
			}

			int i;
			for (i = 0; i < 2; i++) {
				int total = 0;
				Iterator iterator = ((ServerList) this.serverLists.get(i)).servers.iterator();

				while (iterator.hasNext()) {
					ServerEntry entry = (ServerEntry) iterator.next();
					total += entry.userCount;
				}

				this.maxGauge = ((ServerList) this.serverLists.get(i)).servers.size()
						* FileSizeTable.defaultTimeout;
				this.gaugeRoot = ((int) Math.sqrt((double) this.maxGauge));
				// An empty list gives a total of 0, so this branch never divides by a zero
				// gaugeRoot.
				if (total > 0) {
					// Gauge length and colour follow the square root of the load
					int level = ((int) Math.sqrt((double) Math.min(total, this.maxGauge)));
					this.gauges[i].setSize(this.gaugeWidths[i] * level / this.gaugeRoot,
							this.gauges[i].getHeight());
					int red = GAUGE_ALERT_COLOR[0] * level + GAUGE_COLOR[0] * (this.gaugeRoot - level);
					red /= this.gaugeRoot;
					int green = GAUGE_ALERT_COLOR[1] * level + GAUGE_COLOR[1] * (this.gaugeRoot - level);
					green /= this.gaugeRoot;
					int blue = GAUGE_ALERT_COLOR[2] * level + GAUGE_COLOR[2] * (this.gaugeRoot - level);
					blue /= this.gaugeRoot;
					this.gauges[i].setBottomRightColor(255, red, green, blue);
					this.gauges[i].setBottomLeftColor(255, red, green, blue);
				} else {
					this.gauges[i].setSize(0, this.gauges[i].getHeight());
				}
			}

			// Checked every frame at stage 4, so empty lists switch the scene to the notice
			// layout.
			if (this.servers0.size() == 0 && this.servers1.size() == 0) {
				this.stage = 7;
			}
		}
	}

	/**
	 * Unloads every layout in SCENE_FILES; dispose calls it.
	 */
	public void deleteSceneFiles() {
		String[] files = SCENE_FILES;
		int count = files.length;

		for (int i = 0; i < count; ++i) {
			NativeUImanager.deleteSsaFile(files[i]);
		}

	}
}
