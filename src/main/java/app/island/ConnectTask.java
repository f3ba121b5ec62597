/*
 * Drives server connection and login as a per-frame state machine inside a reconnect scene, with
 * m_state selecting the step each update call runs. Type 0 connects to the main server and ends in
 * GameScene; type 1 connects to the island server and then hands off to IslandSession to replay a
 * saved island login. Failures and timeouts enter a wait state that restarts from the connect
 * step, and after repeated failures the task gives up and opens StorageCheckScene. State 5 has no
 * case, so update stays idle once another scene has been requested.
 */
package app.island;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import app.scene.GameScene;
import app.scene.ReconnectScene;
import app.scene.StorageCheckScene;
import app.ui.CameraManager;
import app.ui.GlTextRenderer;
import app.ui2.DressupScreen;

public class ConnectTask extends ReconnectScene {

	/**
	 * Only 0 or 1, enforced by the constructor; it picks the server preference keys, the draw mode
	 * and the final scene.
	 */
	private int m_connect_type = 0;
	/**
	 * Countdown shared by the waiting states 1, 3 and 4, reduced by the frame delta each update
	 * and reset to TIME_OUT_TIME whenever a new wait begins.
	 */
	private int m_timer = 0;
	/**
	 * Counts expiries of the error wait; with the check count > 3, the fourth expiry gives up
	 * instead of retrying, so at most three retries follow the first attempt.
	 */
	private int m_login_count = 0;
	private int m_state = 0;
	private final int TIME_OUT_TIME = 15000;

	/**
	 * Created only on the type 1 path once the character login finishes; state 6 polls it and must
	 * not be reached while it is null.
	 */
	private IslandSession m_island_session;

	public ConnectTask(int type) {
		if ((type < 0) || (type > 1)) {
			throw new IllegalArgumentException("type is " + type);
		}
		m_connect_type = type;
	}

	@Override
	public void dispose() {
		super.dispose();
		ISFramework.hideLoading();
	}

	@Override
	public void draw() {
		// Type 1 draws the base reconnect scene; type 0 only clears the screen.
		if (m_connect_type == 1) {
			super.draw();
		} else {
			GlTextRenderer.clearScreen();
		}
	}

	@Override
	public void load() {
		// Re-arms the state machine at step 0 with a fresh timeout; the loading indicator shown
		// here is hidden again in dispose.
		super.load();
		m_timer = TIME_OUT_TIME;
		m_state = 0;
		m_island_session = null;
		ISFramework.showLoading();
	}

	@Override
	public void onTouch2(MotionEvent event) {
		super.onTouch2(event);
	}

	@Override
	public void update() {
		super.update();
		switch (m_state) {

			case 0:
				/* 接続 */
				NativeConnection.closeConnectServer();
				// Until the storage check has run, control goes to StorageCheckScene and the task
				// parks in state 5.
				if (!FileSizeTable.isCheckDone()) {
					m_state = 5;
					SceneManager.getInstance().setScene(
							new StorageCheckScene());
				} else {

					SharedPreferences prefs = ISFramework.getActivity()
							.getSharedPreferences("IRUNA_ALPHA", 0);
					if (m_connect_type == 0) {
						/* ポートを指定して接続 */
						NativeConnection.connectServer(
								prefs.getString("SERVER_DOMAIN", ""),
								prefs.getInt("SERVER_PORT", 0));
					} else if (m_connect_type == 1) {
						NativeConnection.connectServer(
								prefs.getString("ISLAND_DOMAIN", ""),
								prefs.getInt("ISLAND_PORT", 0));
					}
					// The login state is read in the same frame as the connect call; anything
					// other than connected goes straight to the error wait.
					if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_CONNECT
							.ordinal()) {
						/* ログイン要求処理 */
						NativeConnection.requestLogin(prefs.getString("GID", ""),
								prefs.getString("IID", ""));
						/* 処理待ち */
						m_state = 1;
						/* プログレスバー */
						setProgress(25);
					} else {
						/* Critical error */
						m_state = 4;
					}
					m_timer = TIME_OUT_TIME;
				}
				break;
			case 1:
				/* 認証待ち */
				m_timer -= FrameTimer.getFrameDelta();
				// The timeout is tested before the login state, so a success seen in the same
				// frame still overwrites m_state with 2.
				if (m_timer <= 0) {
					/* timeout:critical error */
					m_state = 4;
					m_timer = TIME_OUT_TIME;
				}

				if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_AUTHENTICATE
						.ordinal()) {
					/* 認証通過 */
					/* プログレスバー */
					setProgress(50);
					/* キャラクタ選択要求処理 */
					m_state = 2;
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_AUTHENTICATE_FAIL
						.ordinal()) {
					/* 認証失敗 */
					m_state = 4;
					m_timer = TIME_OUT_TIME;
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_SERVER_STOP
						.ordinal()) {
					/* サーバーストップ */
					NativeConnection.closeConnectServer();
					// A stopped server is not retried: the task leaves the retry loop entirely and
					// parks in state 5.
					m_state = 5;
					SceneManager.getInstance().setScene(
							new StorageCheckScene());
				}
				break;
			case 2:
				/* キャラクタ選択要求処理 */
				NativeConnection
						.characterSelectRequest(PlayerActor.getInstance2()
								.getAvatarUuid());
				/* インポート終了フラグリセット */
				DressupScreen.resetImportFlag();
				/* 処理待ち */
				m_state = 3;
				m_timer = TIME_OUT_TIME;
				/* プログレスバー */
				setProgress(75);
				break;
			case 3:
				/* キャラクタ選択待ち */
				m_timer -= FrameTimer.getFrameDelta();
				if (m_timer <= 0) {
					/* timeout:critical error */
					m_state = 4;
					m_timer = TIME_OUT_TIME;
				}

