/*
 * Runs the island detail screen as a numbered mode machine. modeCurrent is the mode in force,
 * modeNext is the one requested by touch handling, by outside setters or by the per-mode logic,
 * and modeLast is the layout frame last asked for, which also picks the info line. Each update
 * either advances the current mode or, when the two differ, sets up the requested mode's view,
 * frees the overlay kept for the mode being left, drops the map, and commits the change. These
 * mode fields, the overlay, the bank task and the listener are static, so the static setters and
 * queries act on the same state the instance methods drive. load must come before draw, update or
 * handleTouch, because it fills the part positions and builds the per-mode views.
 */
package app.island2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.island.IslandManager2;
import app.island.LandTypeMenu;
import app.island.PlacementTimer;
import app.ui2.MapScreen;
import app.island.stall.StallScreen;
import app.planter.CultivationManager;
import app.planter.IslandSummary;
import app.player.PlayerActor;
import app.pet.PetHouse;
import app.pet.PetHouseMenu;
import app.pet.PetManager;
import app.pet.PetMenuScreen;
import app.ui.ChatLogView;
import app.ui.CloseButton;
import app.ui.GlTextRenderer;
import app.ui2.ListView;
import app.ui2.MoneyBankMenu;
import app.ui2.NewsView;
import app.ui2.PartyView;
import app.ui2.SubView;
import app.config2.SyncIntList;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class IslandDetailScreen {
	static int modeCurrent;
	static int modeNext;
	static int modeLast;
	private StallScreen menuButton;
	private MapScreen pageMenu;
	private int selectedIndex;
	private int[] infoPosition;
	private int[][] titlePositions;
	private int[] menuPosition;
	/**
	 * Target id for the pet list, set through setTab or setSubState and handed to listView when
	 * mode 11 is entered.
	 */
	private static int returnMode;
	private SubView statsView = new NewsView();
	private IslandSummary effectView = new IslandSummary();
	private PetHouseMenu listView = new PetHouseMenu();
	private PartyView detailLayout;
	// The object panel (position, direction, height) while an object is placed (modes 4 and 5).
	private final PlacementTimer placement = new PlacementTimer();

    private final IslandMainMenu mainPanel = new IslandMainMenu();
    /**
     * Typed as IslandPanel but built as IslandMainMenu2; update, draw and handleTouch drive it
     * only through the IslandPanel hooks.
     */
    private final IslandPanel subPanel = new IslandMainMenu2();
	
	private static IslandObjSaveLoad overlayPanel;
	private static MoneyBankMenu pendingTask;
	/**
	 * Listener handed to MoneyBankMenu.start when mode 18 is entered, so setListener has to run
	 * before that mode is requested.
	 */
	private static MoneyBankMenu.BoxType taskListener;

    private static final String[] menuPartNames = {
            "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    
    /**
     * Both tables are resolved through getString once, when the class is initialized. titleTexts
     * is indexed by selectedIndex, so only 0 and 1 are valid there.
     */
    private static final String[] titleTexts = {
        ISFramework.getString("island_now_edit"),
        ISFramework.getString("island_now_invit")
    };

	/**
	 * Indexed by modeLast - 2 in draw: modeLast 2 shows the first entry and modeLast 6 shows the
	 * fifth, the last one.
	 */
	private static final String[] infoTexts = {
        ISFramework.getString("please_set_place"),
        ISFramework.getString("please_set_direct"),
        ISFramework.getString("please_set_height"),
        ISFramework.getString("obj_is_overlap"),
        ISFramework.getString("open_storage")
    };

	public static int getStaticMode() {
		return modeCurrent;
	}

	/**
	 * Frames above 2 all show frame 2, yet modeLast keeps the requested number; e.g.
	 * gotoDetailFrame(4) shows frame 2, and draw picks infoTexts[2], the please_set_height line.
	 */
	public static void gotoDetailFrame(int frame) {
		modeLast = frame;
		if (modeLast > 2) {
			NativeUImanager.gotoFrame("/ui/island/island_detail.dat", 2); // Island detail file
		} else {
			NativeUImanager.gotoFrame("/ui/island/island_detail.dat", frame); // Island detail file
		}
	}

    /**
     * Sets only modeNext, so the next update sees a difference and runs the set-up step for that
     * mode; setMode instead writes modeCurrent and skips that step.
     */
    public static void setPendingMode(int mode) {
        modeNext = mode;
    }

    static void setSubState(int mode) {
        returnMode = mode;
    }

    public static void setTab(int tab) {
        setSubState(tab);
    }

    /**
     * Leaves placement modes 4 and 5. Mode 4 confirms the pickup and mode 5 cancels; then the
     * layout returns to frame 1 with no info line, and mode 0 is requested.
     */
    private void handleDeferredAction() {
        if (modeCurrent == 4) IslandManager2.getInstance().confirmPickup();
        if (modeCurrent == 5) IslandManager2.getInstance().cancelCurrent();
        gotoDetailFrame(1);
        // update commits the mode at once, without the closing of the list that mode 0 does.
        subPanel.onExit();
        modeNext = 0;
    }

	/**
	 * Called from update while modeCurrent still holds the mode being left, so it picks what to
	 * free by that mode: the save/load overlay after 15 or 16, the bank task after 18, and nothing
	 * after any other mode.
	 */
	public static void disposeOverlay() {
		switch (modeCurrent) {
		case 15:
		case 16:
			if (overlayPanel != null) {
				overlayPanel.unload();
				overlayPanel = null;
			}
			break;
		case 18:
			if (pendingTask != null) {
				pendingTask.cleanup();
				pendingTask = null;
			}
			break;
		}
	}

	public static int getLastMode() {
		return modeLast;
	}

	/**
	 * Returns false in mode 7. Otherwise it returns false only when all of these hold:
	 * IslandMainMenu2 reports UI version 2 with next state 2, or the mode is 5; IslandMainMenu is
	 * in state 2 with session mode 2; the island manager is in mode 0 or 12; and both modeCurrent
	 * and modeNext are 0 or 5. For example, mode 5 with modeNext 0 in that setting blocks, while
	 * modeNext 3 allows.
	 */
	public static boolean canNavigate() {

		if (modeCurrent == 7) {
			return false;
		}

		if ((IslandMainMenu2.getUiVersion() == 2 && IslandMainMenu2.getNextState2() == 2) || IslandDetailScreen.modeCurrent == 5) {
            if (IslandMainMenu.getCurrentState() == 2 && IslandMainMenu.getSessionMode() == 2) {
    			if (IslandManager2.getInstance().getMode() == 0 || IslandManager2.getInstance().getMode() == 12) {
    				if (modeCurrent == 0 || modeCurrent == 5) {
    					if (modeNext == 0 || modeNext == 5) {
    						return false;
    					}
    				}
    				return true;
    			}
    			return true;
            }
			return true;
		}
		return true;
	}
    
    private boolean isMenuHit() {
        // touchNames holds name and state in turn, so the loop steps by two; the first menu_hit
        // part found in the DOWN state passes its pair index to moveToPart and ends the search.
        int count = NativeUImanager.updateTouchParts("/ui/island/island_detail.dat");
        for(int i = 0; i < count; i+=2) {
            String name = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i+1];
            if (state.equals("DOWN") && name.equals("menu_hit")) {
                ISFramework.moveToPart(i);
                return true;
            }
        }
        return false;
    }

	public static boolean isPanelAllowed() {
		// Menu 82 on either panel, or modes 3 and 18, keep the panel closed.
		if (IslandPanel.getUiVersion() == 82 || IslandMainMenu2.getUiVersion() == 82 || modeCurrent == 3 || modeCurrent == 18) {
			return false;
		}
		return true;
	}

    public static void setListener(MoneyBankMenu.BoxType listener) {
        taskListener = listener;
    }
    
    public static void setMode(int mode) {
        modeCurrent = mode;
    }

	/**
	 * Frees every child view, including the static overlay and bank task, then deletes the layout
	 * file.
	 */
	public void release() {
        subPanel.onShow();
		mainPanel.release();
		
		statsView.release();
		effectView.release();
        listView.unload();
        if (menuButton != null) menuButton.onStart();
		
		if (pageMenu != null) {
			pageMenu.onStop();
			pageMenu = null;
		}
		if (overlayPanel != null) {
			overlayPanel.unload();
			overlayPanel = null;
		}
		if (pendingTask != null) {
			pendingTask.cleanup();
			pendingTask = null;
		}

		placement.unload();
		NativeUImanager.deleteSsaFile("/ui/island/island_detail.dat"); // Island detail file
	}

	public void draw() {
        if (IslandMainScreen.isSessionActive()) {
            NativeUImanager.drawSsaOne("/ui/island/island_detail.dat"); // Island detail file
            GlTextRenderer.setTextColor(-1);
            // Font size is entry 3 minus entry 1 of the menu_str position; e.g. [40, 10, 200, 34]
            // gives 24.
            GlTextRenderer.setFontSize(menuPosition[3] - menuPosition[1]);
            
            // The object count line, the island_obj text followed by a count such as 12/50, is
            // drawn only for selection 0.
            if (selectedIndex == 0) {
                String objText = ISFramework.getString("island_obj") + IslandManager2.getInstance().getObjectCount() + "/" + IslandManager2.getMaxObjects();
                int[] pos = titlePositions[0];
                GlTextRenderer.drawTextCentered(objText, pos[0], pos[1]);
            }
            
            String tText = titleTexts[selectedIndex];
            int[] pos = titlePositions[1];
            GlTextRenderer.drawTextCentered(tText, pos[0], pos[1]);

            ISFramework.BatteryReceiver.drawGauge();
            NativeUImanager.drawSsaOne(ISFramework.BatteryReceiver.batteryFile);
            ISFramework.TimeReceiver.drawTime();
        }

        // Any modeLast above 1 adds the info line at the position read from frame 2.
        if (modeLast > 1) {
            String info = infoTexts[modeLast - 2];
            GlTextRenderer.drawTextCentered(info, infoPosition[0], infoPosition[1]);
        }
        
		// While a pet menu is in state 1 to 7, the pet house is active with useIslandMode 1, or a
		// cultivation mode is set, only the header and info line above are drawn and the per-mode
		// content is skipped.
		if ((PetMenuScreen.getState() > 0 && PetMenuScreen.getState() < 8) || (GameConfig.useIslandMode == 1 && PetHouse.getInstance().getState() > -1) || CultivationManager.getInstance().getMode() != 0) {
			return;
		}

		switch (modeCurrent) {
		case 0:
            GlTextRenderer.setFontSize(menuPosition[3] - menuPosition[1]);
            String menuText = ISFramework.getString("island_menu_button");
            GlTextRenderer.drawText(menuText, menuPosition[0], menuPosition[1]);
			if (PetManager.getInstance().getMode() == 0) {
				detailLayout.draw();
			}
			break;
		case 1:
			subPanel.onHide();
			break;
		case 2:
			mainPanel.draw();
			break;
		case 3:
			statsView.draw();
			break;
		case 4:
		case 5:
            String backText = ISFramework.getString("back");
            GlTextRenderer.drawText(backText, menuPosition[0], menuPosition[1]);
			placement.draw();
			IslandManager2.getInstance().drawDialog();
			break;
		case 8:
            String backText2 = ISFramework.getString("back");
            GlTextRenderer.drawText(backText2, menuPosition[0], menuPosition[1]);
			effectView.draw();
			break;
		case 9:
		case 10:
			menuButton.drawCurrentState();
			break;
		case 11:
            String backText3 = ISFramework.getString("back");
            GlTextRenderer.drawText(backText3, menuPosition[0], menuPosition[1]);
			listView.draw();
			break;
		case 12:
			pageMenu.draw();
			break;
		case 13:
		case 17:
			break;
		case 14:
			LandTypeMenu.getInstance().draw();
			break;
		case 15:
		case 16:
			overlayPanel.draw();
			break;
		case 18:
			// The bank task can be null for a frame, between handleTouch closing it and update
			// committing mode 0.
			if (pendingTask == null) {
				return;
			}
			pendingTask.draw();
			// Back and close are drawn only while the bank task is idle, matching handleTouch,
			// which accepts the back hit only then.
			if (pendingTask.isNotProcessing()) {
				CloseButton.getInstance().draw();
                String backText4 = ISFramework.getString("back");
                GlTextRenderer.drawText(backText4, menuPosition[0], menuPosition[1]);
			}
			break;
		}
	}

	public int getPanelState() {
		return subPanel.getResult();
	}

	public void load() {
		modeCurrent = 0;
		modeNext = 0;
		
		mainPanel.load();
        subPanel.onEnter(); // Init sub panel
		
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_detail.dat", menuPartNames[0], 2.0F); // Island detail file
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_detail.dat", menuPartNames[1]); // Island detail file
		NativeUImanager.gotoFrame("/ui/island/island_detail.dat", 1); // Island detail file
		
		// Rows 0 to 2 are replaced by the title_center0 to title_center2 positions; draw reads
		// rows 0 and 1.
		titlePositions = new int[4][3];
		infoPosition = new int[4];
		menuPosition = new int[4];
		
		selectedIndex = 0;
		for (int i = 0; i < 3; i++) {
			titlePositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_detail.dat", "title_center" + i); // Island detail file
		}

		menuPosition = NativeUImanager.getPartsPosition("/ui/island/island_detail.dat", "menu_str"); // Island detail file
		// The infomation_center part is read while frame 2 shows, since the info line appears
		// there, and then frame 1 is restored.
		NativeUImanager.gotoFrame("/ui/island/island_detail.dat", 2); // Island detail file
		infoPosition = NativeUImanager.getPartsPosition("/ui/island/island_detail.dat", "infomation_center"); // Island detail file
		NativeUImanager.gotoFrame("/ui/island/island_detail.dat", 1); // Island detail file
		
        // With a newsViewType other than 0 the previous statsView is kept here; entering mode 3
        // picks the view for type 1.
        if (GameConfig.newsViewType == 0) {
            statsView = new NewsView();
        }
		
		effectView = new IslandSummary();
		listView = new PetHouseMenu();
		menuButton = null;
		
		placement.load();
		detailLayout = new PartyView();
		detailLayout.load();
		detailLayout.update();
		
		// Clearing the modes again at the end leaves mode 0 and frame 0 recorded, whatever the
		// child loads above did to these static fields.
		modeLast = 0;
		modeCurrent = 0;
		modeNext = 0;
	}

	public void unload() {
		mainPanel.unload();
	}

	public void setSelectedIndex(int option) {
		selectedIndex = option;
	}

	public int update() {
		// Equal modes run the current mode's per-frame work. A case that sets modeNext and then
		// breaks falls through to the commit below in the same call, skipping the new mode's
		// set-up; e.g. mode 3 finishing sets modeNext 0, and modeCurrent becomes 0 without
		// subPanel.onExit. Cases that return early skip the commit, so a modeNext set there, as
		// mode 18 does, goes through the set-up branch on the next call.
		if (modeNext == modeCurrent) {
			switch (modeCurrent) {
            
            case 0:
                // menuCheckOrder decides whether the main panel's state check runs before or after
                // the per-frame updates.
                if (GameConfig.menuCheckOrder == 1) { 
                    mainPanel.checkStateChange();
                }
				subPanel.getNextState();
				mainPanel.update();
				detailLayout.update();
				if (GameConfig.menuCheckOrder == 0) {
					mainPanel.checkStateChange();
				}
                break;
				
            case 1:
				mainPanel.checkStateChange();
				return subPanel.getNextState(); // Update panel
				
            case 2:
				mainPanel.checkStateChange();
				return mainPanel.update();
				
            case 3:
				statsView.update();
				// A negative result from the news view means it closed.
				if (statsView.getResult() < 0) {
				    modeNext = 0;
				    statsView.release();
				}
				break;
				
            case 4:
            case 5:
				// A tap backs out of placement; otherwise island manager mode 0 means the object
				// was placed.
				if (KeyInput.isTapped()) {
                    KeyInput.clearTapped();
                    handleDeferredAction();
                } else if (IslandManager2.getInstance().getMode() == 0) {
                    // The object was placed (its last dialog answered yes).
                    gotoDetailFrame(1);
                    subPanel.onExit();
                    modeNext = 0;
                }
				break;
				
            case 8:
				effectView.update();
				break;
			case 9:
			case 10:
				menuButton.updateState();
				break;
			case 11:
				listView.refreshPets();
				break;
            case 12:
				pageMenu.update();
                // A tap leaves the map for stall mode 9 on the next call, and the map is let go
                // there.
                if (KeyInput.isTapped()) { KeyInput.clearTapped(); modeNext = 9; IslandScreen.setScreenMode(1); }
				return 1;
            case 14:
				if (LandTypeMenu.getInstance().isFinished()) {
					LandTypeMenu.getInstance().unload();
					modeNext = 1;
				}
				break;
            case 15:
            case 16:
				if (overlayPanel.update()) {
					overlayPanel.unload();
					overlayPanel = null;
					modeNext = 0;
				}
				break;
            case 18:
				if (pendingTask == null) break;
				if (pendingTask.advanceState()) { // Returns true if finished
					pendingTask.cleanup();
					pendingTask = null;
					modeNext = 0;
				}
				return 1;
            default:
                break;

			}
		} else {
			// Set-up for the requested mode, keyed by modeNext.
			switch (modeNext) {
            case 0:
                subPanel.onExit();
				ChatLogView.getInstance().resetLogLines();
                break;
			case 1:
				subPanel.onUpdate();
				ChatLogView.getInstance().setState(8);
				break;
            case 3:
                // With newsViewType 1 the view is chosen again each time: ListView only when
                // SyncIntList holds 2 and the combo count is not 1, NewsView otherwise.
                if (GameConfig.newsViewType == 1) {
                    if (SyncIntList.getInstance().contains(2)) {
                        if (PlayerActor.getInstance2().getComboCount() == 1) {
                            statsView = new NewsView();
                        } else {
                            statsView = new ListView();
                        }
                    } else {
                        statsView = new NewsView();
                    }
                }
				statsView.load();
				break;
            case 4:
            case 5:
				subPanel.isBusy();
				break;
			case 8:
				effectView.load();
				break;
			case 9:
				menuButton = new StallScreen(0);
				menuButton.loadAssets();
				break;
			case 10:
				menuButton = new StallScreen(1);
				menuButton.loadAssets();
				break;
			case 11:
				listView.load();
				listView.setTargetId(returnMode);
				break;
			// Mode 12 commits itself and returns before the map release below, which would
			// otherwise stop the map it has just made.
			case 12:
				pageMenu = new MapScreen();
				pageMenu.load();
				pageMenu.setDisplayMode(GameConfig.mapScreenMode == 1 ? 5 : 3);
				IslandScreen.setScreenMode(0);
				modeCurrent = modeNext;
				return 1;
			case 14:
				LandTypeMenu.getInstance().load();
				break;
			case 15:
                overlayPanel = new IslandObjSaveLoad();
				overlayPanel.openSave();
				break;
			case 16:
                overlayPanel = new IslandObjSaveLoad();
				overlayPanel.openLoad();
				break;
			case 18:
                pendingTask = new MoneyBankMenu();
				pendingTask.start(taskListener);
				break;
            default:
                break;
			}
			// Runs after the set-up, so modeCurrent is still the old mode here.
			disposeOverlay();
			// The map is loaded only in mode 12, so it is let go as any other mode is set up.
			if (pageMenu != null) {
				pageMenu.onStop();
				pageMenu = null;
			}
		}
		modeCurrent = modeNext;
		return 0;
	}

	/**
	 * Sends the menus back to their start state, sets island manager mode 0 and calls update at
	 * once. The mode 0 set-up runs now unless the screen is already in mode 0; in that case mode
	 * 0's per-frame work runs instead. setPanelMode(3) reaches IslandMainMenu2 as panel mode 2.
	 */
	public void reset() {
		IslandMainScreen.setBannerMode(1);
		mainPanel.update();
        subPanel.onTouch();
		
		// Panel reset logic
		IslandPanel.setPanelMode(3);
		subPanel.getNextState();
		
		IslandManager2.getInstance().setMode(0);
		modeNext = 0;
		update();
	}

	public boolean isBusy() {
		return (mainPanel.isState6() || subPanel.isReady());
	}

	public boolean isOverlayReady() {
		return detailLayout.handleTouch();
	}

	/**
	 * The returned flag depends on the mode: true in mode 0 unless the menu opens, and true in
	 * modes 4, 5 and 6; the sub panel's or main panel's answer in modes 1 and 2; false elsewhere.
	 */
	public boolean handleTouch() {
        switch (modeCurrent) {
        case 0:
            // The menu opens only with island state 0.
            if (isMenuHit() && NativeConnection.getislandState() == 0) {
                modeNext = 1;
                IslandManager2.getInstance().setMode(0);
                return false;
            }
            return true;
        case 1:
            return subPanel.isFinished();
        case 2:
            return mainPanel.handleTouch();
        case 3:
            statsView.handleTouch();
            return false;
        case 4:
        case 5:
            IslandManager2.getInstance().touchDialog();
            placement.handleButtonHit();
            if (isMenuHit()) {
                handleDeferredAction();
            }
            return true;
        case 6:
            return true;
        case 7:
            return false;
        case 8:
            if (isMenuHit()) modeNext = 1;
            effectView.handleTouch();
            return false;
        case 9:
        case 10:
            menuButton.updateInput();
            if (menuButton.isPending()) modeNext = 12;
            return false;
        case 11:
            if (isMenuHit()) modeNext = 1;
            listView.handleInput();
            return false;
        case 12:
            // The map always returns to mode 9, including when it was opened from mode 10, and the
            // set-up for 9 builds a new StallScreen(0).
            if (pageMenu.getTouchState() == MapScreen.TouchState.TOUCH_RETURN) {
                menuButton.clearPending();
                modeNext = 9;
                IslandScreen.setScreenMode(1);
            }
            break;
        case 13:
        case 17:
            IslandManager2.getInstance().dismissDialog();
            return false;
        case 14:
            LandTypeMenu.getInstance().handleInput();
            return false;
        case 15:
        case 16:
            overlayPanel.handleBack();
            return false;
        case 18:
            if (pendingTask == null) break;
            // Back is taken only while the bank task is idle: it steps back while a previous step
            // exists, or else closes the task. modeNext 0 then goes through the set-up branch on
            // the next update, since modeCurrent is still 18.
            if (pendingTask.isNotProcessing() && isMenuHit()) {
                if (pendingTask.canGoBack()) {
                    pendingTask.goBack();
                } else {
                    modeNext = 0;
                    pendingTask.cleanup();
                    pendingTask = null;
                }
                return false;
            }
            pendingTask.handleTouch();
            return false;
        }
        return false;
	}

    /**
     * There is no set-up case for mode 2, so the next update only commits it.
     */
    public void enterSubMode() {
        modeNext = 2;
        mainPanel.onDataLoaded();
    }

    public void exitSubMode() {
        mainPanel.refreshItemView();
    }
}
