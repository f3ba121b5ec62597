package app.island;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import app.config.FrameTimer;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.scene.BaseScene;
import app.skill.ResourceUpdateThread;
import app.ui.GlTextRenderer;
import app.ui2.IslandMoveMenu;
import app.config2.FileSizeTable;

/**
 * Island play scene. It drives IslandMoveMenu and returns to the initial scene when the connection
 * drops.
 */
public class IslandScene extends BaseScene {
	private IslandMoveMenu mainView;

	public IslandScene() {
		int zoneType = 1;
		this.mainView = new IslandMoveMenu(zoneType);
		this.mainView.loadResources();
	}

	public IslandScene(IslandMoveMenu view) {
		this.mainView = view;
	}

	/**
	 * dispose calls onStart on the view that this scene owns.
	 */
	@Override
	public void dispose() {
		mainView.onStart();
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		mainView.draw();
	}

	@Override
	public void load() {
		PlayerActor.getInstance2().setAutoAttack(true);
		IslandSession.clearSavedLogin();
		ResourceUpdateThread updateThread = new ResourceUpdateThread();
		updateThread.start();
	}

	@Override
	public void onTouch2(MotionEvent event) {
		TouchInput.handleTouch(event);
		mainView.update();
	}

	@Override
	public void update() {
		mainView.updateLogic();
		IslandManager2.getInstance().update();
		NativeConnection.AdvanceTime((int) FrameTimer.getFrameDelta());

		int connState = NativeConnection.getLoginState();
		// The pending-scene check keeps a new fade from starting on each frame while one is
		// already queued.
		if ((connState == FileSizeTable.ConnectionState.CONNECTION_DISCONNECT.ordinal()
				|| connState == FileSizeTable.ConnectionState.CONNECTION_FAILED.ordinal()
				|| connState == FileSizeTable.ConnectionState.CONNECTION_NO.ordinal())
				&& !SceneManager.getInstance().hasPendingScene()) {
			SceneManager.getInstance().fadeToScene(
					SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("conect_is_cuted"));
		}
	}
}