				// Character login alone is not enough; the task stays in state 3 until
				// DressupScreen reports the import done, re-checking each frame while the timeout
				// keeps running.
				if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_LOGIN
						.ordinal()) {
					/* インポート完了を待つ */
					if (DressupScreen.isImportDone()) {
						// The player is placed at the origin and the camera rotation speeds are
						// zeroed before either destination scene starts.
						PlayerActor.getInstance2().moveTo(0, 0);
						CameraManager.CameraRig.elevationSpeed = 0.0F;
						CameraManager.CameraRig.yawSpeed = 0.0F;

						if (m_connect_type == 0) {
							SceneManager.getInstance().setScene(
									new GameScene());
						} else if (m_connect_type == 1) {
							/* ログイン処理開始 */
							m_island_session = new IslandSession();
							// A saved island login moves on to state 6 to poll the session;
							// without one, the island scene opens directly with result 0.
							if (m_island_session.restoreLogin()) {
								m_state = 6;
								setProgress(80);
							} else {
								/* ログイン情報なし */
								NativeConnection.setIslandResult(0);
								SceneManager.getInstance()
										.changeScene(
												new IslandScene());
								/* 処理完了 */
								m_state = 5;
								setProgress(100);
							}
						} else {
							throw new IllegalArgumentException(
									"m_connect_type is "
											+ m_connect_type);
						}
					}
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_LOGIN_NG
						.ordinal()) {
					/* ログイン失敗 */
					m_state = 4;
					m_timer = TIME_OUT_TIME;
				} else if (NativeConnection.getLoginState() == FileSizeTable.ConnectionState.CONNECTION_SERVER_STOP
						.ordinal()) {
					/* サーバーストップ */
					NativeConnection.closeConnectServer();
					m_state = 5;
					SceneManager.getInstance().setScene(
							new StorageCheckScene());
				}
				break;
			case 4:
				/* Critical error */
				m_timer -= FrameTimer.getFrameDelta();
				// Each entry into state 4 resets the timer, so every retry waits a full
				// TIME_OUT_TIME first.
				if (m_timer <= 0) {
					/* 最初からやり直し */
					m_login_count++;
					if (m_login_count > 3) {
						NativeConnection.closeConnectServer();
						m_state = 5;
						SceneManager.getInstance().setScene(
								new StorageCheckScene());
					} else {
						m_state = 0;
					}
				}
				break;

			case 6:
				// False means the island login timed out or failed; true with isLoginStarted set
				// means the session already switched scenes, so both end in state 5, while a plain
				// true keeps polling.
				if (!m_island_session.updateLogin()) {
					//島ログインがタイムアウトもしくは失敗した場合
					NativeConnection.setIslandResult(0);
					SceneManager.getInstance().changeScene(
							new IslandScene());

					m_state = 5;
					setProgress(100);

				} else if (m_island_session.isLoginStarted()) {
					/* 処理完了 */
					m_state = 5;
					setProgress(100);
				}
				break;
		}
	}
}
