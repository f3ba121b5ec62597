/*
 * Shows at most one registry prompt at a time in a DialogWidget and turns the player's answer into
 * follow-up prompts. Each update call does one of two things. When nothing is pending, it scans
 * PromptRegistry for a prompt to show. Otherwise it advances the widget, and once the widget
 * reports finished it handles the result and resets the widget. pendingDialog is the state that
 * switches between these two modes. Handling a result always clears it, so the next update polls
 * the registry again. Drawing and touch input go straight to the widget, and the public
 * init/isOpen/update/draw names delegate to the methods above them.
 */
package app.skill;

import app.ui2.DialogWidget;
import com.galnenia.iruna_alpha.ISFramework;

import java.util.List;

public class DialogController {
   private DialogWidget dialogView;
   /**
    * Prompt whose dialog is currently up. Null means no dialog is open, and update then looks for
    * a new prompt instead of advancing the widget.
    */
   private PromptRegistry.Prompt pendingDialog;

   public DialogController() {
      this.dialogView = new DialogWidget();
      this.isEnabled();
   }

   /**
    * Walks the active prompts in list order and opens a dialog for the first one of the three
    * handled kinds, skipping every other kind. It returns right after the first match, so at most
    * one dialog starts per call. Decrementing the prompt consumes one request for it. A null list
    * does nothing.
    */
   private void checkGuildStatus() {
      List activePrompts = PromptRegistry.getInstance().getActivePrompts();
      if (activePrompts != null) {
         for(PromptRegistry.Prompt prompt : (List<PromptRegistry.Prompt>)activePrompts) {
            switch (prompt) {
               case READ_SHORTCUT_DIALOG:
                  this.dialogView.reset();
                  this.dialogView.loadResources();
                  this.dialogView
                     .setupInputDialog(ISFramework.getStringArray("read_shortcut_dialog_scene"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.pendingDialog = prompt;
                  prompt.decrement();
                  return;
               case NOT_USE_MONEY_BANK:
                  this.dialogView.reset();
                  this.dialogView.loadResources();
                  this.dialogView.setupMessage(ISFramework.getStringArray("not_used_atm"), ISFramework.getString("ok"));
                  this.pendingDialog = prompt;
                  prompt.decrement();
                  return;
               case END_GAME_DIALOG:
                  this.dialogView.reset();
                  this.dialogView.loadResources();
                  this.dialogView.setupInputDialog(ISFramework.getStringArray("end_app"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.pendingDialog = prompt;
                  prompt.decrement();
                  return;
            }
         }
      }

   }

   /**
    * Only called while pendingDialog is set; a switch on a null enum would throw
    * NullPointerException. A result of 0 raises the matching follow-up prompt in the registry, and
    * any other result just closes. Every handled case clears pendingDialog.
    */
   private void handleDialogResult(int result) {
      switch (this.pendingDialog) {
         case END_GAME_DIALOG:
            if (result == 0) {
               PromptRegistry.getInstance().copy(PromptRegistry.Prompt.END_GAME).increment();
            }

            this.pendingDialog = null;
            break;
         case NOT_USE_MONEY_BANK:
            this.pendingDialog = null;
            break;
         case READ_SHORTCUT_DIALOG:
            if (result == 0) {
               PromptRegistry.getInstance().copy(PromptRegistry.Prompt.READ_SHORTCUT_FROM_SERVER).increment();
            }

            this.pendingDialog = null;
      }

   }

   public void dismiss() {
      this.dialogView.draw();
   }

   /**
    * Resets the widget and forgets any pending prompt without handling it. The constructor runs
    * this, so a new controller starts idle.
    */
   public void isEnabled() {
      this.dialogView.loadResources();
      this.dialogView.reset();
      this.pendingDialog = null;
   }

   /**
    * Per-frame step. The widget is reset after its result is handled so it is clean for the next
    * prompt that checkGuildStatus picks up.
    */
   public void getInstance() {
      if (this.pendingDialog == null) {
         this.checkGuildStatus();
      } else {
         this.dialogView.update();
         if (this.dialogView.isFinished()) {
            this.handleDialogResult(this.dialogView.getResult());
            this.dialogView.reset();
         }
      }

   }

   public boolean isShowing() {
      return this.dialogView.isShown();
   }

   public void refresh() {
      this.dialogView.processTouch();
   }

   // The game scene drives the controller under these names.
   public void init() {
      this.isEnabled();
   }

   public boolean isOpen() {
      return this.isShowing();
   }

   /** Drops the dialog that is up without answering it. */
   public void close() {
      this.dialogView.reset();
      // Clearing pendingDialog here skips handleDialogResult, so closing never raises a follow-up
      // prompt.
      this.pendingDialog = null;
   }

   public void update() {
      this.getInstance();
   }

   public void draw() {
      this.dismiss();
   }
}
