/*
 * Runs a login state machine one step per frame. It reconnects to the server saved in preferences,
 * authenticates with the saved GID and IID, and requests the player's avatar character. Once the
 * connection reports login and DressupScreen is ready, it switches to GameScene or to a fresh
 * instance of the scene it was given. A failed or timed-out step waits in step 4 and then restarts
 * at step 0. A server stop, a finished retry budget or an unfinished storage check hands off to
 * StorageCheckScene.
 */
package app.scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.ui.CameraManager;
import app.ui2.DressupScreen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import app.config2.FileSizeTable;
import app.config2.FileSizeTable.ConnectionState;

public class LoginScene extends LoadingScene {
	/**
	 * Countdown in FrameTimer delta units, set to 10000 each time a waiting step is entered.
	 */
	private int waitTimer;
	/**
	 * Kept across load calls, so the retry budget covers the whole life of this instance.
	 */
	private int retryCount;
	/**
	 * 0 connect, 1 wait for authentication, 2 request character, 3 wait for login, 4 wait before
	 * retry, 5 finished; step 5 has no case, so update then does nothing beyond super.update.
	 */
	private int loginStep;
	/**
	 * Only its class is used, and it needs a public no-argument constructor; otherwise the
	 * fallback is GameScene.
	 */
	private BaseScene resumeScene;

	public LoginScene() {
		waitTimer = 0;
		retryCount = 0;
		loginStep = 0;
		resumeScene = null;
	}

	public LoginScene(BaseScene resumeScene) {
		this();
		this.resumeScene = resumeScene;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void draw() {
		super.draw();
	}

	@Override
	public void load() {
		super.load();

		// Restarts the sequence but leaves retryCount as it was.
		waitTimer = 10000;
		loginStep = 0;
	}

	@Override
	public void onTouch2(MotionEvent p_event) {
		super.onTouch2(p_event);
	}

	@Override
	public void update() {
		super.update();

		switch (loginStep) {
		case 0:
			// Drops any earlier connection so that each retry starts from a fresh connect.
			NativeConnection.closeConnectServer();

			if (!FileSizeTable.isCheckDone()) {
				SceneManager.getInstance().setScene(new StorageCheckScene());
			} else {
				// A missing entry gives an empty domain and port 0, which then fails into the
				// retry step.
				SharedPreferences l_preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
				NativeConnection.connectServer(l_preferences.getString("SERVER_DOMAIN", ""),
						l_preferences.getInt("SERVER_PORT", 0));

				// The state is read right after connectServer, so a connect that has not yet
				// completed counts as a failure.
				if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
					NativeConnection.authenticate(l_preferences.getString("GID", ""), l_preferences.getString("IID", ""));
					loginStep = 1;

					setProgress(25);
				} else {
					loginStep = 4;
				}

				waitTimer = 10000;
			}

			break;

		case 1:
			// The timeout is checked before the state, so an authentication that arrives on the
			// timeout frame still moves to step 2 and overrides the 4.
			waitTimer = (int) (waitTimer - FrameTimer.getFrameDelta());

			if (waitTimer <= 0) {
				loginStep = 4;
				waitTimer = 10000;
			}

			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
				setProgress(50);
				loginStep = 2;
			} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
				loginStep = 4;
				waitTimer = 10000;
			} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
				NativeConnection.closeConnectServer();
				SceneManager.getInstance().setScene(new StorageCheckScene());
			}

			break;

		case 2:
			// Step 2 lasts a single frame: it sends the request and moves to step 3.
			NativeConnection.characterSelectRequest(PlayerActor.getInstance2().getAvatarUuid());
			DressupScreen.resetImportFlag();

			waitTimer = 10000;
			loginStep = 3;

			setProgress(75);

			break;

		case 3:
			waitTimer = (int) (waitTimer - FrameTimer.getFrameDelta());

			if (waitTimer <= 0) {
				loginStep = 4;
				waitTimer = 10000;
			}

			if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN.ordinal()) {
				// While login is reported but the dressup screen is not ready, the timer keeps
				// running and can still push this to step 4.
				if (DressupScreen.isReady()) {
					PlayerActor.getInstance2().moveTo(0.0f, 0.0f);

					CameraManager.CameraRig.elevationSpeed = 0.0f;
					CameraManager.CameraRig.yawSpeed = 0.0f;

					if (resumeScene == null) {
						SceneManager.getInstance().setScene(new GameScene());
					} else {
						// Recreate the scene that was active before reconnecting
						try {
							// Builds a new instance of the same class through its no-argument
							// constructor instead of reusing the old object.
							SceneManager.getInstance().setScene((BaseScene) resumeScene
									.getClass().getConstructor((Class[]) null).newInstance((Object[]) null));
						} catch (Exception l_exception) {
							if (ReportConfig.getReleaseMode() == 1) {
								ISFramework.getString("sceneの復帰に失敗しました。" + resumeScene.getClass().getName());
							}

							SceneManager.getInstance().setScene(new GameScene());
						}
					}

					loginStep = 5;

					setProgress(100);
				}
			} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
				loginStep = 4;
				waitTimer = 10000;
			} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
				NativeConnection.closeConnectServer();
				SceneManager.getInstance().setScene(new StorageCheckScene());
			}

			break;

		case 4:
			// Wait, then retry the login from the start a limited number of times
			waitTimer = (int) (waitTimer - FrameTimer.getFrameDelta());

			if (waitTimer <= 0) {
				// retryCount goes 1, 2, 3 with a restart each time; the fourth expiry makes it 4,
				// which is over 3, so the scene gives up.
				++retryCount;

				if (retryCount > 3) {
					NativeConnection.closeConnectServer();
					SceneManager.getInstance().setScene(new StorageCheckScene());
				} else {
					loginStep = 0;
				}
			}

			break;
		}
	}
}
