/*
 * Moves the player from a loading screen onto an island. load requests the island data archives.
 * Each update frame first waits for that download, then walks a login-server phase machine
 * (pollServerSelection) until a server entry for the saved world is chosen. After that, a connect
 * state machine (advanceConnectState) stores the entry, connects, authenticates and selects the
 * character. phase and connectState are the shared state: advanceConnectState only runs once phase
 * is 2, and each call moves at most one step. Failure paths fade back to the initial scene with a
 * message key, and the end states (connectState 100, phase 4, 6 or 7) make later frames do nothing
 * further.
 */
package app.island;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;

import app.auth.AuthManager;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.player.PlayerActor;
import app.scene.BaseScene;
import app.skill.ServerEntry;
import app.ui.GlTextRenderer;
import app.ui2.DressupScreen;
import app.ui2.IslandMoveMenu;
import app.config2.FileSizeTable;

import java.util.ArrayList;

public class IslandConnectScene extends BaseScene {
	/**
	 * Archive names that are always requested; load copies them into a new list before adding the
	 * optional ones, so load leaves this array as it is.
	 */
	public static String[] landZipFiles = new String[] { "land/land_setting.zip", "land/land_setting2.zip" };
	private int worldNumber;
	private int connectState;
	private ServerEntry serverInfo;
	private int phase;
	private int elapsedTime;
	private SharedPreferences prefs;
	/**
	 * Counts how often case 6 has sent the character selection again after a CONNECTION_LOGIN_NG
	 * answer; nothing resets it, so the limit covers the whole life of this scene object.
	 */
	private int retryCount = 0;
	/**
	 * When set, case 7 reopens this menu from the island and hands it to the new IslandScene
	 * instead of letting IslandScene build a fresh one.
	 */
	private IslandMoveMenu nextScene = null;

	public IslandConnectScene() {
	}

	public IslandConnectScene(IslandMoveMenu nextScene) {
		this.nextScene = nextScene;
	}

	@Override
	public void dispose() {
		ISFramework.hideLoading();
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
	}

	@Override
	public void load() {
		// Starts the loading indicator only if it is not already showing.
		if (!ISFramework.isLoading()) {
			ISFramework.startLoading();
		}

		connectState = 0;
		phase = 0;
		elapsedTime = 0;
		// WORLD_NUMBER picks which server entry pollServerSelection asks for; 0 when never saved.
		prefs = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		worldNumber = prefs.getInt("WORLD_NUMBER", 0);

		// Example: with landObjTypeFlag 1, landPackCount 2 and fishPackCount 1 the list holds six
		// names: the two base archives, land_obj_type.zip, pack_1.zip, pack_2.zip and fish_1.zip;
		// counts of 0 add no pack or fish names.
		ArrayList list = new ArrayList();
		for (String file : landZipFiles) {
			list.add(file);
		}
		if (GameConfig.landObjTypeFlag == 1) {
			list.add("land/land_obj_type.zip");
		}
		for (int i = 1; i <= GameConfig.landPackCount; i++) {
			list.add("land/pack_" + i + ".zip");
		}
		for (int i = 1; i <= GameConfig.fishPackCount; i++) {
			list.add("land/fish_" + i + ".zip");
		}
		// The names pass through checkZipVersions and its result is what gets requested; update
		// then polls checkHttpState for the outcome.
		NativeConnection.requestDownload(NativeUnzip.checkZipVersions((String[]) list.toArray(new String[0])), true);
		ISFramework.hideLoading();
	}

	@Override
	public void onTouch2(MotionEvent event) {
	}

	@Override
	public void update() {
		// HTTP state 0 lets the connection steps run, 2 abandons the island with the
		// miss_downloaded message, and any other value just waits for a later frame.
		int state = NativeConnection.checkHttpState();

		if (state == 0) {
			// Server selection runs until it reaches phase 2; only then does the connect state
			// machine start, one step per frame.
			if (phase != 2) {
				pollServerSelection();
				return;
			}
			advanceConnectState();
			return;
		}

		if (state != 2) return;

		SceneManager.getInstance().fadeToScene(
				SceneManager.getInstance().createInitialScene(),
				ISFramework.getString("miss_downloaded"));
	}

