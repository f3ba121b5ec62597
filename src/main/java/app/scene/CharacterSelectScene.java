/*
 * Runs a five-state machine, one step per update: request the avatar catalog, wait for it with a
 * timeout, let the player pick, send the login request, and wait for the server's answer. Each
 * frame first checks the connection, and a stopped or lost connection closes it and switches to
 * StorageCheckScene. onTouch2 acts only in the select state, and draw shows either the connecting
 * text or the avatar list with the picked row coloured.
 */
package app.scene;

import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config2.FileSizeTable.ConnectionState;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.TitleBackdrop;
import app.ui2.DressupScreen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

import l0.AvatarEntry;

/**
 * Entered from ServerSelectScene once the chosen server has authenticated: asks for the avatar
 * catalog, lists the avatars and logs in with the one tapped twice (or, for a direct login, with
 * the avatar given), then goes on to GameScene.
 */
public class CharacterSelectScene extends BaseScene {
	private static final int STATE_REQUEST = 0;
	private static final int STATE_WAIT_CATALOG = 1;
	private static final int STATE_SELECT = 2;
	private static final int STATE_LOGIN = 3;
	private static final int STATE_WAIT_LOGIN = 4;
	private static final int TIME_OUT = 10000;

	/** Row picked last; kept across visits until the world or server select resets it. */
	private static int selectedIndex = -1;

	private final String serverName;
	private final int targetAvatarId;
	private final int mapId;
	/**
	 * avatarIds and avatarLabels are filled together from the catalog, so index i of one matches
	 * index i of the other.
	 */
	private Vector<Integer> avatarIds = new Vector<Integer>();
	private Vector<String> avatarLabels = new Vector<String>();
	private int state;
	private int waitTimer;
	private boolean loginFailed;

	public CharacterSelectScene(String serverName) {
		this(serverName, -1, 0);
	}

	/**
	 * targetAvatarId is logged in with at once when the catalog holds it. mapId is the map the
	 * caller (a guild home move) is headed for; GameScene takes the player there from the server.
	 */
	public CharacterSelectScene(String serverName, int targetAvatarId, int mapId) {
		this.serverName = serverName;
		// The chosen server is the title under the minimap, and the server list marks it.
		app.field.MapManager.getInstance().setTitle(serverName);
		this.targetAvatarId = targetAvatarId;
		this.mapId = mapId;
	}

	public static void resetSelection() {
		selectedIndex = -1;
	}

	@Override
	public void load() {
		state = STATE_REQUEST;
		loginFailed = false;
		// The server select left the screen faded to black.
		ScreenFade.fadeOut(15);
	}

