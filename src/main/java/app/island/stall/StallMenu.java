/*
 * Runs the stall's island-move menu as a three-state machine. open builds an IslandMoveMenu and
 * enters S_MENU, and tick steps its logic; once the menu reports waiting, tick fades to an
 * IslandConnectScene and enters S_MOVE. getState maps S_NONE to −1 and the other states to their
 * ordinals, so the per-frame calls touch the menu only when getState() > 0.
 */
package app.island.stall;

import app.config.GameConfig;
import app.input.KeyInput;
import app.island.IslandConnectScene;
import app.ui.ChatLogView;
import app.ui2.IslandMoveMenu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

public class StallMenu {
    /**
     * Null until open runs, and getState reads it, so open must come first.
     */
    private MenuState state;
    private IslandMoveMenu menu;

    public void update() {
        if (GameConfig.stallEnabled == 0) {
            return;
        }
        // Unlike the other calls, this has no getState check, so menu must already exist.
        menu.onStart();
    }

    public void handleClose() {
        if (getState() > 0) {
            menu.draw();
        }
    }
    public void open() {
        if (GameConfig.stallEnabled == 0) {
            state = MenuState.S_NONE;
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_cant_use_stall"));
            return;
        }
        menu = new IslandMoveMenu(3);
        menu.loadResources();
        state = MenuState.S_MENU;
    }

    public void tick() {
        if (getState() > 0) {
            menu.updateLogic();
            if (menu.isFinished()) {
                state = MenuState.S_NONE;
            } else if (menu.isWaiting() && state != MenuState.S_MOVE) {
                SceneManager.getInstance().fadeToScene(new IslandConnectScene(menu), ISFramework.getString("stall_move_island"));
                state = MenuState.S_MOVE;
            }
        }
        // Runs even when the menu is closed, clearing the armed input and forcing S_NONE.
        if (KeyInput.isArmed()) {
            KeyInput.clearArmed();
            state = MenuState.S_NONE;
        }
    }


    public int getState() {
        return state == MenuState.S_NONE ? -1 : state.ordinal();
    }

    public void requestItemList() {
        if (getState() > 0) {
            menu.update();
        }
    }

    // The names the shop screens use (ItemScreen): draw, step, result and release.
    public void reset() {
        handleClose();
    }

    // A frame of the open menu (ItemScreen.updateState): its touches, its step, its drawing.
    public void process() {
        requestItemList();
        tick();
        handleClose();
    }

    public int getResult() {
        return getState();
    }

    public void close() {
        update();
    }

    private enum MenuState {
        S_NONE,
        S_MENU,
        S_MOVE
    }
}
