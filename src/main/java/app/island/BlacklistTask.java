/*
 * Runs a small state machine that asks whether to add the current island's owner to a blacklist,
 * sends the request through NativeConnection and reports the outcome in the same DialogWidget.
 * start() must run first to create the dialog, and promptAdd() then opens the question. update()
 * is called each frame: it advances the dialog, then runs the handler for the current state. It
 * returns 1 once the task is over and 0 while it is still running.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.island2.IslandScreen;
import app.ui2.BlacklistScreen;
import app.ui2.DialogWidget;
import app.config2.VicinageManager;

/*
 * Adds the island owner to the blacklist, driven by a confirmation dialog.
 */
public class BlacklistTask {

    /**
     * Time budget for the pending request, reduced by FrameTimer.getFps() on each update while the
     * request is still in progress.
     */
    private int waitTimer = 0;
    BlacklistState state;
    private DialogWidget menu;

    enum BlacklistState {
        STATE_NON,
        STATE_ADD_BLACKLIST,
        STATE_WAIT_BLACKLIST,
        STATE_ERR,
        STATE_END;
    }

    /**
     * Does nothing while the question is still shown. After it closes, a non-zero result ends the
     * task with 1 and sends no request. Otherwise GameConfig.acidMode picks the add call. A
     * response of 0 shows the limit message and moves to STATE_ERR; any other value starts a 30000
     * budget and waits.
     */
    private int addBlacklistEntry() {
        if (!this.menu.isShown()) {
            if (this.menu.getResult() != 0) {
                return 1;
            }
            int response = GameConfig.acidMode == 1 ?
                    NativeConnection.customerBlackListAdd(NativeConnection.GetIslandOwnerUUID(), IslandScreen.getPendingMessage()) :
                    NativeConnection.blacklistAdd(NativeConnection.GetIslandOwnerUUID(), IslandScreen.getPendingMessage());
            if (response == 0) {
                this.menu.setupMessage(ISFramework.getStringArray("targetmenu_blacklist_max"), ISFramework.getString("ok"));
                this.state = BlacklistState.STATE_ERR;
            } else {
                this.waitTimer = 30000;
                this.state = BlacklistState.STATE_WAIT_BLACKLIST;
            }
        }
        return 0;
    }

    /**
     * Polls the native request state: 0 shows the success message and ends, 2 shows a
     * communication error, and 1 keeps waiting and counts down. Any other value changes nothing.
     * With a decrement of 50 per update, the 30000 budget runs out after 600 updates.
     */
    private int waitBlacklist() {
        int comState = NativeConnection.getBlackListComState();
        if (comState == 0) {
            this.menu.setupMessage(new String[]{IslandScreen.getPendingMessage(), ISFramework.getString("blacklist_add")}, ISFramework.getString("ok"));
            this.state = BlacklistState.STATE_END;
        } else {
            if (comState == 1) {
                this.waitTimer -= FrameTimer.getFps();
                if (this.waitTimer <= 0) {
                    this.menu.setupMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString("ok"));
                    this.state = BlacklistState.STATE_ERR;
                }
            } else if (comState == 2) {
                this.menu.setupMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("ok"));
                this.state = BlacklistState.STATE_ERR;
            }
        }
        return 0;
    }

    public void cleanup() {
        this.menu.draw();
    }

    public void start() {
        this.menu = new DialogWidget();
        this.menu.reset();
        this.menu.loadResources();
        this.state = BlacklistState.STATE_NON;
    }

    public int update() {
        this.menu.update();
        switch (this.state) {
            case STATE_ADD_BLACKLIST: {
                return this.addBlacklistEntry();
            }
            case STATE_WAIT_BLACKLIST: {
                return this.waitBlacklist();
            }
            // STATE_ERR falls through to STATE_END, so both wait for the final message to be
            // dismissed before returning 1. STATE_NON has no case and keeps returning 0.
            case STATE_ERR: {
            }
            case STATE_END: {
                if (this.menu.isShown()) {
                    return 0;
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * An owner id already on the blacklist shows an error instead of the question.
     */
    public void promptAdd() {
        int cId = NativeConnection.GetIslandOwnerUUID();
        if (BlacklistScreen.containsAcid(cId)) {
            this.menu.setupMessage(ISFramework.getStringArray("island_blacklist_already"), ISFramework.getString("ok"));
            this.state = BlacklistState.STATE_ERR;
            return;
        }
        String[] msg = GameConfig.acidMode == 1 ? ISFramework.splitStrings(String.format(ISFramework.getString("acid_format_blacklist"), IslandScreen.getPendingMessage(), VicinageManager.getInstance().getName(cId))) : new String[]{IslandScreen.getPendingMessage(), ISFramework.getString("blacklist_add_question")};
        this.menu.setupInputDialog(msg, ISFramework.getString("yes"), ISFramework.getString("no"));
        this.state = BlacklistState.STATE_ADD_BLACKLIST;
    }

    public void stop() {
        this.menu.processTouch();
    }
}
