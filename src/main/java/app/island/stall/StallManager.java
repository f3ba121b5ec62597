/*
 * Drives the island stall's network channels and its open and close camera motion through one
 * shared instance. Each numbered channel in NativeConnection's stall state works as follows: 0
 * lets a request be sent, 1 means a reply is awaited and counts toward a timeout, 2 means a reply
 * is ready to consume, and 3 marks it loaded. pollStallStates runs from update on every frame that
 * has not failed; it consumes replies, re-sends some idle requests and times out long waits.
 * stallMode, chosen in init, decides which channels are polled: 0 to 5 and 9 in mode 0, or 6 to 8
 * in mode 1. open and close only set nextState, and update commits it after starting the matching
 * camera transition.
 */
package app.island.stall;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.island.CameraControl;
import app.island.IslandManager;
import app.island.IslandPet;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;

import geometry.Vector3;

public class StallManager {
    /**
     * Eager singleton whose fields stay unset until init runs, and init does nothing while
     * GameConfig.stallEnabled is 0.
     */
    private static StallManager INSTANCE = new StallManager();
    /**
     * Set by setPanel and dereferenced by open, close, requestItemList, requestUpdate and both buy
     * methods, so it must be set before any of them.
     */
    private IslandPet panel;
    private DrawState drawState;
    /**
     * open and close write only nextState; update copies it into drawState once a change is
     * pending.
     */
    private DrawState nextState;
    private int stallIndex;
    /**
     * One accumulated wait per channel index 0 to 9, reset to 0 when that channel's reply is
     * consumed or times out.
     */
    private double[] stallTimers;
    /**
     * 1 when NativeConnection.k() returned 2 at init, otherwise 0.
     */
    private int stallMode;
    /**
     * Null between requestMarket and the channel 9 reply.
     */
    private StallData marketData;
    private Stall session;
    /**
     * Counts down only while failed is true; init starts it at 3000.
     */
    private double timeLeft;
    /**
     * Set by error code 255; while true, update stops polling and counts down to a scene reset.
     */
    private boolean failed;
    /**
     * Null until open runs in mode 1, false after that open, and true after a successful buy
     * reply.
     */
    private Boolean buyResult;

    /**
     * Adds this frame's delta to the channel's wait. Past 15000 it resets the wait, posts a chat
     * message, puts the channel back to 0 and reports the timeout. At 0, channels 0, 1 and 8
     * re-request on the next poll; the other channels wait for a caller to send again.
     */
    private void checkTimeout(int idx) {
        stallTimers[idx] += FrameTimer.getFrameDelta();
        if (stallTimers[idx] > 15000.0) {
            stallTimers[idx] = 0.0;
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
            NativeConnection.setStallState(idx, 0);
            CrashReporter.reportWithMessage(new Exception(), "STALL TIMEOUT TYPE=" + idx);
        }
    }

    public static StallManager getInstance() {
        return INSTANCE;
    }

    private StallManager() {
    }

    public void requestItemList() {
        // With stallIndex 0 no request is sent and channel 6 is marked loaded directly.
        if (stallIndex == 0) {
            NativeConnection.setStallState(6, 3);
            return;
        }
        // Sends only from 0 or 3, so a request that is awaited or unconsumed is not repeated.
        if (NativeConnection.getStallState(6) == 0 || NativeConnection.getStallState(6) == 3) {
            NativeConnection.requestStallItemList(stallIndex, panel.getIndex());
        }
    }

    public void requestInfo() {
        // Does nothing while channel 1 is at 1 or 2.
        if (NativeConnection.getStallState(1) == 0 || NativeConnection.getStallState(1) == 3) {
            NativeConnection.requestStallInfo();
        }
    }

    public void requestShelfItems() {
        // Does nothing while channel 0 is at 1 or 2.
        if (NativeConnection.getStallState(0) == 0 || NativeConnection.getStallState(0) == 3) {
            NativeConnection.requestStallShelfItemList();
        }
    }