	/**
	 * update calls this only while the HTTP state is 0 and phase is 2, so serverInfo has already
	 * been set from a server entry with fewer than 950 users.
	 */
	public void advanceConnectState() {
		switch (connectState) {
			case -1:
				SceneManager.getInstance().fadeToScene(
						SceneManager.getInstance().createInitialScene(),
						ISFramework.getString("notfound_island_server"));
				connectState = 100;
				break;
			case 0:
				// The chosen server is written to preferences and read back in case 1, so the
				// connection uses the saved ISLAND_DOMAIN and ISLAND_PORT.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ISLAND_DOMAIN", serverInfo.domain);
				editor.putInt("ISLAND_PORT", serverInfo.port);
				editor.commit();
				connectState = 1;
				break;
			case 1:
				String domain = prefs.getString("ISLAND_DOMAIN", "");
				int port = prefs.getInt("ISLAND_PORT", 0);
				if (domain == "" || port <= 0) {
					connectState = -1;
				}

				NativeConnection.connectServer(domain, port);
				// Credentials come from the GID and IID preference keys, empty strings when those
				// are missing.
				NativeConnection.authenticate(prefs.getString("GID", ""), prefs.getString("IID", ""));
				connectState = 2;
				break;
			case 2:
				// Waits here until the login state reports authenticated (to 5), authentication
				// failure (to 9) or a stopped server (to -1); any other state keeps polling.
				if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
					connectState = 5;
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
					connectState = 9;
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
					connectState = -1;
				}
				break;
			case 5:
				// Sends the character selection for the player's job and clears the dressup import
				// flag that case 6 waits on.
				NativeConnection.characterSelectRequest(PlayerActor.getInstance2().getJobId());
				DressupScreen.resetImportFlag();
				connectState = 6;
				break;
			case 6:
				// Moves on to case 7 only when the login is confirmed and DressupScreen also
				// reports its import done; otherwise it polls again next frame.
				if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_LOGIN.ordinal()) {
					if (DressupScreen.isImportDone()) {
						connectState = 7;
					}
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
					// Retry the character selection up to three times
					if (retryCount < 3) {
						// Example: the first three NG answers send it back to 5 (retryCount 1, 2,
						// 3) and the fourth goes to 8, so at most four selection requests are
						// sent.
						retryCount = retryCount + 1;
						connectState = 5;
					} else {
						connectState = 8;
					}
				}
				break;
			case 7:
				// Both branches hand over to an IslandScene, and the 100 that follows stops any
				// further step.
				if (nextScene == null) {
					SceneManager.getInstance().changeScene(new IslandScene());
				} else {
					nextScene.openFromIsland();
					SceneManager.getInstance().changeScene(new IslandScene(nextScene));
				}
				connectState = 100;
				break;
			case 8:
				SceneManager.getInstance().fadeToScene(
						SceneManager.getInstance().createInitialScene(),
						ISFramework.getString("miss_authenticat"));
				// The report message marks the avatar-login path (case 9 sends AuthErr instead)
				// and adds the account id.
				CrashReporter.reportWithMessage(new Exception(), "IsCoSc AvaLogErr: " + AuthManager.getInstance().getAccountId());
				connectState = 100;
				break;
			case 9:
				SceneManager.getInstance().fadeToScene(
						SceneManager.getInstance().createInitialScene(),
						ISFramework.getString("miss_authenticat"));
				CrashReporter.reportWithMessage(new Exception(), "IsCoSc AuthErr: " + AuthManager.getInstance().getAccountId());
				connectState = 100;
		}
	}

	/**
	 * Phase 0 connects and asks for the server list, and phase 1 waits for the answer, checking
	 * for a stopped server and a timeout first. Phase 2 means a server was picked. Phase 5 shows a
	 * not-found message on the next call. Phases 4, 6 and 7 are end states after a fade.
	 */
	public void pollServerSelection() {
		int state = NativeConnection.getLoginState();

		if (phase == 1) {
			if (state == FileSizeTable.ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
				phase = 6;
				NativeConnection.closeConnectServer();
				SceneManager.getInstance().fadeToScene(
						SceneManager.getInstance().createInitialScene(),
						ISFramework.getString("conect_is_cuted"));
			}

			// Time only accumulates while waiting in phase 1; past 50000 in the frame delta's
			// units the scene fades out with the timeouted_signal message.
			elapsedTime = ((int) (elapsedTime + FrameTimer.getFrameDelta()));
			if (elapsedTime > 50000) {
				phase = 4;
				SceneManager.getInstance().fadeToScene(
						SceneManager.getInstance().createInitialScene(),
						ISFramework.getString("timeouted_signal"));
			}
		}

		if (phase == 0) {
			// With no connection yet, it connects to the login server and checks the state at
			// once: if connected, it requests the server list and waits in phase 1, otherwise
			// phase 5 reports the server as not found.
			if (state == FileSizeTable.ConnectionState.CONNECTION_NO.ordinal()) {
				NativeConnection.connectServer(FileSizeTable.getLoginServerIp(), FileSizeTable.getLoginServerPort());
				if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_CONNECT.ordinal()) {
					NativeConnection.serverList();
					phase = 1;
				} else {
					phase = 5;
				}
			} else {
				// Already connected: the entry for the saved world is read at once, and a server
				// at 950 or more users counts as full.
				ServerEntry info = NativeConnection.getServerEntry(worldNumber);
				serverInfo = info;
				if (info != null) {
					if (info.userCount < 950) {
						phase = 2;
						NativeConnection.closeConnectServer();
						return;
					}
					phase = 7;
					SceneManager.getInstance().fadeToScene(
							SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("channel_scene_server_max"));
				} else {
					phase = 5;
				}
			}
		} else if (phase == 1) {
			// Once the login state falls back to CONNECTION_NO, the entry for the saved world is
			// read with the same 950-user check; a CONNECTION_DISCONNECT instead ends with the
			// conect_is_cuted message.
			if (state == FileSizeTable.ConnectionState.CONNECTION_NO.ordinal()) {

				ServerEntry info = NativeConnection.getServerEntry(worldNumber);
				serverInfo = info;
				if (info != null) {
					if (info.userCount < 950) {
						phase = 2;
						NativeConnection.closeConnectServer();
					} else {
						phase = 7;
						SceneManager.getInstance().fadeToScene(
								SceneManager.getInstance().createInitialScene(),
								ISFramework.getString("channel_scene_server_max"));
					}
				} else {
					phase = 5;
				}
			} else {
				if (state == FileSizeTable.ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
					phase = 7;
					SceneManager.getInstance().fadeToScene(
							SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("conect_is_cuted"));
				}
			}
		} else if (phase == 5) {
			// Phase 5 is set in one call and reported in the next, which moves to the end state 7.
			phase = 7;
			SceneManager.getInstance().fadeToScene(
					SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("notfound_island_server"));
		}
	}
}
