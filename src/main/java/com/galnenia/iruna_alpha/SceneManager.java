/*
 * Owns the current scene and swaps it either at once or behind a screen fade, advanced one step
 * per frame by update. setScene and fadeToScene only store a pending scene under sceneLock;
 * updateTransition later disposes the old scene, loads the new one and keeps the old one as
 * previousScene. Key and touch input reach the scene only while sceneReady is set and no popup
 * dialog is showing. Requesting certain scenes starts an authentication phase, during which update
 * polls the result instead of updating the scene.
 */
package com.galnenia.iruna_alpha;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.config.GameConfig;
import log.PlacementTimer;
import app.config.ReportConfig;
import app.config.TaskQueue;

import billing.BillingManager;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.skill.PromptRegistry;

import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.TitleBackdrop;
import app.ui.TouchRingEffect;

import app.input.KeyInput;
import app.input.TouchInput;

import app.island.IslandSession;
import app.island.ConnectTask;
import app.island.IslandConnectScene;
import app.island.IslandScene;
import app.island.IslandEditScene;
import app.island.IslandInvitScene;

import app.ui2.PopupDialog;

import app.scene.BaseScene;
import app.scene.CharacterSelectScene;
import app.scene.StorageCheckScene;
import app.scene.EmptyScene;
import app.scene.AuthScene;
import app.scene.TitleScene;
import app.scene.ServerSelectScene;
import app.scene.LoginScene;
import app.scene.ShopScene;
import app.scene.FirstCheckScene;
import app.scene.TitleScreen;
import app.scene.MigrationScreen;

public class SceneManager {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static SceneManager instance = null;

	/**
	 * getCurrentScene fills in an EmptyScene when this is null, so its callers never see null.
	 */
	private BaseScene currentScene;
	private BaseScene previousScene;
	/**
	 * updateTransition does nothing while this is null. A faded swap keeps it set through the
	 * fade-in so that the state machine keeps running.
	 */
	private BaseScene pendingScene;
	private String fadeTag;
	private SceneState sceneState = SceneState.STATE_NORMAL;
	private final Object sceneLock = new Object();

	/**
	 * Cleared whenever a scene is requested and set again only when the swap, or the fade-in after
	 * it, completes; input is blocked meanwhile.
	 */
	public boolean sceneReady = false;
	/**
	 * Any non-zero value stops key events from reaching the scene.
	 */
	public static int inputLocked = 0;

	private PopupDialog dialog;
	private boolean authPending = false;

	public SceneManager() {
	}

	public static SceneManager getInstance() {
		if (instance == null) instance = new SceneManager();

		return instance;
	}