    public void requestUpdate() {
        // Unlike the other requests, this sends only from state 0, not 3; the slot count comes
        // from the session for the panel's index.
        if (NativeConnection.getStallState(2) == 0) {
            NativeConnection.requestStallUpdate(this.session.getSlotCount(this.panel.getIndex()));
        }
    }

    public void setStallIndex(int i) {
        this.stallIndex = i;
    }

    public void setPanel(IslandPet panel) {
        this.panel = panel;
    }

    /**
     * Needs both shelf (0) and info (1) loaded, and is refused with the ban message when
     * session.defaultCount equals Stall.defaultSlot; any unloaded channel gives the wait message.
     */
    public boolean canOpen() {
        if (NativeConnection.getStallState(0) == 3 && NativeConnection.getStallState(1) == 3) {
            if (this.session.defaultCount == Stall.defaultSlot) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_ban"));
                return false;
            }
            return true;
        }
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("isnalnd_wait_fin_connect"));
        return false;
    }

    /**
     * Maps a reply code to a chat message, where type is the channel that produced it. Only type 7
     * (buy) changes the text, picking no-money over money-limit for code 3. Code 255 also sets
     * failed; codes outside 1 to 5 and 255 are ignored.
     */
    public void showError(int error, int type) {
        switch (error) {
            case 1:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_sold_out"));
                break;
            case 2:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                break;
            case 3:
                if (type == 7) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_no_money"));
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_limit"));
                }
                break;
            case 4:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_fail_update"));
                break;
            case 5:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_ban"));
                break;
            case 255:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_system_erro"));
                failed = true;
                break;
            default:
        }

    }

    /**
     * Reads only channel 6. The ban message is added when defaultCount matches Stall.defaultSlot,
     * and the return value depends on channel 6 alone.
     */
    public boolean isReadyForAction() {
        if (NativeConnection.getStallState(6) == 3) {
            if (session.defaultCount == Stall.defaultSlot) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_ban"));
            }
            return true;
        }
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("isnalnd_wait_fin_connect"));
        return false;
    }

    public boolean isDialogReady() {
        return NativeConnection.getStallState(8) == 3;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void onMarketReady() {

    }

    public void draw() {
        if (GameConfig.stallEnabled == 0) {
            return;
        }
        // Only S_DRAW_MOTION draws: the panel's onEnd runs between a GL matrix push and pop, so
        // any transform it applies stays out of later drawing.
        switch (drawState) {
            case S_DRAW_MOTION:
                GlTextRenderer.getGl().glPushMatrix();
                if (this.panel != null) {
                    this.panel.onEnd();
                }
                GlTextRenderer.getGl().glPopMatrix();
                return;
            default:
        }
    }

    public StallData getMarketData() {
        return this.marketData;
    }

    public void init() {
        if (GameConfig.stallEnabled == 0) {
            return;
        }
        this.nextState = DrawState.S_NONE;
        this.drawState = this.nextState;
        this.panel = null;
        this.session = new Stall();
        this.failed = false;
        this.timeLeft = 3000.0;
        // k() equal to 2 selects mode 1 (channels 6 to 8); any other value selects mode 0.
        if (NativeConnection.k() != 2) {
            this.stallMode = 0;
        } else {
            this.stallMode = 1;
        }
        NativeConnection.InitializeStall();
        this.stallTimers = new double[10];
        for (int i = 0; i < this.stallTimers.length; i++) {
            this.stallTimers[i] = 0.0;
        }
        this.marketData = new StallData();
    }

    /**
     * Sends only when channel 9 is at 0 or 3. marketData is cleared first, so getMarketData
     * returns null until the reply is stored. zukaIndex is cast to short, so values above 32767
     * wrap.
     */
    public void requestMarket(int index, int zukaIndex) {
        int state = NativeConnection.getStallState(9);
        if (state == 0 || state == 3) {
            this.marketData = null;
            NativeConnection.requestMarketData(index, (short) zukaIndex);
        }
    }

    /**
     * drawState reaches S_NONE only on the next update; panel must be non-null. The camera is
     * re-attached and its target reset.
     */
    public void close() {
        this.nextState = DrawState.S_NONE;
        this.panel.setLayer(0);
        this.panel.getSprite().setScale(0.0f);
        this.panel.hide();
        CameraControl.getMode().setDetached(false);
        CameraControl.getMode().setTarget(0, -1);
    }

    public void open() {
        // Ignored unless drawState is S_NONE; a close still pending in nextState does not count
        // until update commits it.
        if (this.drawState == DrawState.S_NONE) {
            this.nextState = DrawState.S_DRAW_MOTION;
            int x = IslandManager.getInstance().getOffsetX();
            int z = IslandManager.getInstance().getOffsetY();
            float y;
            // Inside a house the player's height is used; outside, the ground height at the
            // island's x and z offsets.
            if (game.island.IslandManager.getInstance().isHouseState()) {
                y = PlayerActor.getInstance2().getPosition().y;
            } else {
                y = IslandManager.getInstance().getPrimaryImage().getGroundHeight(x, z, true);
            }
            Vector3 position = new Vector3(x, y, z);
            this.panel.setPosition(position);
            this.panel.setRotation(0.0f);
            // In mode 1 the item list is fetched and the previous buy result is reset to false.
            if (this.stallMode == 1) {
                requestItemList();
                this.buyResult = false;
            }
        }
    }

    public void update() {
        if (GameConfig.stallEnabled == 0) {
            return;
        }
        if (!this.failed) {
            pollStallStates();
            if (this.drawState != this.nextState) {
                // A change to S_DRAW_MOTION starts the camera move for the current mode and then
                // falls through to default to commit the state; any other target is committed
                // directly.
                switch (this.nextState) {
                    case S_DRAW_MOTION:
                        if (this.stallMode == 0) {
                            drawMotionSmall();
                        } else {
                            drawMotionLarge();
                        }
                    default:
                        this.drawState = this.nextState;
                }
            }
            this.drawState.ordinal();
            return;
        }
        // While failed, each frame subtracts its delta. For example, with timeLeft at 3000 and 16
        // per frame, the initial scene is loaded on the 188th frame (3000 − 188·16 = −8).
        this.timeLeft -= FrameTimer.getFrameDelta();
        if (this.timeLeft < 0.0d) {
            SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
            this.failed = false;
        }
    }

    /**
     * Each block reads one channel and acts on its state. In mode 0 every path returns after
     * channel 9, so the blocks from channel 6 on run only when stallMode is 1.
     */
    public void pollStallStates() {
        if (this.stallMode == 0) {
            int state2 = NativeConnection.getStallState(0);
            if (state2 != 0) {
                if (state2 == 1) {
                    checkTimeout(0);
                } else if (state2 == 2) {
                    this.stallTimers[0] = 0.0;
                    NativeConnection.u2();
                    if (GameConfig.guildBattleMode == 1) {
                        this.session.rebuildIndex();
                    }
                    this.session.restock();
                    NativeConnection.setStallState(0, 3);
                }
            } else {
                // Requests the idle shelf channel here, so a timeout that resets it to 0 leads to
                // a resend.
                requestShelfItems();
            }
            int state3 = NativeConnection.getStallState(1);
            if (state3 == 0) {
                requestInfo();
            } else if (state3 != 1) {
                // Info reply: castReadyMode picks t2 or s2 before the channel is marked loaded.
                if (state3 == 2) {
                    this.stallTimers[1] = 0.0;
                    if (GameConfig.castReadyMode == 1) {
                        NativeConnection.t2();
                    } else {
                        NativeConnection.s2();
                    }
                    NativeConnection.setStallState(1, 3);
                }
            } else {
                checkTimeout(1);
            }
            int state4 = NativeConnection.getStallState(2);
            if (state4 == 1) {
                checkTimeout(2);
            } else if (state4 == 2) {
                // The update channel returns to 0 rather than 3 so requestUpdate can send again;
                // the shelf is re-requested after both success and error.
                NativeConnection.setStallState(2, 0);
                this.stallTimers[2] = 0.0;
                int data = NativeConnection.getStallUpdateResult();
                if (data == 0) {
                    requestShelfItems();
                } else {
                    showError(data, 2);
                    requestShelfItems();
                }
            }
            int state5 = NativeConnection.getStallState(5);
            // Channel 5 is only watched for timeouts; no reply is consumed here.
            if (state5 == 0) {
                this.stallTimers[5] = 0.0;
            } else if (state5 == 1) {
                checkTimeout(5);
            }
            int state6 = NativeConnection.getStallState(3);
            if (state6 == 1) {
                checkTimeout(3);
            } else if (state6 == 2) {
                // Dialog text update: success clears session.messageChanged, failure re-requests
                // info.
                NativeConnection.setStallState(3, 0);
                this.stallTimers[3] = 0.0;
                int data2 = NativeConnection.getStallDialogUpdateResult();
                if (data2 == 0) {
                    this.session.messageChanged = false;
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("stall_change_speech"));
                } else {
                    showError(data2, 3);
                    requestInfo();
                }
            }
            int state7 = NativeConnection.getStallState(4);
            if (state7 == 1) {
                checkTimeout(4);
            } else if (state7 == 2) {
                NativeConnection.setStallState(4, 0);
                this.stallTimers[4] = 0.0;
                int data3 = NativeConnection.getStallMoneyResult();
                if (data3 == 0) {
                    ChatLogView.getInstance().addMessage(11, 0, ISFramework.getString("stall_collect"));
                    // After a collection, castReadyMode 1 resets channel 1 to 0 so the info block
                    // re-requests it on the next poll; otherwise session.total is zeroed locally.
                    if (GameConfig.castReadyMode == 1) {
                        NativeConnection.setStallState(1, 0);
                    } else {
                        this.session.total = 0L;
                    }
                } else {
                    showError(data3, 4);
                    requestInfo();
                }
            }
            int state8 = NativeConnection.getStallState(9);
            if (state8 == 1) {
                checkTimeout(9);
                return;
            } else if (state8 == 2) {
                // The market data is stored and the channel marked loaded before onMarketReady
                // runs, so that hook sees the new data.
                this.stallTimers[9] = 0.0;
                this.marketData = NativeConnection.r2();
                NativeConnection.setStallState(9, 3);
                onMarketReady();
                return;
            } else {
                return;
            }
        }
        int state9 = NativeConnection.getStallState(6);
        if (state9 == 1) {
            checkTimeout(6);
        } else if (state9 == 2) {
            this.stallTimers[6] = 0.0;
            NativeConnection.u2();
            NativeConnection.setStallState(6, 3);
        }
        int state10 = NativeConnection.getStallState(7);
        if (state10 == 1) {
            checkTimeout(7);
        } else if (state10 == 2) {
            // The buy channel returns to 0 for the next buy, and the item list is re-requested
            // before the result is read. Error codes go to showError with type 7.
            NativeConnection.setStallState(7, 0);
            this.stallTimers[7] = 0.0;
            requestItemList();
            int data4 = NativeConnection.getStallItemBuy();
            if (data4 == 0) {
                this.buyResult = true;
                ChatLogView.getInstance().addMessage(11, 0, ISFramework.getString("stall_buy"));
            } else {
                showError(data4, 7);
            }
        }
        int state11 = NativeConnection.getStallState(8);
        // While the dialog channel stays at 0, a request is sent on every poll.
        if (state11 == 0) {
            NativeConnection.requestStallDialog(this.stallIndex);
        } else if (state11 == 1) {
            checkTimeout(8);
        } else if (state11 == 2) {
            this.stallTimers[8] = 0.0;
            NativeConnection.q2();
            NativeConnection.setStallState(8, 3);
        }
    }

    /**
     * Panel x and z are truncated to int, and the height is 1.75 above the panel. For a panel at
     * (4.6, 2.0, 7.9): pos1 is (5.0, 3.75, 7.1), or x 8.8 under castReadyMode 1, pos2 is (5.0,
     * 2.9, 17.0) and pos3 is (5.0, 3.3, 15.0). pos1 is passed twice.
     */
    public void drawMotionSmall() {
        Vector3 panelPosition = this.panel.getPosition();
        int x = (int) panelPosition.x;
        int y = (int) panelPosition.z;
        float height = panelPosition.y + 1.75f;
        Vector3 pos1 = new Vector3(x + 1.0f, height, y + 0.1f);
        if (GameConfig.castReadyMode == 1) {
            pos1.x += 3.8f;
        }
        Vector3 pos2 = new Vector3(x + 1.0f, height - 0.85f, y + 10.0f);
        Vector3 pos3 = new Vector3(x + 1.0f, height - 0.45f, y + 8.0f);
        CameraControl.getMode().setDetached(true);
        CameraControl.getMode().startTransition(pos2, pos3, pos1, pos1, 6);
    }

    /**
     * Same layout as drawMotionSmall but at x + 0.5, with pos1 at z + 1.2, no castReadyMode shift,
     * and 8 instead of 6 as the last argument.
     */
    public void drawMotionLarge() {
        Vector3 panelPosition = this.panel.getPosition();
        int x = (int) panelPosition.x;
        int y = (int) panelPosition.z;
        float height = panelPosition.y + 1.75f;
        Vector3 pos1 = new Vector3(x + 0.5f, height, y + 1.2f);
        Vector3 pos2 = new Vector3(x + 0.5f, height - 0.85f, y + 10.0f);
        Vector3 pos3 = new Vector3(x + 0.5f, height - 0.45f, y + 8.0f);
        CameraControl.getMode().setDetached(true);
        CameraControl.getMode().startTransition(pos2, pos3, pos1, pos1, 8);
    }

    /**
     * Sends an update only when the session is marked changed; the flag is then cleared whether or
     * not channel 2 was at 0 for requestUpdate to send.
     */
    public void refreshIfNeeded() {
        if (this.session.changed) {
            getInstance().requestUpdate();
            this.session.changed = false;
        }
    }

    public Boolean getBuyResult() {
        return this.buyResult;
    }

    public IslandPet getPanel() {
        return this.panel;
    }

    public Stall getSession() {
        return this.session;
    }

    // The stall the server's packets fill in (NativeConnection): its messages and shelf.
    public Stall getStallInfo() {
        return this.session;
    }

    /**
     * getSession, getStallInfo, getShelfInfo and getShelf all return the same Stall object, so
     * changes made through one show through the others.
     */
    public Stall getShelfInfo() {
        return this.session;
    }

    public Stall getShelf() {
        return this.session;
    }

    /**
     * Returns −1 when closed, otherwise the ordinal: 1 for S_DRAW_MOTION, 2 for S_DRAW_NPC.
     */
    public int getState() {
        if (this.drawState == DrawState.S_NONE) {
            return -1;
        }
        return this.drawState.ordinal();
    }

    private enum DrawState {
        S_NONE,
        S_DRAW_MOTION,
        S_DRAW_NPC
    }

    /**
     * Record held in marketData: init creates an empty one, and a channel 9 reply replaces it with
     * the object returned by NativeConnection.r2.
     */
    public static class StallData {
        public int itemIndex;
        public int kind;
        public int level;
        public int count;
        public int quantity;
        public double price;
        public double tax;
        public int slot;
        public double discount;
        public double rate;
        public char code;
    }

    /**
     * Refused with a message when k() is 3 or session.total is 0 or less; otherwise sent only
     * while the money channel is at 0.
     */
    public void requestMoney() {
        if (NativeConnection.k() == 3) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_get_error"));
        } else if (session.total > 0) {
            if (NativeConnection.getStallState(4) == 0) {
                NativeConnection.requestStallMoney();
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_get_money_error"));
        }
    }

    /**
     * Sent only while the buy channel is at 0, so a second buy before the reply is consumed is
     * dropped without notice.
     */
    public void buyItem(short item, short quantity) {
        if (NativeConnection.getStallState(7) == 0) {
            NativeConnection.requestStallItemBuy(stallIndex, this.panel.getIndex(), item, quantity);
        }
    }

    public void buyItemWithDeposit(short item, short quantity, int count) {
        // Same gating as buyItem, using the deposit-paying request.
        if (NativeConnection.getStallState(7) == 0) {
            NativeConnection.requestStallItemBuyPayDeposit(stallIndex, this.panel.getIndex(), item, quantity);
        }
    }


}
