/*
 * Runs a per-frame dialog flow that asks for a pet's name, checks it locally, asks the player to
 * confirm it, sends it through the native connection and waits for the outcome. start builds the
 * dialog and opens the text prompt. The caller then invokes update every frame until it returns
 * false, and calls close afterwards to release the dialog. Each helper reads the shared dialog's
 * finished flag and result (0 for the first button, 1 for the second) and moves the state field to
 * the next step. One dialog instance is reset and reused for every screen shown.
 */
package app.pet;

import app.config.FrameTimer;
import app.input.TextInput;
import app.island.IslandManager2;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class PetHatchNaming {
   private final int stateIdle = 0;
   private final int stateInput = 1;
   private final int stateInvalid = 2;
   private final int stateConfirm = 3;
   private final int stateWaiting = 4;
   private final int stateFailed = 5;

   private DialogWidget dialog;
   private PetActor pet;
   private String nameInput;
   // remaining wait time for the rename response
   private int timeoutMs;
   /**
    * Takes the values 0 to 5 named by the constants above; update dispatches on it and returns
    * false only once it is back at 0.
    */
   private int state = 0;

   /**
    * Called from state 3 each frame, and nothing happens until the confirm dialog closes.
    * Confirming sends the request and arms a 30000 wait before polling; cancelling reopens the
    * name prompt instead of ending the flow.
    */
   private void sendRename() {
      if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
         NativeConnection.renamePet(this.pet.getIslandIndex(), this.nameInput);
         this.state = 4;
         this.timeoutMs = 30000;
      } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
         this.promptName();
      }

   }

   /**
    * Called each frame in state 4. Success stores the name on the pet and returns to idle. A
    * failure reply and a countdown reaching zero both reset the native state and show the same
    * error, then wait in state 5 until it is acknowledged.
    */
   private void pollResult() {
      // 0: rename accepted, 1: still waiting, 2: rename failed
      if (NativeConnection.getislandState() == 0) {
         this.pet.setName2(this.nameInput);
         IslandManager2.getInstance().showItemInfo();
         this.dialog.reset();
         this.state = 0;
      } else {
         byte result = 2;
         if (NativeConnection.getislandState() == 1) {
            // The frame delta is subtracted as a float and truncated back to int; with a delta of
            // 16 per frame the 30000 budget lasts 1875 frames.
            this.timeoutMs = (int)((float)this.timeoutMs - FrameTimer.getFrameDelta());
            if (this.timeoutMs <= 0) {
               this.dialog.reset();
               NativeConnection.resetislandState();
               this.dialog.setupActiveMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
               this.state = 5;
            }

         } else if (NativeConnection.getislandState() == result) {
            this.dialog.reset();
            NativeConnection.resetislandState();
            this.dialog.setupActiveMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
            this.state = 5;
         }

      }
   }

   /**
    * Runs in state 1. On confirm, the name must be non-empty after normalize and unchanged by
    * filter. Either failure goes to state 2, which reopens the prompt once the error is dismissed.
    * Cancel ends the flow at state 0.
    */
   private void validateName() {
      if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
         this.nameInput = TextInput.getText();
         String trimmed = TextInput.normalize(this.nameInput, 0);
         if (trimmed.length() <= 0) {
            this.state = 2;
            this.dialog.reset();
            this.dialog.setupActiveMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
         } else {
            // the name is rejected if filtering changes it
            String filtered = TextInput.filter(this.nameInput.trim(), 0);
            // The filter runs on the trimmed text but is compared with the raw input, so the check
            // fails whenever the filtered result differs from exactly what was typed.
            if (this.nameInput.equals(filtered)) {
               this.dialog.reset();
               String[] confirmMsg = new String[]{"", String.format(ISFramework.getString("pet_hatch_name_check"), this.nameInput)};
               this.dialog.setupInputDialog(confirmMsg, ISFramework.getString("ok"), ISFramework.getString("cancel"));
               this.state = 3;
            } else {
               this.state = 2;
               this.dialog.reset();
               this.dialog.setupActiveMessage(new String[]{"", ISFramework.getString("cant_regist_your_name")}, ISFramework.getString("isnalnd_ok"));
            }
         }
      } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
         this.state = 0;
      }

   }

   /**
    * Also used to retry after an invalid name or a cancelled confirmation; clearing nameInput
    * drops the earlier entry.
    */
   private void promptName() {
      this.dialog.reset();
      this.dialog.setupTextDialog(ISFramework.getString("input_petname"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 8);
      this.nameInput = "";
      this.state = 1;
   }

   public void close() {
      this.dialog.release();
   }

   /**
    * Must run before update, dismissDialog or close, since they all use the dialog created here.
    */
   public void start(PetActor pet) {
      this.dialog = new DialogWidget();
      this.dialog.loadResources();
      this.pet = pet;
      this.promptName();
   }

   /**
    * Passes touch handling to the dialog only while it is visible.
    */
   public void dismissDialog() {
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      }

   }

   /**
    * State 0 counts too, so this is also true once the flow has ended.
    */
   public boolean isInputPhase() {
      // true while the name is still being entered
      return this.state <= 1;
   }

   /**
    * The dialog is updated before the switch so the helpers see this frame's button result.
    */
   public boolean update() {
      this.dialog.update();
      switch(this.state) {
      case 0:
         return false;
      case 1:
         this.validateName();
         break;
      case 2:
         if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.promptName();
         }
         break;
      case 3:
         this.sendRename();
         break;
      case 4:
         this.pollResult();
         break;
      case 5:
         if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.state = 0;
         }
      }

      return true;
   }
}
