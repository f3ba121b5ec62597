package app.island;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import app.config.FrameTimer;
import app.input.TouchInput;
import app.island.stall.StallManager;
import app.island2.IslandDetailScreen;
import app.pet.PetHouse;
import app.pet.PetHouseScreen;
import app.pet.PetManager;
import app.pet.PetMenuScreen;
import app.planter.CultivationManager;
import app.planter.CultivationPlateScreen;
import app.player.PlayerActor;
import app.scene.BaseScene;
import app.skill.ResourceUpdateThread;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui2.IslandMoveMenu;
import app.config2.FileSizeTable;

/**
 * Island play scene. It drives IslandMoveMenu, the island's screen with its pets, stalls, planters
 * and house, and returns to the initial scene when the connection drops.
 */
public class IslandScene extends BaseScene {
	private IslandMoveMenu mainView;
	// The island's own screen (its menu button and the modes it opens) over the move menu.
	private final IslandDetailScreen detail = new IslandDetailScreen();
	// The planter's screen, while a planter tap has the cultivation open (its mode above 0).
	private CultivationPlateScreen plate;
	// The menu of the island pet that a tap picked (its state above 0) and the pet house.
	private final PetMenuScreen petMenu = new PetMenuScreen();
	// The pet house's screen, while the player is in a pet house (PetHouse from state 20).
	private PetHouseScreen house;

	public IslandScene() {
		int zoneType = 1;
		this.mainView = new IslandMoveMenu(zoneType);
		this.mainView.loadResources();
	}

	public IslandScene(IslandMoveMenu view) {
		this.mainView = view;
	}

	/**
	 * dispose calls onStart on the view that this scene owns, and gives back the player's control
	 * that load took.
	 */
	@Override
	public void dispose() {
		PlayerActor.getInstance2().setAutoAttack(false);
		mainView.onStart();
		detail.release();
		ChatLogView.getInstance().release();
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		// The island's ground under all else, as the island's move draws it (IslandSelectScreen).
		GlTextRenderer.setupPerspective();
		IslandManager.getInstance().drawBase();
		IslandManager.getInstance().drawOverlay();
		IslandManager.getInstance().drawSub();
		GlTextRenderer.setupOrtho2D();
		mainView.draw();
		IslandManager2.getInstance().drawAll();
		PetManager.getInstance().render();
		PetHouse.getInstance().render();
		petMenu.drawCurrent();
		StallManager.getInstance().draw();
		game.island.IslandManager.getInstance().tick();
		detail.draw();
		if (house != null) {
			house.draw();
		}
		// The island pets' dialogs (synthesis, release, hatch, naming).
		PetManager.getInstance().drawDialogs();
		if (CultivationManager.getInstance().getMode() != 0) {
			plate.updateState();
		}
	}

	@Override
	public void load() {
		PlayerActor.getInstance2().setAutoAttack(true);
		IslandSession.clearSavedLogin();
		// The island screen writes its messages to the chat log, as the field does.
		ChatLogView.getInstance().init();
		detail.load();
		// The title: one's own island in edit (island mode 1), another's when visiting (2, 3).
		detail.setSelectedIndex(NativeConnection.getIslandMode() >= 2 ? 1 : 0);
		PetManager.getInstance().initialize();
		// On an island (island mode above 0), its arrival as the island's move lands
		// (IslandSelectScreen): its ground (the island's slots, then the slot's land and height
		// field), its objects, players, settings and pets, then the planters' load.
		if (NativeConnection.getIslandMode() != 0) {
			IslandManager.getInstance().init();
			IslandManager.getInstance().enterIsland(false);
			NativeConnection.syncIslandObjects();
			NativeConnection.syncIslandPlayers();
			NativeConnection.syncIslandSettings();
			PetManager.getInstance().loadIslandPets();
			IslandManager2.getInstance().init();
			PetManager.getInstance().refreshPetPositions();
			CultivationManager.getInstance().startCultivation();
		}
		PetHouse.getInstance().reset();
		StallManager.getInstance().init();
		plate = new CultivationPlateScreen();
		plate.loadResources();
		petMenu.load();
		ResourceUpdateThread updateThread = new ResourceUpdateThread();
		updateThread.start();
	}

	@Override
	public void onTouch2(MotionEvent event) {
		TouchInput.handleTouch(event);
		mainView.update();
		PetHouse.getInstance().handleDialog();
		// A touch that the island screen lets through goes to the house, the island's pets and the
		// object the player stands at.
		if (CultivationManager.getInstance().getMode() != 0) {
			plate.handleTick();
		} else if (house != null) {
			house.handleInput();
		} else if (PetMenuScreen.getState() > 0 && !petMenu.update()) {
			// The pet menu takes the touch, unless its update hands it on (true) to the pets below, as
			// its questions (state 8) do.
		} else if (detail.handleTouch() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The island's screen takes each touch (its lists pick a row as the finger lifts); a
			// press that it lets through goes on.
			game.island.IslandManager.getInstance().dispatchTouch();
			PetManager.getInstance().onTouch(TouchInput.getPoint(0));
			MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
			// Not a touch that a menu above took (TouchInput.consumeAt).
			if (selected != null && TouchInput.getAction(0) == TouchInput.TouchAction.DOWN) {
				selected.onTouchHit(event.getX(), event.getY());
			}
		}
	}

	@Override
	public void update() {
		// Inside a pet house, its screen steps first: it takes the back key (its own exit question).
		if (house != null) {
			house.step();
		}
		mainView.updateLogic();
		IslandManager2.getInstance().update();
		detail.update();
		game.island.IslandManager.getInstance().update();
		// The island's camera steps each frame (the planter's watering waits for its move).
		CameraControl.getMode().update();
		PetManager.getInstance().update();
		petMenu.updateState();
		PetHouse.getInstance().update();
		// The house's yes (state 10) enters it; inside, its screen steps; once out (101), the
		// island's colour and pets come back.
		if (PetHouse.getInstance().getState() == 10) {
			PetHouse.getInstance().enterHouse();
		} else if (house == null && PetHouse.getInstance().isInHouse() && PetHouse.getInstance().getState() < 100) {
			house = new PetHouseScreen();
			house.load();
		} else if (PetHouse.getInstance().getState() == 101) {
			if (house != null) {
				int[] colour = house.getSavedColors();
				IslandManager.getInstance().setAreaBounds(colour[0], colour[1], colour[2], colour[3]);
				house.dispose();
				house = null;
			}
			PetHouse.getInstance().reset();
			PetManager.getInstance().loadIslandPets();
			PetManager.getInstance().refreshPetPositions();
			app.ui.ScreenFade.fadeOut(8);
		}
		StallManager.getInstance().update();
		CultivationManager.getInstance().sendAction();
		if (CultivationManager.getInstance().getMode() != 0) {
			plate.refresh();
		}
		NativeConnection.AdvanceTime((int) FrameTimer.getFrameDelta());
		// The screen's fade steps each frame, as in GameScene (the pets' synthesis and hatch wait on it).
		app.renbetra.ScreenFader.update();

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
