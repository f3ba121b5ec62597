/*
 * Runs a small state machine that requests chat log history from the native layer in three
 * categories. After init and a startup countdown, states 1 to 3 go through the categories once,
 * each sending a request only when its GuildInfo condition holds. State 4 is idle; from there
 * checkStates watches for a condition turning on and jumps to 5, 6 or 7 to request that category
 * again. pollSync polls an outstanding request until the native side reports done or failure, or
 * the timeout expires, and init must run before update.
 */
package app.skill;

import app.config.FrameTimer;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class RelicPopup {
   private static RelicPopup instance = new RelicPopup();
   /**
    * State whose entry action has already run; a difference from state makes update call
    * enterState.
    */
   private int lastState;
   private int state;
   /**
    * True while a history request is outstanding and pollSync should run.
    */
   private boolean timerRunning;
   /**
    * Startup countdown; nothing else runs until it drops below zero.
    */
   private int delayMs;
   /**
    * These three flags hold the last seen value of each GuildInfo condition, so a request fires
    * only when a condition turns on, and the pinned chat entry is removed when it turns off.
    */
   private boolean wasConnected;
   private boolean wasBusy;
   private boolean hadLogs;
   private final int stateConnect = 5;
   private final int stateLogs = 6;
   private final int stateSync = 7;
   /**
    * Countdown for an outstanding request, set to 30000 when one is sent.
    */
   private int timeoutMs = 0;

   private RelicPopup() {
   }

   private void setIdle() {
      this.state = 4;
      this.timerRunning = false;
   }

   /**
    * Steps to the next startup state and drops any pending wait; lastState is not updated, so the
    * next update enters the new state.
    */
   private void advanceState() {
      ++this.state;
      this.timerRunning = false;
   }

   public static RelicPopup getInstance() {
      return instance;
   }

   /**
    * Makes at most one jump per call, returning after setting state 5 or 6. When several
    * conditions turn on together, they are handled over later idle frames in the order invites,
    * logs, guild.
    */
   private void checkStates() {
      if (GuildInfo.getInstance().hasInvites()) {
         if (!this.wasConnected) {
            this.wasConnected = true;
            this.state = 5;
            return;
         }
      } else {
         if (this.wasConnected) {
            ChatLogView.getInstance().removePinnedByType(4);
         }

         this.wasConnected = false;
      }

      if (GuildInfo.getInstance().getRenderParamA() > 0) {
         if (!this.hadLogs) {
            this.hadLogs = true;
            this.state = 6;
            return;
         }
      } else {
         if (this.hadLogs) {
            ChatLogView.getInstance().removePinnedByType(18);
         }

         this.hadLogs = false;
      }

      if (GuildInfo.getInstance().getGuildId() != 0) {
         if (!this.wasBusy) {
            this.wasBusy = true;
            this.state = 7;
         }

      } else {
         if (this.wasBusy) {
            ChatLogView.getInstance().removePinnedByType(5);
         }

         this.wasBusy = false;
      }
   }

   /**
    * Runs the entry action for the current state. When their condition is off, startup states 1 to
    * 3 step to the next state without waiting.
    */
   private void enterState() {
      switch(this.state) {
         case 1:
            if (GuildInfo.getInstance().hasInvites()) {
               // Recording the condition here keeps checkStates from requesting the same category
               // again once idle.
               this.wasConnected = true;
               NativeConnection.getChatLogHistory(1);
               break;
            } else {
               this.advanceState();
               return;
            }
         case 2:
            if (GuildInfo.getInstance().getRenderParamA() > 0) {
               this.hadLogs = true;
               NativeConnection.getChatLogHistory(2);
               break;
            } else {
               this.advanceState();
               return;
            }
         case 3:
            if (GuildInfo.getInstance().getGuildId() != 0) {
               this.wasBusy = true;
               NativeConnection.getChatLogHistory(3);
               break;
            } else {
               this.advanceState();
               return;
            }
         // Idle needs no request and no wait.
         case 4:
            this.lastState = this.state;
            return;
         case 5:
            NativeConnection.getChatLogHistory(1);
            break;
         case 6:
            NativeConnection.getChatLogHistory(2);
            break;
         case 7:
            NativeConnection.getChatLogHistory(3);
      }

      // a history request was sent; wait for its answer
      this.timeoutMs = 30000;
      this.timerRunning = true;
      this.lastState = this.state;
   }

   /**
    * Status 0 means finished: startup continues to the next state, and other requests return to
    * idle. Status 1 means still pending: the timeout drops by FrameTimer.getFps() per call, so
    * from 30000 at 30 per call it gives up after 1000 polls. Status 2 returns to idle at once, and
    * any other value changes nothing.
    */
   private void pollSync() {
      switch(NativeConnection.getChatHistoryComState()) {
         case 0:
            NativeConnection.finishChatLogHistory();
            if (this.lastState < 4) {
               this.advanceState();
            } else {
               this.setIdle();
            }
            break;
         case 1:
            this.timeoutMs -= FrameTimer.getFps();
            if (this.timeoutMs <= 0) {
               this.setIdle();
               this.state = 4;
            }
            break;
         case 2:
            this.setIdle();
      }

   }

   /**
    * State 1 differs from lastState 0, so the first update after the countdown enters state 1.
    */
   public void init() {
      this.lastState = 0;
      this.state = 1;
      this.timerRunning = false;
      this.hadLogs = false;
      this.wasBusy = false;
      this.wasConnected = false;
      this.delayMs = 1000;
   }

   public void update() {
      // From 1000 at 30 per update, the countdown uses 34 updates, and the state machine first
      // runs on the 35th.
      if (this.delayMs >= 0) {
         this.delayMs -= FrameTimer.getFps();
      } else {
         if (this.timerRunning) {
            this.pollSync();
         }

         // Transitions are checked only once the idle entry has run, when no request is
         // outstanding.
         if (this.lastState == 4) {
            this.checkStates();
         }

         // Runs last, so a state set by pollSync or checkStates in this update is entered in the
         // same update.
         if (this.lastState != this.state) {
            this.enterState();
         }

      }
   }
}
