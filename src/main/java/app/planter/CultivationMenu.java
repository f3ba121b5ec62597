/*
 * Runs the island planter menu as a numbered state machine: runFrame moves it on each frame,
 * update routes touch input for the current state, and draw renders the UI parts file, status
 * texts and dialogs for that state. Touch handlers and dialog results only write nextState, and
 * runFrame applies the change at the start of the next frame by switching the UI frame and
 * preparing the dialog. Watering, harvest and discard all pass through state 12, which polls the
 * native connection for the pending action and then moves to a result message, the harvest summary
 * or a failure dialog. The selected planter, the planter list and the pending action are read from
 * the CultivationManager singleton each frame. init must run before the other methods, because it
 * creates the dialog, the plant animation and the item list that they use.
 */
package app.planter;

import app.island.CameraControl;
import app.island.IslandManager;
import app.island.IslandManager2;
import app.player.D4DAnimation;
import app.skill.ItemCategory;
import app.ui2.DialogWidget;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.Vector3;
import app.input.KeyInput;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import terrain.HeightField;

public class CultivationMenu {
   /**
    * Two files loaded into the menu's UI file by init: index 0 is the parts file and index 1 is
    * the icon bitmap file.
    */
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * Frame of the menu UI file to show. runFrame switches to it with gotoFrame whenever the state
    * changes, and again on every frame while in state 0.
    */
   private int frameIndex;
   /**
    * Current state. It changes only in runFrame, which copies nextState into it; it is compared
    * against nextState to detect a pending change.
    */
   private int state;
   /**
    * Requested state, written by touch handlers, dialog results, network polling and drawStatus.
    * It takes effect on the next runFrame.
    */
   private int nextState;
   /**
    * Countdown for the watering animation in state 2. runFrame sets it to 2000 and subtracts the
    * frame delta while the camera is still.
    */
   private int waitTimer;
   private D4DAnimation plantModel;
   private DialogWidget messageDialog;
   /**
    * Planter key, refreshed from CultivationManager.getSelectedPlanter at the start of every
    * runFrame and used for all planter lookups in this class.
    */
   private int selectedIndex;
   /**
    * Time budget for waiting on a network reply in state 12. It is restored to 5000 when it runs
    * out and in init.
    */
   private int timeoutMs;
   /**
    * HarvestItem rows built by loadHarvestList for the summary screen, each holding at most 99.
    */
   private Vector harvestItems;
   /**
    * Scroll mode; when it is anything other than 5, updateScroll hides the scroll bar and resets
    * the list position on every frame.
    */
   int scrollStatus;
   /**
    * Index of the first harvestItems entry shown in the summary rows.
    */
   int listOffset;
   /**
    * Vertical position for the scroll bar part, applied only when scrollDirty is set.
    */
   int scrollY;
   boolean scrollDirty;

   public CultivationMenu() {
      this.scrollY = 84;
      this.scrollDirty = false;
   }

