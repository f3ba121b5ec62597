/*
 * Runs the pet rename flow as a dialogState machine on a single DialogWidget. openRenameDialog
 * picks the starting dialog from the selected pet's name, its 0x20 flag and whether item 9309 is
 * held, and it must run first because it creates the widget. PetMenuScreen drives the flow each
 * frame through unload (draw), hideDialog (touch) and handleDialogResult (advance). The flow ends
 * by queuing PetMenuScreen states, and an accepted name is sent through NativeConnection.renamePet
 * but applied to the pet only once getislandState reads 0.
 */
package app.pet;

import app.config.FrameTimer;
import app.input.TextInput;
import app.island.CameraControl;
import app.skill.ItemInventory;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class PetRenameDialog {
   /**
    * Set to 5000 when a rename is sent, and reduced by the frame delta while getislandState stays
    * at 1.
    */
   private int timeoutCounter;
   /**
    * 0 card needed, 1 confirm card use, 3 name entry, 4 confirm name, 5 invalid name, 6 waiting
    * for the reply, 7 confirm for a pet with flag 0x20, 8 send failed.
    */
   private int dialogState;
   private DialogWidget dialog;
   /**
    * Current name shown in the confirmation; it is empty for an unnamed pet, which switches the
    * confirmation to the hatch-name prompt.
    */
   private String baseName;
   private String newName;

   /**
    * Called by PetMenuScreen when it leaves state 7; the body is empty.
    */
   public void onEnter() {
   }

   /**
    * Draws the dialog; PetMenuScreen calls it from drawCurrent.
    */
   public void unload() {
      this.dialog.draw();
   }

   /**
    * Creates a new widget on every entry, so no result from an earlier visit carries over into
    * this one.
    */
   public void openRenameDialog() {
      this.dialog = new DialogWidget();
      this.dialog.loadResources();
      this.dialog.reset();
      // A named pet needs confirmation first: flag 32 leads to state 7 without any item check,
      // holding item 9309 leads to state 1, and otherwise state 0 only reports that a card is
      // needed.
      if (PetManager.getInstance().getSelectedPet().getName().length() != 0) {
         if(
                 (PetManager.getInstance().getSelectedPet().getFlags() & 32) != 0
         ) {
            this.dialogState = 7;
            this.dialog.setupInputDialog(new String[]{ISFramework
                    .getString("this_importpet"), ISFramework
                    .getString("rename_atonce"), ISFramework
                    .getString("change_petname")}, ISFramework
                    .getString("yes"), ISFramework
                    .getString("no"));
            this.baseName = PetManager.getInstance().getSelectedPet().getName();
         } else if(
                 ItemInventory.getInstance().findItemsById(9309).size() != 0
         ) {
            this.dialogState = 1;
            this.dialog.setupInputDialog(new String[]{ISFramework
                    .getString("using_rename_card"), ISFramework
                    .getString("change_petname")}, ISFramework
                    .getString("yes"), ISFramework
                    .getString("no"));
            this.baseName = PetManager.getInstance().getSelectedPet().getName();
         } else {
            this.dialogState = 0;
            this.dialog.setupMessage(new String[]{ISFramework
                    .getString("rename_to_the"), ISFramework
                    .getString("need_rename_card")}, ISFramework
                    .getString("ok"));
         }
      } else {
         // An unnamed pet skips confirmation and goes straight to name entry with an empty base
         // name.
         this.baseName = new String();
         this.dialogState = 3;
         this.dialog.reset();
         this.dialog.setupTextDialog(ISFramework
                          .getString("input_petname"), ISFramework
                          .getString("determined"), ISFramework
                          .getString("cancel"), 8);
      }

   }

   /**
    * Passes touches to the dialog; PetMenuScreen calls it on each update in state 7.
    */
   public void hideDialog() {
      this.dialog.processTouch();
   }

   /**
    * Every case acts only once the dialog is finished, treating result 0 as the first button and 1
    * as the second. dialog.update runs at the end of every call, whatever the state.
    */
   public void handleDialogResult() {
      switch(this.dialogState) {
      case 0:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            PetMenuScreen.setNextState(1);
            this.dialog.reset();
         }
         break;
      case 1:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.dialogState = 3;
            this.dialog.reset();
            this.dialog.setupTextDialog(ISFramework
                         .getString("input_petname"), ISFramework
                         .getString("determined"), ISFramework
                         .getString("cancel"), 8);
         } else if(this.dialog.isFinished() && this.dialog.getResult() == 1) {
            PetMenuScreen.setNextState(1);
            this.dialog.reset();
         }
         break;
      // Name entry sends an empty normalized name, or one that does not come back unchanged from
      // trim and filter, to message state 5; any other name goes to confirmation state 4.
      case 3:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.newName = TextInput.getText();
            if(TextInput.normalize(this.newName, 0).length() <= 0) {
               this.dialogState = 5;
               this.dialog.reset();
               this.dialog.setupMessage(new String[]{"", ISFramework
                               .getString("cant_regist_your_name")}, ISFramework
                               .getString("isnalnd_ok"));
            } else {
               String teloppNames = TextInput.filter(this.newName.trim(), 0);
               // Example: " abc" trims to "abc", which differs from the input, so the name is
               // refused if filter returns "abc" unchanged.
               if(this.newName.equals(teloppNames)) {
                  this.dialog.reset();
                  if(this.baseName.length() != 0) {
                     this.dialog.setupInputDialog(new String[]{String.format(
                             ISFramework .getString(
                             "pet_base_name"), this.baseName), String.format(ISFramework
                             .getString("pet_new_name"), this.newName)}, ISFramework
                             .getString("ok"), ISFramework
                             .getString("cancel"));
                  } else {
                     this.dialog.setupInputDialog(new String[]{"", String.format(ISFramework
                                     .getString("pet_hatch_name_check"), this.newName)}, ISFramework
                                     .getString("ok"), ISFramework
                                     .getString("cancel"));
                  }

                  this.dialogState = 4;
               } else {
                  this.dialogState = 5;
                  this.dialog.reset();
                  this.dialog.setupMessage(new String[]{"", ISFramework
                                  .getString("cant_regist_your_name")}, ISFramework
                                  .getString("isnalnd_ok"));
               }
            }
         } else if(this.dialog.isFinished() && this.dialog.getResult() == 1) {
            if(PetManager.getInstance().getSelectedPet().getName().length() != 0) {
               PetMenuScreen.setNextState(1);
               this.dialog.reset();
            } else {
               PetManager.getInstance().setPendingMode(0);
               PetManager.getInstance().clearSelection();
               CameraControl.getMode().changeMode(4, -1);
               PetMenuScreen.setNextState(0);
            }
         }
         break;
      case 4:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            // Sends the request and waits in state 6; the pet itself changes only when
            // getislandState later reads 0.
            NativeConnection.renamePet(PetManager.getInstance().getSelectedPet().getIslandIndex(), this.newName);
            this.dialogState = 6;
            this.timeoutCounter = 5000;
         } else if(this.dialog.isFinished() && this.dialog.getResult() == 1) {
            this.dialog.reset();
            this.dialogState = 3;
            this.dialog.setupTextDialog(ISFramework
                             .getString("input_petname"), ISFramework
                             .getString("determined"), ISFramework
                             .getString("cancel"), 8);
         }
         break;
      case 5:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.dialog.reset();
            this.dialogState = 3;
            this.dialog.setupTextDialog(ISFramework
                             .getString("input_petname"), ISFramework
                             .getString("determined"), ISFramework
                             .getString("cancel"), 8);
         }
         break;
      case 6:
         // On success, masking with -33 clears bit value 32, so canRename no longer accepts this
         // pet on the flag alone. The new name is then stored and the full menu reopens at state
         // 1.
         if(NativeConnection.getislandState() == 0) {
            int camera = PetManager.getInstance().getSelectedPet().getFlags();
            camera &= -33;
            PetManager.getInstance().getSelectedPet().setFlags(camera);
            PetManager.getInstance().getSelectedPet().setName2(this.newName);
            PetMenuScreen.openPetMenu();
            PetMenuScreen.setNextState(1);
            this.dialog.reset();
         } else if(NativeConnection.getislandState() == 1) {
            // The counter falls by the frame delta on each call; with a delta of 16, 5000 reaches
            // -8 on the 313th call, and the failure message is then shown.
            float petIslandIndex = (float) FrameTimer.getFrameDelta();
            this.timeoutCounter = (int)((float)this.timeoutCounter - petIslandIndex);
            if((float)this.timeoutCounter <= 0.0F) {
               this.dialog.reset();
               NativeConnection.resetislandState();
               this.dialog.setupMessage(new String[]{"", ISFramework
                               .getString("island_miss_com")}, ISFramework
                               .getString("isnalnd_ok"));
               this.dialogState = 8;
            }
         } else if(NativeConnection.getislandState() == 2) {
            this.dialog.reset();
            NativeConnection.resetislandState();
            this.dialog.setupMessage(new String[]{"", ISFramework
                            .getString("island_miss_com")}, ISFramework
                            .getString("isnalnd_ok"));
            this.dialogState = 8;
         }
         break;
      case 7:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            this.dialogState = 3;
            this.dialog.reset();
            this.dialog.setupTextDialog(ISFramework
                             .getString("input_petname"), ISFramework
                             .getString("determined"), ISFramework
                             .getString("cancel"), 8);
         } else if(this.dialog.isFinished() && this.dialog.getResult() == 1) {
            PetMenuScreen.setNextState(1);
            this.dialog.reset();
         }
         break;
      case 8:
         if(this.dialog.isFinished() && this.dialog.getResult() == 0) {
            PetMenuScreen.setNextState(1);
            this.dialog.reset();
         }
      }

      // Runs after the state switch so that a dialog set up in this call is updated in the same
      // frame.
      this.dialog.update();
   }
}