	@Override
	public void update() {
		int loginState = NativeConnection.getLoginState();
		// This check runs before the switch, so a lost connection leaves the scene from any state,
		// including a login still waiting for an answer.
		if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal() || loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
			NativeConnection.closeConnectServer();
			SceneManager.getInstance().setScene(new StorageCheckScene());
			return;
		}
		switch (state) {
		case STATE_REQUEST:
			NativeConnection.RequestAvatarCatalog();
			waitTimer = TIME_OUT;
			state = STATE_WAIT_CATALOG;
			break;

		case STATE_WAIT_CATALOG:
			byte[] catalog = NativeConnection.getAvatarCatalog();
			if (catalog != null && catalog.length > 0) {
				avatarIds.clear();
				avatarLabels.clear();
				for (AvatarEntry avatar : NativeConnection.loadAvatarCatalog()) {
					avatarIds.add(avatar.getCharaId());
					avatarLabels.add(avatar.getName() + "  " + String.format(ISFramework.getString("change_character_lv"), avatar.getLevel()));
				}
				// A row kept from an earlier visit is dropped when the new list is shorter: with 3
				// avatars, a kept index of 4 becomes -1.
				if (selectedIndex >= avatarIds.size()) {
					selectedIndex = -1;
				}
				state = STATE_SELECT;
				// The loop does not break, so if the target id appears twice the later row is
				// used; with no target (-1), the state stays at select.
				for (int index = 0; index < avatarIds.size(); index++) {
					if (targetAvatarId != -1 && avatarIds.get(index) == targetAvatarId) {
						selectedIndex = index;
						state = STATE_LOGIN;
					}
				}
			} else {
				// The delta is truncated to an int as it is subtracted: 10000 minus a delta of
				// 16.7 leaves 9983.
				waitTimer = (int) (waitTimer - FrameTimer.getFrameDelta());
				if (waitTimer <= 0) {
					NativeConnection.closeConnectServer();
					SceneManager.getInstance().setScene(new StorageCheckScene());
				}
			}
			break;

		case STATE_LOGIN:
			loginFailed = false;
			// selectedIndex always points at a row of the current list here, because both ways
			// into this state, a tap on the picked row or a target match, set it from that list.
			NativeConnection.characterSelectRequest(avatarIds.get(selectedIndex));
			DressupScreen.resetImportFlag();
			waitTimer = TIME_OUT;
			state = STATE_WAIT_LOGIN;
			break;

		case STATE_WAIT_LOGIN:
			// The timer runs down on every frame of the wait, but only a refusal or a timeout
			// fails the login; once logged in, the scene waits for DressupScreen.isReady with no
			// limit.
			waitTimer = (int) (waitTimer - FrameTimer.getFrameDelta());
			if (loginState == ConnectionState.CONNECTION_LOGIN.ordinal()) {
				if (DressupScreen.isReady()) {
					SceneManager.getInstance().setScene(new GameScene(true, mapId));
					// Returning to select means a further update on this scene does not build a
					// second GameScene.
					state = STATE_SELECT;
				}
			} else if (loginState == ConnectionState.CONNECTION_LOGIN_NG.ordinal() || waitTimer <= 0) {
				loginFailed = true;
				// The list stays on screen with the error line below it, and a tap on the
				// still-picked row tries the login again.
				state = STATE_SELECT;
			}
			break;
		}
	}

	private int rowHeight() {
		return GlTextRenderer.getScreenHeight() / 10;
	}

	private int rowTop(int index) {
		return GlTextRenderer.getScreenHeight() / 4 + index * rowHeight();
	}

	@Override
	public void onTouch2(MotionEvent event) {
		if (state != STATE_SELECT || event.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		// Rows are a tenth of the screen high and start a quarter of the way down: on a 1000-pixel
		// screen, a tap at y 420 gives (420 - 250) / 100 = row 1.
		int index = ((int) event.getY() - rowTop(0)) / rowHeight();
		// The y check is needed because integer division rounds toward zero, which would turn a
		// tap at y 200 into row 0 even though it lies above the list.
		if (event.getY() < rowTop(0) || index >= avatarIds.size()) {
			return;
		}
		// A second tap on the same row logs in with it.
		if (index == selectedIndex) {
			state = STATE_LOGIN;
		} else {
			selectedIndex = index;
		}
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		GlTextRenderer.setupOrtho2D();
		TitleBackdrop.getInstance().draw();
		int left = GlTextRenderer.getScreenWidth() / 8;
		GlTextRenderer.setFontSize(rowHeight() / 2);
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawText(serverName, left, GlTextRenderer.getScreenHeight() / 16);
		if (state == STATE_REQUEST || state == STATE_WAIT_CATALOG) {
			GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_connect"), left, rowTop(0));
			return;
		}
		GlTextRenderer.drawText(ISFramework.getString("change_character_select"), left, GlTextRenderer.getScreenHeight() / 8);
		for (int index = 0; index < avatarLabels.size(); index++) {
			GlTextRenderer.setTextColor(index == selectedIndex ? -10246974 : -1);
			GlTextRenderer.drawText(avatarLabels.get(index), left, rowTop(index));
		}
		if (loginFailed) {
			GlTextRenderer.setTextColor(-65536);
			GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_check_miss1"), left, rowTop(avatarLabels.size()));
		}
		GlTextRenderer.setTextColor(-1);
	}

	@Override
	public void dispose() {
		avatarIds.clear();
		avatarLabels.clear();
	}
}