   /**
    * Called at the start of every runFrame. It applies the scroll bar layout before any state
    * change or drawing happens in that frame.
    */
   private void updateScroll() {
      if (5 != this.scrollStatus) {
         // Outside scroll mode 5, the bar goes back to the origin and all three scroll parts get a
         // vertical scale of 0, so they are collapsed. The list is also pinned to its first row.
         NativeUImanager.changePosition("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 0, 0);
         NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_top", 1.0F, 0.0F);
         NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 1.0F, 0.0F);
         NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_end", 1.0F, 0.0F);
         this.scrollY = 0;
         this.listOffset = 0;
      }

      // A pending position is applied once and then cleared, so scrollY is pushed to the UI only
      // after something marks it dirty.
      if (this.scrollDirty) {
         NativeUImanager.changePosition("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 0, this.scrollY);
         this.scrollDirty = false;
      }

   }

   /**
    * Closes the menu when a final message is confirmed. States 3, 9 and 13 close on result 0, and
    * state 11 closes on result 1. Closing resumes the crop object, returns the camera to mode 6
    * and resets the plate screen's shared state. runFrame calls this after decideNextState on
    * every frame.
    */
   private void dispatchPendingAction() {
      switch(this.state) {
      case 3:
         if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 0) {
            // Watering fixed the camera in setCamera, so it is released here before the camera
            // mode changes.
            CameraControl.getMode().setFixed(false);
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            CultivationPlateScreen.setSharedState(0);
            // Only the watering result asks for fresh cultivation data and clears the pending
            // action.
            NativeConnection.requestCultivationData();
            CultivationManager.getInstance().setPendingAction((short)0);
         }
         break;
      case 9:
         if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 0) {
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            CultivationPlateScreen.setSharedState(0);
         }
         break;
      case 11:
         // In the withered-discard check the second button closes the menu. decideNextState skips
         // its usual return to state 0 for this state.
         if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 1) {
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            CultivationPlateScreen.setSharedState(0);
         }
         break;
      case 13:
         if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 0) {
            // State 13 can follow a timed-out watering, which had fixed the camera, so it also
            // releases it.
            CameraControl.getMode().setFixed(false);
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            CultivationPlateScreen.setSharedState(0);
         }
         break;
      }

   }

   /**
    * Draws the harvest result screen for state 6. It shows up to five rows starting at listOffset,
    * each with a name and a quantity, plus a total of the shown quantities and an OK label. Part
    * positions are looked up by name from the menu UI file each time it is called.
    */
   private void drawHarvestSummary() {
      int[][] itemNamePos = new int[5][4];
      int[][] itemQtyPos = new int[5][4];

      int index;
      for(index = 0; index < 5; ++index) {
         itemNamePos[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "itemName" + index);
         itemQtyPos[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "item_qty_str" + index);
      }

      int[][] summaryPos = new int[3][4];
      summaryPos[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "iw_desc_str");
      summaryPos[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "colon");
      summaryPos[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "sum");
      int[] okPos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "iw_use_center");
      int[] titlePos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "page_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("harvest_now"), titlePos[0], titlePos[1]);
      int total = 0;
      int count = this.harvestItems.size();

      // The row count is capped by both the list size and the five row slots, so a list of 3 fills
      // rows 0 to 2 and leaves the rest empty.
      for(index = 0; index < count && index < 5; ++index) {
         HarvestItem item = (HarvestItem)this.harvestItems.get(this.listOffset + index);
         String name = HarvestItem.getName(item);
         GlTextRenderer.drawText(name, itemNamePos[index][0], itemNamePos[index][1]);
         short qty = HarvestItem.getQuantity(item);
         total += qty;
         // Quantities are padded to width 5 so the columns line up; for example, 42 becomes "
         // 42".
         String qtyStr = String.format("%1$5d", Integer.valueOf(qty));
         GlTextRenderer.drawTextCentered(qtyStr, itemQtyPos[index][0], itemQtyPos[index][1]);
      }

      // Element 2 of the position array serves as the x for right-aligned text, while element 0
      // serves as the x for centered text elsewhere.
      GlTextRenderer.drawTextRightAligned(ISFramework.getString("harvest_number"), summaryPos[0][2], summaryPos[0][1]);
      GlTextRenderer.drawTextCentered("：", summaryPos[1][0], summaryPos[1][1]);
      String totalStr = String.format("%1$5d", total);
      GlTextRenderer.drawTextCentered(totalStr, summaryPos[2][0], summaryPos[2][1]);
      GlTextRenderer.drawTextCentered(ISFramework.getString("ok"), okPos[0], okPos[1]);
   }

   /**
    * Draws the planter status panel in every state except 2: elapsed growth days and the planted
    * seed label. State 6 shows only the panel background. If the selected planter no longer
    * exists, it asks for state 13 and reports the lookup with the current list size instead of
    * drawing text.
    */
   private void drawStatus() {
      if (this.state != 2) {
         int[][] resultPos = new int[4][4];

         int index;
         for(index = 0; index < resultPos.length; ++index) {
            resultPos[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "result_center" + index);
         }

         NativeUImanager.drawSsaOne("/ui/island/island_cultivation_menu.dat");
         GlTextRenderer.setTextColor(-1);
         if (CultivationManager.getInstance().findPlanterById(this.selectedIndex) == null) {
            this.nextState = 13;
            CrashReporter.reportWithMessage(new Exception(), "CultivationStateDraw index= " + this.selectedIndex + " Size = " + CultivationManager.getInstance().getPlanterList().size());
         } else if (this.state != 6) {
            // The font size comes from the vertical extent of the first result part, elements 3
            // minus 1, and all four lines use that size.
            int textSize = resultPos[0][3] - resultPos[0][1];
            GlTextRenderer.setFontSize(textSize);
            String disp0Str = ISFramework.getString("cultivation_elapsed_time");
            GlTextRenderer.drawTextCentered(disp0Str, resultPos[0][0], resultPos[0][1]);
            // Growth is cast to int before the day suffix is appended, so the fraction is dropped;
            // for example, 3.8 shows as 3.
            String disp1Str = (int)CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getGrowth() + ISFramework.getString("cultivation_day");
            GlTextRenderer.drawTextCentered(disp1Str, resultPos[1][0], resultPos[1][1]);
            String disp2Str = ISFramework.getString("planted_seed");
            GlTextRenderer.drawTextCentered(disp2Str, resultPos[2][0], resultPos[2][1]);
            disp2Str = CultivationManager.getInstance().findPlanterById(this.selectedIndex).getLabel();
            GlTextRenderer.drawTextCentered(disp2Str, resultPos[3][0], resultPos[3][1]);
         }
      }

   }

   /**
    * Maps a finished dialog to the next state. Result 0 moves forward: 1→2, 4 and 14 start the
    * harvest request and go to 12, 5→6, 7→8, 10→0, and 11 marks the planter phase -1 and goes to
    * the discard request. Result 1 returns to the menu, except in state 11. The dialog's own
    * update runs afterward on every frame.
    */
   private void decideNextState() {
      if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 0) {
         switch(this.state) {
         case 1:
            this.nextState = 2;
            break;
         case 4:
            // Harvest request: sets manager mode 3 and waits in state 12 for the network result.
            CultivationManager.getInstance().setMode(3);
            this.nextState = 12;
            break;
         case 5:
            this.nextState = 6;
            break;
         case 7:
            this.nextState = 8;
            break;
         case 10:
            this.nextState = 0;
            break;
         case 11:
            this.nextState = 8;
            // A confirmed withered discard sets the planter phase to -1 before the discard request
            // in state 8.
            CultivationManager.getInstance().findObjectByKind(this.selectedIndex).setPhase((byte)-1);
            break;
         case 14:
            CultivationManager.getInstance().setMode(3);
            this.nextState = 12;
         }
      } else if (this.messageDialog.isFinished() && this.messageDialog.getResult() == 1 && this.state != 11) {
         this.nextState = 0;
      }

      this.messageDialog.update();
   }

   /**
    * Touch handling in state 6: a DOWN on the use button leaves the menu with the same three steps
    * that dispatchPendingAction uses.
    */
   private void handleUseButton() {
      int partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_menu.dat");

      // touchNames holds pairs of part name and event name, so the loop steps by 2 over partCount
      // entries.
      for(int index = 0; index < partCount; index += 2) {
         String partLabel = NativeUImanager.touchNames[index];
         String eventLabel = NativeUImanager.touchNames[index + 1];
         if (eventLabel.equals("DOWN") && partLabel.equals("iw_use_hit")) {
            ISFramework.moveToPart(index);
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            CultivationPlateScreen.setSharedState(0);
         }
      }

   }

   /**
    * Draws the three action labels, for watering, harvest and discard, at parts
    * cultivation_center0 to 2. The font size comes from the height of the first part.
    */
   private void drawButtonLabels() {
      String[] labels = new String[]{ISFramework.getString("cultivation_menu_str_watering"), ISFramework.getString("cultivation_menu_str_harvest"), ISFramework.getString("cultivation_menu_str_discard")};
      int[][] labelPos = new int[3][4];

      int index;
      for(index = 0; index < labelPos.length; ++index) {
         labelPos[index] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "cultivation_center" + index);
      }

      int textSize = labelPos[0][3] - labelPos[0][1];
      GlTextRenderer.setFontSize(textSize);

      for(index = 0; index < labelPos.length; ++index) {
         GlTextRenderer.drawTextCentered(labels[index], labelPos[index][0], labelPos[index][1]);
      }

   }

   /**
    * Reads the harvest result from the native connection: an item count, then an int id and a
    * short quantity per item. A 0/0 pair ends the list early. Each item is added twice. Display
    * rows go into harvestItems, split into chunks of 99. Holder objects go into the manager's
    * harvest item list, where the value stored through setCount/getCount is the item id. An
    * IOException is sent to the crash reporter, and any rows read before it are kept.
    */
   private void loadHarvestList() {
      DataInputStream input = null;

      try {
         byte[] data = NativeConnection.getHarvestList();
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         input = new DataInputStream(byteStream);
         int itemCount = NativeConnection.readInt(input);

         for(int index = 0; index < itemCount; ++index) {
            int itemId = NativeConnection.readInt(input);
            int quantity = NativeConnection.readShort(input);
            if (itemId == 0 && quantity == 0) {
               break;
            }

            ItemCategory category = NativeConnection.getItemData(itemId);
            int count = CultivationManager.getInstance().getHarvestItems().size();
            int remaining = 0;
            boolean foundStack = false;

            // merge into an existing stack that still has room; stacks hold at most 99
            for(int stackIndex = 0; stackIndex < count; ++stackIndex) {
               PlanterObject stack = (PlanterObject)CultivationManager.getInstance().getHarvestItems().get(stackIndex);
               // Only the first matching stack below 99 is merged. It is removed, and its quantity
               // is added to the incoming one so the total can be split again below.
               if (stack.getCount() == itemId && stack.getQuantity() < 99) {
                  remaining = quantity + stack.getQuantity();
                  CultivationManager.getInstance().getHarvestItems().remove(stackIndex);
                  foundStack = true;
                  break;
               }
            }

            if (!foundStack) {
               short stackQty;
               if (quantity > 99) {
                  // Without a merge, the quantity is cut into 99s and the remainder goes in one
                  // last stack; for example, 250 gives 99, 99 and 52 in both lists.
                  while(quantity > 99) {
                     stackQty = (short)(quantity - 99);
                     HarvestItem stackItem = new HarvestItem(itemId, (short)99, category.name);
                     this.harvestItems.add(stackItem);
                     PlanterObject holder = new PlanterObject();
                     holder.setCount(HarvestItem.getId(stackItem));
                     holder.setQuantity((short)99);
                     CultivationManager.getInstance().getHarvestItems().add(holder);
                     quantity = stackQty;
                  }
               }

               HarvestItem stackItem = new HarvestItem(itemId, (short)quantity, category.name);
               this.harvestItems.add(stackItem);
               PlanterObject holder = new PlanterObject();
               holder.setCount(HarvestItem.getId(stackItem));
               holder.setQuantity((short)quantity);
               CultivationManager.getInstance().getHarvestItems().add(holder);
            } else {
               short availableQty;
               PlanterObject holder;
               // After a merge, the combined total is re-added at the end of the manager list in
               // 99s; for example, a stack of 80 plus 50 incoming gives holders of 99 and 31.
               if (remaining > 99) {
                  while(remaining > 99) {
                     holder = new PlanterObject();
                     holder.setCount(itemId);
                     holder.setQuantity((short)99);
                     CultivationManager.getInstance().getHarvestItems().add(holder);
                     remaining -= 99;
                  }

                  holder = new PlanterObject();
                  holder.setCount(itemId);
                  holder.setQuantity((short)remaining);
                  CultivationManager.getInstance().getHarvestItems().add(holder);
               } else {
                  holder = new PlanterObject();
                  holder.setCount(itemId);
                  holder.setQuantity((short)remaining);
                  CultivationManager.getInstance().getHarvestItems().add(holder);
               }

               // The display list shows only the incoming quantity, not the merged total, so the
               // 50 from the example above appears as a single row of 50.
               if (quantity > 99) {
                  while(true) {
                     if (quantity <= 99) {
                        availableQty = (short)quantity;
                        HarvestItem stackItem = new HarvestItem(itemId, availableQty, category.name);
                        this.harvestItems.add(stackItem);
                        break;
                     }

                     availableQty = (short)(quantity - 99);
                     HarvestItem stackItem = new HarvestItem(itemId, (short)99, category.name);
                     this.harvestItems.add(stackItem);
                     quantity = availableQty;
                  }
               } else {
                  HarvestItem stackItem = new HarvestItem(itemId, (short)quantity, category.name);
                  this.harvestItems.add(stackItem);
               }
            }
         }
      } catch (IOException error) {
         CrashReporter.report(error);
      }

   }

   /**
    * Touch handling in state 0. hit0 starts watering or shows the watering_no notice, depending on
    * the planter's sub-phase. hit1 checks the sub-phase and the manager's harvest list size before
    * choosing between a notice, the harvest confirmation, or the list-limit prompt. hit2 goes to
    * the discard confirmation.
    */
   private void handleMenuTouch() {
      int partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_menu.dat");

      for(int index = 0; index < partCount; index += 2) {
         String partLabel = NativeUImanager.touchNames[index];
         String eventLabel = NativeUImanager.touchNames[index + 1];
         if (eventLabel.equals("DOWN")) {
            if (partLabel.equals("cultivation_hit0")) {
               ISFramework.moveToPart(index);
               if (CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getSubPhase() != 0 && CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getSubPhase() != 2) {
                  this.nextState = 1;
               } else {
                  this.nextState = 10;
                  // State 10 has no setup case in runFrame, so its message is prepared here before
                  // the state changes.
                  this.messageDialog.loadResources();
                  this.messageDialog.reset();
                  this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("watering_no")}, ISFramework.getString("ok"));
               }
            } else if (partLabel.equals("cultivation_hit1")) {
               ISFramework.moveToPart(index);
               int supportRequired;
               // The list size limit depends on the planter's result code: 27 when it is 311,
               // otherwise 28.
               if (CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getResultCode() == 311) {
                  supportRequired = 27;
               } else {
                  supportRequired = 28;
               }

               if (CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getSubPhase() != 2 && CultivationManager.getInstance().findObjectByKind(this.selectedIndex).getSubPhase() != 3) {
                  this.nextState = 10;
                  this.messageDialog.loadResources();
                  this.messageDialog.reset();
                  this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("harvest_nothing")}, ISFramework.getString("ok"));
               } else if (CultivationManager.getInstance().getHarvestItems().size() <= supportRequired) {
                  this.nextState = 4;
               } else {
                  this.nextState = 14;
                  this.messageDialog.loadResources();
                  this.messageDialog.reset();
                  this.messageDialog.setupInputDialog(new String[]{String.format(ISFramework.getString("harvest_list_limit1_param"), supportRequired), ISFramework.getString("harvest_list_limit2"), ISFramework.getString("harvest_list_limit3")}, ISFramework.getString("yes"), ISFramework.getString("no"));
               }
            } else if (partLabel.equals("cultivation_hit2")) {
               ISFramework.moveToPart(index);
               this.nextState = 7;
            }
         }
      }

   }

   /**
    * Reloads and resets the dialog, then fills it for the state in nextState. Yes/no prompts are
    * used for confirmations and a single OK message for results. runFrame calls it while applying
    * a state change, and state 0 calls it for the withered check.
    */
   private void showStateDialog() {
      this.messageDialog.loadResources();
      this.messageDialog.reset();
      switch(this.nextState) {
      case 1:
         this.messageDialog.setupInputDialog(new String[]{"", ISFramework.getString("watering_start")}, ISFramework.getString("yes"), ISFramework.getString("no"));
         break;
      case 3:
         this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("watering_end")}, ISFramework.getString("ok"));
         break;
      case 4:
         PlanterObject targetPlanter = CultivationManager.getInstance().findObjectByKind(CultivationManager.getInstance().getSelectedPlanter());
         // With no planter to harvest, nextState is reset to 0 here. runFrame copies nextState
         // after this returns, so the menu stays in state 0.
         if (targetPlanter == null) {
            this.nextState = 0;
         } else {
            short level = targetPlanter.getLevel();
            String msg;
            // The message depends on the planter level: below 2 gives few, 2 to 4 gives little, 5
            // to 9 gives normal, and 10 or more gives many; for example, level 7 shows
            // harvest_num_normal.
            if (level < 2) {
               msg = ISFramework.getString("harvest_num_few");
            } else if (level < 5) {
               msg = ISFramework.getString("harvest_num_little");
            } else if (level < 10) {
               msg = ISFramework.getString("harvest_num_normal");
            } else {
               msg = ISFramework.getString("harvest_num_many");
            }

            this.messageDialog.setupInputDialog(new String[]{"", msg}, ISFramework.getString("yes"), ISFramework.getString("no"));
         }
         break;
      case 5:
         this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("harvest_end")}, ISFramework.getString("ok"));
         break;
      case 7:
         this.messageDialog.setupInputDialog(new String[]{"", ISFramework.getString("discard_start")}, ISFramework.getString("yes"), ISFramework.getString("no"));
         break;
      case 9:
         this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("discard_end")}, ISFramework.getString("ok"));
         break;
      case 11:
         this.messageDialog.setupInputDialogWithValues(new String[]{ISFramework.getString("discard_wither_check1"), ISFramework.getString("discard_wither_check2"), ISFramework.getString("discard_wither_check3")}, ISFramework.getString("yes"), ISFramework.getString("no"), new int[]{-65536, -65536});
         break;
      case 13:
         this.messageDialog.setupMessage(new String[]{"", ISFramework.getString("cultivation_com_fail")}, ISFramework.getString("ok"));
      }

   }

   /**
    * Releases the menu UI file loaded in init.
    */
   public void unload() {
      NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_menu.dat");
   }

   /**
    * Draws the status panel first. The action labels show in states 0 and 10, the dialog in every
    * dialog state, the watering animation in state 2 once the camera has stopped moving, and the
    * summary in state 6.
    */
   public void draw() {
      this.drawStatus();
      if (this.state == 0 || this.state == 10) {
         this.drawButtonLabels();
      }

      switch(this.state) {
      case 1:
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
         this.messageDialog.draw();
         break;
      case 2:
         if (!CameraControl.getMode().isMoving()) {
            this.plantModel.drawFrame();
         }
         break;
      case 6:
         this.drawHarvestSummary();
      }

   }

   /**
    * Resets the state machine to 0 on frame 2, loads the UI file with its parts and icons, and
    * creates the dialog, the watering plant animation, the display list and the scroll and timeout
    * defaults. It must run before update, draw or runFrame.
    */
   public void init() {
      this.nextState = 0;
      this.state = 0;
      this.frameIndex = 2;
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_cultivation_menu.dat", partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_cultivation_menu.dat", partsFiles[1]);
      NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);
      this.messageDialog = new DialogWidget();
      this.messageDialog.loadResources();
      this.messageDialog.reset();
      this.plantModel = new D4DAnimation();
      this.plantModel.loadFromZip("land/pack_33.zip", "pack_33/plant_water.d4d");
      this.plantModel.setPosition(new Vector3(0.0F, -1.6F, 0.0F));
      this.plantModel.setScale(new Vector3(0.5F, 1.3F, 0.5F));
      this.plantModel.setFrameStep(16);
      this.waitTimer = 0;
      this.harvestItems = new Vector();
      this.scrollStatus = 0;
      this.scrollY = 84;
      this.listOffset = 0;
      this.timeoutMs = 5000;
   }

   /**
    * Routes input for the current state. The menu and summary states have their own handlers, and
    * dialog states pass touches to the dialog only while it is shown. States 2, 8 and 12 take no
    * input.
    */
   public void update() {
      switch(this.state) {
      case 0:
         this.handleMenuTouch();
         break;
      case 1:
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
         if (this.messageDialog.isShown()) {
            this.messageDialog.processTouch();
         }
         break;
      case 2:
      case 8:
      case 12:
      default:
         break;
      case 6:
         this.handleUseButton();
      }

   }

   /**
    * Leaves the menu only from state 0, so a back tap has no effect while a dialog, animation or
    * request is in progress.
    */
   public void close() {
      if (this.state == 0) {
         IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
         CameraControl.getMode().changeMode(6, -1);
         CultivationPlateScreen.setSharedState(0);
      }

   }

   /**
    * Advances one frame. It refreshes the selected planter and the scroll bar, applies any pending
    * state change, runs the per-state logic, resolves dialog results, and handles a back tap. It
    * returns false only when the selected planter is gone in state 0, after handing control back
    * to the crop object and camera.
    */
   public boolean runFrame() {
      this.selectedIndex = CultivationManager.getInstance().getSelectedPlanter();
      this.updateScroll();
      // On a state change, the frame is chosen and the dialog is prepared for the target. Targets
      // without a case here, such as 0, 8, 10, 11, 12 and 14, keep the current frameIndex.
      if (this.nextState != this.state) {
         switch(this.nextState) {
         case 1:
         case 3:
         case 4:
         case 7:
            this.frameIndex = 1;
            this.showStateDialog();
            break;
         case 2:
            this.frameIndex = 1;
            // Entering state 2 starts the 2000-unit wait and moves the camera to the planter
            // before the animation plays.
            this.waitTimer = 2000;
            this.setCamera();
            break;
         case 5:
            this.frameIndex = 1;
            this.showStateDialog();
            break;
         case 6:
            this.frameIndex = 5;
            break;
         case 9:
         case 13:
            this.frameIndex = 1;
            this.showStateDialog();
         }

         NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);
         this.state = this.nextState;
      }

      switch(this.state) {
      case 0:
         PlanterObject targetPlanter = CultivationManager.getInstance().findObjectByKind(this.selectedIndex);
         if (targetPlanter == null) {
            IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getCropIndex()).resume();
            CameraControl.getMode().changeMode(6, -1);
            return false;
         }

         // A planter in phase 4 goes straight to the withered-discard check instead of the action
         // buttons.
         if (targetPlanter.getPhase() == 4) {
            this.frameIndex = 1;
            this.nextState = 11;
            this.showStateDialog();
         } else {
            this.frameIndex = 2;
         }

         NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);
         break;
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
      default:
         break;
      case 2:
         // The countdown runs only while the camera is still, so the camera transition does not
         // use up the animation time. For example, with a 16 frame delta, 2000 takes 125 still
         // frames.
         if (!CameraControl.getMode().isMoving()) {
            this.plantModel.updateFrame();
            if (this.waitTimer > 0) {
               this.waitTimer = (int)((float)this.waitTimer - (float)FrameTimer.getFrameDelta());
            } else {
               CultivationManager.getInstance().setMode(2);
               this.nextState = 12;
            }
         }
         break;
      case 8:
         CultivationManager.getInstance().setMode(4);
         this.nextState = 12;
         break;
      case 12:
         // A net state of 0 for the pending action means the reply has arrived. The action code
         // then picks the result: 3 updates watering, 4 finishes the harvest and loads the list,
         // and 5 marks the planter done.
         if (NativeConnection.getCultivationNetState(CultivationManager.getInstance().getPendingAction()) == 0) {
            switch(CultivationManager.getInstance().getPendingAction()) {
            case 3:
               CultivationManager.getInstance().updateWatering();
               this.nextState = 3;
               break;
            case 4:
               CultivationManager.getInstance().finishHarvest();
               this.loadHarvestList();
               this.nextState = 5;
               break;
            case 5:
               CultivationManager.getInstance().markSelectedDone();
               this.nextState = 9;
            }
         } else {
            this.timeoutMs = (int)(this.timeoutMs - FrameTimer.getFrameDelta());
            // When the budget runs out, the menu shows the failure message and clears the native
            // net state for that action, so a later poll starts fresh.
            if ((float)this.timeoutMs <= 0.0F) {
               this.nextState = 13;
               NativeConnection.setCultivationNetState(0, CultivationManager.getInstance().getPendingAction());
               this.timeoutMs = 5000;
            }
         }
      }

      this.decideNextState();
      this.dispatchPendingAction();
      if (KeyInput.isTapped()) {
         KeyInput.clearTapped();
         this.close();
      }

      return true;
   }

   /**
    * Builds the watering camera from the island offset and the terrain height at that cell plus
    * 1.75. For example, cell (10, 20) with ground 2.0 gives height 3.75, focus (10.5, 3.75, 21.2)
    * and eye (10.5, 6.9, 25). It fixes the camera before starting the transition;
    * dispatchPendingAction releases it later.
    */
   public void setCamera() {
      int col = IslandManager.getInstance().getOffsetX();
      int row = IslandManager.getInstance().getOffsetY();
      HeightField heightField = IslandManager.getInstance().getHeightField();
      float height = heightField.getHeightForced((float)col, (float)row, true) + 1.75F;
      Vector3 focus = new Vector3((float)col + 0.5F, height, (float)row + 1.2F);
      Vector3 eye = new Vector3((float)col + 0.5F, height + 3.15F, (float)(row + 5));
      Vector3 up = new Vector3((float)col + 0.5F, height + 0.65F, (float)(row + 3));
      CameraControl.getMode().setFixed(true);
      CameraControl.getMode().startTransition(eye, up, focus, focus, 8);
   }

   public int getState() {
      return this.state;
   }

   /**
    * A display row for the harvest summary: item id, quantity up to 99, and name. It is set once
    * in the constructor and read through the static accessors.
    */
   private class HarvestItem {
      private int itemId;
      private short quantity;
      private String itemName;

      static int getId(HarvestItem item) {
         return item.idValue();
      }

      static short getQuantity(HarvestItem item) {
         return item.quantityValue();
      }

      static String getName(HarvestItem item) {
         return item.nameValue();
      }

      private int idValue() {
         return this.itemId;
      }

      private short quantityValue() {
         return this.quantity;
      }

      private String nameValue() {
         return this.itemName;
      }

      private HarvestItem(int id, short q, String name) {
         this.itemId = id;
         this.quantity = q;
         this.itemName = name;
      }
   }
}