	/**
	 * Runs once per frame. An immediate swap completes in one call. A faded swap walks
	 * FADEOUT_START, FADEOUT, FADEOUT_MAX, FADEIN_START and FADEIN, then returns to NORMAL.
	 */
	private void updateTransition() {
		synchronized (sceneLock) {
			if (pendingScene != null) {
				switch (sceneState) {
					case STATE_NORMAL: {
						sceneReady = false;
						if (currentScene != null) currentScene.dispose();
						previousScene = currentScene;
						currentScene = pendingScene;
						pendingScene = null;
						if (GameConfig.touchResetOnSceneChange == 1) TouchInput.reset();
						PlacementTimer.onSceneChange();
						currentScene.load();
						System.gc();
						sceneReady = true;
						break;
					}
					case STATE_FADEOUT_START: {
						sceneState = SceneState.STATE_FADEOUT;
						break;
					}
					case STATE_FADEOUT: {
						// Each frame steps the overlay by 15 with fadeTag shown. The swap waits
						// for the maximum, so the old scene is fully covered when it is disposed.
						ScreenFade.fadeInWithText(15, fadeTag);
						if (ScreenFade.isMaxReached()) sceneState = SceneState.STATE_FADEOUT_MAX;
						break;
					}
					// pendingScene is deliberately left set here so the following fade-in states
					// still run.
					case STATE_FADEOUT_MAX: {
						if (currentScene != null) currentScene.dispose();
						GlTextRenderer.clearTextCache();
						previousScene = currentScene;
						currentScene = pendingScene;
						if (GameConfig.touchResetOnSceneChange == 1) TouchInput.reset();
						PlacementTimer.onSceneChange();
						currentScene.load();
						System.gc();
						// The state is rechecked because load() may have called goBack, which
						// resets sceneState to STATE_NORMAL.
						if (sceneState == SceneState.STATE_FADEOUT_MAX) sceneState = SceneState.STATE_FADEIN_START;
						break;
					}
					case STATE_FADEIN_START: {
						sceneState = SceneState.STATE_FADEIN;
						break;
					}
					case STATE_FADEIN: {
						ScreenFade.fadeOutWithText(15, fadeTag);
						if (ScreenFade.isMinReached()) {
							// A scene set during the fade stays pending, with input still blocked, for
							// the swap on the next frame.
							if (pendingScene == currentScene) {
								pendingScene = null;
								sceneReady = true;
							}
							sceneState = SceneState.STATE_NORMAL;
						}
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Checked every frame. An active resource version prompt is decremented and a popup is built;
	 * update handles its confirmation.
	 */
	private void checkResourceVersion() {
		if (PromptRegistry.getInstance().copy(PromptRegistry.Prompt.UPDATE_RESOURCE_VERSION).isActive()) {
			PromptRegistry.getInstance().copy(PromptRegistry.Prompt.UPDATE_RESOURCE_VERSION).decrement();
			dialog = new PopupDialog();
			dialog.loadResources();
			dialog.showTextsWithLabel(ISFramework.getStringArray("return_title_dialog_message"), ISFramework.getString("ok"));
		}
	}

	/**
	 * Widens the viewport to the screen height plus the base height, fills it black, then
	 * refreshes the layout for the normal drawing area.
	 */
	private void drawLetterbox() {
		int[] rect = new int[] {0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight() + GlTextRenderer.getBaseHeight()};
		GlTextRenderer.setupViewportRect(rect);
		NativeGraphics.DrawColorPolygon(0, 0, rect[2], rect[3], 0, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, GlTextRenderer.getScreenWidth(), GlTextRenderer.getBaseHeight(), false);
		GlTextRenderer.refreshLayout();
	}

	/**
	 * A showing dialog takes input first; otherwise only a scene that has finished loading gets
	 * it.
	 */
	private boolean isInputAllowed() {
		if (dialog != null && dialog.isShowing()) return false;

		return sceneReady;
	}

	public void pauseCurrentScene() {
		getCurrentScene().onShow();
	}

	public void resumeCurrentScene() {
		getCurrentScene().onHide();
	}

	/**
	 * Pre-game scenes return to the storage check scene, and so does the shop unless the billing
	 * manager reports an error, in which case only a log line is written. The island scene and
	 * disconnected play reconnect through ConnectTask(1), and connected play goes to LoginScene.
	 * Forcing NORMAL abandons any fade, so the swap happens on the next update.
	 */
	public void goBack() {
		if (isScene(EmptyScene.class) || isScene(StorageCheckScene.class) || isScene(FirstCheckScene.class) || isScene(AuthScene.class) || isScene(TitleScene.class) || isScene(ServerSelectScene.class) || isScene(CharacterSelectScene.class) || isScene(TitleScreen.class) || isScene(MigrationScreen.class)) {
			setScene(new StorageCheckScene());
		} else if (isScene(ShopScene.class)) {
			if (!BillingManager.getInstance().getError()) setScene(new StorageCheckScene());
			else Log.d("DEBUG", "Now Purchase");
		} else if (isScene(IslandScene.class)) {
			setScene(new ConnectTask(1));
		} else if (NativeConnection.isConnected()) {
			setScene(new LoginScene(currentScene));
		} else {
			setScene(new ConnectTask(1));
		}
		sceneState = SceneState.STATE_NORMAL;
	}

	/**
	 * Runs when a scene is requested, not when it loads. Title, shop and island connect scenes
	 * restart authentication with reset true.
	 */
	public void onSceneEntered(BaseScene scene) {
		if (scene.getClass() == TitleScene.class || scene.getClass() == ShopScene.class || scene.getClass() == IslandConnectScene.class) {
			startAuth(true);
		}
	}

	/**
	 * Overlays follow the scene in this order: dialog, touch rings, the full-viewport fade, and
	 * the letterbox when there is a base height.
	 */
	public void drawFrame() {
		getCurrentScene().draw();

		if (dialog != null && dialog.isShowing()) dialog.drawWithInput();

		GlTextRenderer.resetViewport();
		TouchRingEffect.updatePoints();
		ScreenFade.draw();
		GlTextRenderer.updateViewport();

		if (GlTextRenderer.getBaseHeight() > 0) drawLetterbox();
	}

	public BaseScene getCurrentScene() {
		if (currentScene == null) currentScene = new EmptyScene();

		return currentScene;
	}

	public boolean isCurrentSceneFinished() {
		return getCurrentScene().onBackPressed();
	}

	public BaseScene createInitialScene() {
		return new TitleScene();
	}

	/**
	 * The old scene is replaced without dispose; pendingScene and previousScene are kept.
	 */
	public void reset() {
		currentScene = new EmptyScene();
		fadeTag = "";
		sceneState = SceneState.STATE_NORMAL;
		dialog = null;
	}

	/**
	 * KeyInput records every key, even while the scene is blocked.
	 */
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		KeyInput.onKeyDown(keyCode, event);
		if (isInputAllowed() && inputLocked == 0) return getCurrentScene().onKeyDown(keyCode, event);
		return false;
	}

	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		KeyInput.onKeyUp(keyCode, event);
		if (isInputAllowed() && inputLocked == 0 && getCurrentScene().onKeyUp(keyCode, event)) return true;
		// Back and Home are always reported as handled, even when the scene ignores them. A back
		// key that the scene leaves is the one-frame back request that dialogs and menus read.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyInput.request();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) return true;
		return false;
	}

	/**
	 * Test mode 4 skips authentication. Otherwise update polls it each frame until
	 * handleAuthResult clears authPending.
	 */
	public void startAuth(boolean reset) {
		if (ReportConfig.getTestMode() != 4) {
			authPending = true;
			Authenticate.reset(reset);
		}
	}

	/**
	 * sceneState is left unchanged, so the swap happens on the next update when no fade is
	 * running; otherwise it follows the fade in progress.
	 */
	public void setScene(BaseScene nextScene) {
		sceneReady = false;
		synchronized (sceneLock) {
			pendingScene = nextScene;
			onSceneEntered(nextScene);
		}
	}

	public void changeScene(BaseScene nextScene) {
		fadeToScene(nextScene, "");
	}

	/**
	 * Example: after fadeToScene(scene, ""), the next update moves to FADEOUT, and the swap waits
	 * until the overlay reaches its maximum.
	 */
	public void fadeToScene(BaseScene nextScene, String fadetext) {
		sceneReady = false;
		sceneState = SceneState.STATE_FADEOUT_START;
		fadeTag = fadetext;
		synchronized (sceneLock) {
			pendingScene = nextScene;
			onSceneEntered(nextScene);
		}
	}

	/**
	 * Blocked touches still feed TouchInput and a showing dialog, so popups stay usable during a
	 * transition.
	 */
	public synchronized void onTouch(MotionEvent event) {
		if (isInputAllowed()) {
			getCurrentScene().onTouch2(event);
		} else {
			TouchInput.onTouchEvent(event);
			if (dialog != null && dialog.isShowing()) dialog.handleTouch();
		}
	}

	/**
	 * The transition runs before the scene update, so a newly loaded scene gets its first update
	 * in the same frame. While authPending is set, the scene, ScreenFade.update, the task queue
	 * and the dialog are skipped.
	 */
	public void update() {
		KeyInput.update();
		updateTransition();
		if (authPending) {
			handleAuthResult();
		} else {
			getCurrentScene().update();
			getCurrentScene().elapsed++;
			ScreenFade.update();
			if (GameConfig.taskQueueEnabled == 1) TaskQueue.getInstance().startNext();
			checkResourceVersion();
			if (dialog != null) {
				dialog.update();
				// Confirming drops the dialog and returns to the storage check scene.
				if (dialog.isConfirmed()) {
					setScene(new StorageCheckScene());
					dialog = null;
				}
			}
		}
	}

	/**
	 * Type 1 opens the island edit scene and types 2 and 3 the invitation scene, both through a
	 * fade with no text.
	 */
	public void processLogin(int type, int groupId, int authId, String authCode) {
		NativeConnection.setConnectionType(type);
		// The caller has sent the island login (type 3 as login type 2). Types other than 1 to 3
		// throw after the session save has run.
		IslandSession.saveLogin(groupId, authId, type, authCode);
		BaseScene nextScene = null;
		switch (type) {
			case 1: {
				nextScene = new IslandEditScene();
				break;
			}
			case 2: 
			case 3: {
				nextScene = new IslandInvitScene();
				break;
			}
		}
		if (nextScene == null) throw new IllegalArgumentException("type is " + type);
		getInstance().changeScene(nextScene);
	}

	/**
	 * Returns the current scene's frame counter, which update increments outside authentication.
	 * It returns -1 when no scene exists, without creating an EmptyScene.
	 */
	public int getSceneState() {
		if (currentScene != null) return currentScene.elapsed;
		return -1;
	}

	public String getCurrentSceneName() {
		return getCurrentScene().getClass().toString();
	}

	public boolean hasPendingScene() {
		synchronized (sceneLock) { return pendingScene != null;
		}
	}

	/**
	 * Matches the exact class only, so subclasses of clazz do not count.
	 */
	public boolean isScene(Class clazz) {
		return getCurrentScene().getClass() == clazz;
	}

	public boolean isSceneActive(Class clazz) {
		return isScene(clazz);
	}

	/**
	 * The scene that was current before the current one; the first scene when there was none.
	 */
	public BaseScene getPreviousScene() {
		if (previousScene == null) return createInitialScene();
		return previousScene;
	}

	public BaseScene getReturnScene() {
		return getPreviousScene();
	}

	/** Swaps to nextScene on the next frame, without a fade. */
	public void replaceScene(BaseScene nextScene) {
		setScene(nextScene);
	}

	/**
	 * The next getCurrentScene call creates an EmptyScene.
	 */
	public void clearScene() {
		if (currentScene != null) {
			currentScene.dispose();
			currentScene = null;
		}
	}

	/**
	 * State 0 keeps waiting, and 2 ends authentication with the current scene kept. 1 or any other
	 * value ends it and requests the storage check scene without a fade. The title backdrop is
	 * updated on every polling frame.
	 */
	private void handleAuthResult() {
		Authenticate.pollAuthStatus();
		switch (Authenticate.AuthListener.getInstance().getState()) {
			case 0: {
				break;
			}
			case 2: {
				authPending = false;
				break;
			}
			case 1: {
				authPending = false;
				setScene(new StorageCheckScene());
				sceneState = SceneState.STATE_NORMAL;
				break;
			}
			default: {
				authPending = false;
				setScene(new StorageCheckScene());
				sceneState = SceneState.STATE_NORMAL;
				break;
			}
		}
		TitleBackdrop.getInstance().update();
	}

	/**
	 * Only one transition runs at a time; each START state adds one frame before its phase begins.
	 */
	private enum SceneState {
		STATE_NORMAL,
		STATE_FADEOUT_START,
		STATE_FADEOUT,
		STATE_FADEOUT_MAX,
		STATE_FADEIN_START,
		STATE_FADEIN
	}
}
