/*
 * Shows a five-row scrolling list of pets for a chosen stored item. It lets the player pick a row
 * and, on the use button, places the item on the island and ties it to the picked pet. load must
 * run first to read part positions and create the list. setTargetId then picks the item and counts
 * matching stored amounts, refreshPets fills the rows from the pet manager and sizes the scroll
 * bar, and draw and handleInput run per frame. draw, handleInput and refreshPets each compute the
 * row count the same way, adding one empty row when the stored amount exceeds the listed pets.
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island.IslandManager2;
import app.island.IslandItem;
import app.island.IslandItemStorage;
import app.island.PlacementTimer;
import app.island2.IslandDetailScreen;
import app.player.PlayerActor;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PetHouseMenu {
   private final String ssaFile = "/ui/island/island_planter_item_list.dat";
   private final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * PetActor entries currently listed, rebuilt by refreshPets; row indexes point into it.
    */
   private ArrayList pets;
   /**
    * Index of the first visible row, kept between 0 and the row count minus 5.
    */
   private int scrollIndex;
   private boolean scrollDirty;
   private int[][] itemSlots;
   private int[] useButtonPos;
   /**
    * Vertical offset of the scroll bar part, on a 0 to 140 scale of the whole list.
    */
   private int thumbPos = 84;
   /**
    * Touch y from which the current drag's row steps are measured.
    */
   private int dragOffset;
   private int itemHeight;
   private int[] pageCenter;
   private int itemSpacing = 0;
   /**
    * Absolute row index, not a visible slot; -1 after load means no row chosen and blocks the use
    * button.
    */
   private int selectedIndex;
   private int targetId;
   /**
    * Sum of amounts of stored items whose level PetHouse reports as a moving state.
    */
   private int itemCount;
   /**
    * Stored item matching targetId; its display name is drawn as the list header.
    */
   private IslandItem dataPath;

   /**
    * Rescans storage on each call. selectedIndex is reset to 0, so the first row counts as chosen
    * and the use button works without a tap. If no stored item has targetId, dataPath keeps its
    * previous value.
    */
   private void updateSelection() {
      Vector stored = IslandItemStorage.getInstance().getStoredList();
      this.selectedIndex = 0;
      this.itemCount = 0;

      for(int i = 0; i < stored.size(); ++i) {
         IslandItem item = (IslandItem)stored.get(i);
         if (PetHouse.getInstance().isMovingState(item.getLevel())) {
            this.itemCount += item.getAmount();
            if (item.getItemId() == this.targetId) {
               this.dataPath = item;
            }
         }
      }

   }

   public void unload() {
      NativeUImanager.deleteSsaFile("/ui/island/island_planter_item_list.dat");
   }

   public void draw() {
      NativeUImanager.drawSsaOne("/ui/island/island_planter_item_list.dat");
      GlTextRenderer.setFontSize(this.itemHeight);
      GlTextRenderer.setTextColor(-1);
      String name = this.dataPath.getDisplayName();
      GlTextRenderer.drawTextCentered(name, this.pageCenter[0], this.pageCenter[1]);
      // one extra row for an empty slot when more items are stored than pets are listed
      int count = this.pets.size();
      if (this.itemCount > count) {
         ++count;
      }

      // Only five slots exist: 3 pets with itemCount 5 give 4 rows, while 7 pets give 5 and the
      // rest are reached by scrolling.
      if (count > 5) {
         count = 5;
      }

      for(int i = 0; i < count; ++i) {
         if (this.selectedIndex == this.scrollIndex + i) {
            GlTextRenderer.setTextColor(-1);
         } else {
            GlTextRenderer.setTextColor(-8947849);
         }

         // Rows past the pet list, such as the extra empty row, show the empty label instead of a
         // name.
         if (this.pets.size() > i + this.scrollIndex) {
            PetActor pet = (PetActor)this.pets.get(i + this.scrollIndex);
            String petName = pet.getName();
            GlTextRenderer.drawText(petName, this.itemSlots[i][0], this.itemSlots[i][1]);
         } else {
            String empty = ISFramework.getString("pet_house_empty");
            GlTextRenderer.drawText(empty, this.itemSlots[i][0], this.itemSlots[i][1]);
         }
      }

      GlTextRenderer.setTextColor(-1);
      String use = ISFramework.getString("pet_house_use");
      GlTextRenderer.drawTextCentered(use, this.useButtonPos[0], this.useButtonPos[1]);
   }

   public void load() {
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_planter_item_list.dat", this.partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_planter_item_list.dat", this.partsFiles[1]);
      NativeUImanager.gotoFrame("/ui/island/island_planter_item_list.dat", 1);
      this.itemSlots = new int[5][4];
      this.itemSlots[0] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName0");
      this.itemSlots[1] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName1");
      this.itemSlots[2] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName2");
      this.itemSlots[3] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName3");
      this.itemSlots[4] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName4");
      // Row height from the first slot's rectangle, used as the header font size in draw.
      this.itemHeight = this.itemSlots[0][3] - this.itemSlots[0][1];
      this.useButtonPos = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "iw_use_center");
      this.pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "page_center");
      NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_top", 0.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_end", 0.0F, 0.0F);
      this.pets = new ArrayList();
      this.dataPath = new IslandItem();
      int[] pos0 = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemHit0");
      int[] pos1 = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemHit1");
      // Distance between two row hit areas; handleInput converts drag distance into whole rows
      // with it.
      this.itemSpacing = Math.abs(pos1[1] - pos0[1]);
      this.selectedIndex = -1;
      this.thumbPos = 84;
      this.scrollIndex = 0;
   }

   public void setTargetId(int id) {
      this.targetId = id;
      this.updateSelection();
   }

   public void handleInput() {
      int count = this.pets.size();
      if (this.itemCount > count) {
         ++count;
      }

      // The returned count covers touchNames entries, not touches, which is why the loop steps by
      // two.
      int touches = NativeUImanager.updateTouchParts("/ui/island/island_planter_item_list.dat");

      // entries come in pairs: part name, then event name
      for(int t = 0; t < touches; t += 2) {
         String partName = NativeUImanager.touchNames[t];
         String eventName = NativeUImanager.touchNames[t + 1];
         int i;
         if (eventName.equals("DOWN")) {
            // Only rows that exist are tested: with 3 rows and scrollIndex 0 the loop stops at i =
            // 3.
            for(i = 0; i < 5 && count > this.scrollIndex + i; ++i) {
               if (partName.equals("itemHit" + i)) {
                  ISFramework.moveToPart(t);
                  this.selectedIndex = this.scrollIndex + i;
               }
            }

            if (partName.equals("scrollAreaHit")) {
               this.dragOffset = NativeUImanager.touchPositions[t + 1];
            }

            // Checked after the row loop, so a row press earlier in the same event is already
            // applied.
            if (this.selectedIndex != -1 && partName.equals("iw_use_hit")) {
               IslandItemStorage.getInstance().useItemOnIsland(this.targetId);
               ISFramework.moveToPart(t);
               IslandManager2.getInstance().setMode(1);
               IslandManager2.getInstance().setSubMode(1);
               IslandDetailScreen.gotoDetailFrame(2);
               if (GameConfig.selectFrameSixFlag == 1) {
                  PlacementTimer.gotoSelectFrame(6);
               } else if (GameConfig.selectFrameFourFlag == 1) {
                  PlacementTimer.gotoSelectFrame(4);
               } else {
                  PlacementTimer.gotoSelectFrame(3);
               }

               int idx = IslandManager2.getInstance().placeNewObject(PlayerActor.getInstance2().getPosition());
               CameraControl.getMode().setTarget(2, idx);
               IslandDetailScreen.setPendingMode(4);
               // The empty row has no pet, so only a pet row links the new object to a pet by its
               // island index.
               if (this.pets.size() > this.selectedIndex) {
                  IslandManager2.getInstance().getObjectById(idx).setPetIndex(((PetActor)this.pets.get(this.selectedIndex)).getIslandIndex());
               }
            }
         } else if (NativeUImanager.touchNames[t + 1].equals("MOVE")) {
            if (partName.equals("scrollAreaHit")) {
               // scroll by whole rows while dragging
               i = this.dragOffset - NativeUImanager.touchPositions[t + 1];
               // Integer division truncates, and the consumed rows are taken off dragOffset so the
               // remainder carries over. With spacing 40, anchor 300 and a touch at 210, the delta
               // of 90 gives 2 rows and the anchor becomes 220.
               int steps = i / this.itemSpacing;
               this.dragOffset -= this.itemSpacing * steps;
               if (steps != 0) {
                  // Clamped to 0 through count minus 5; when count is 5 or less the min is zero or
                  // negative and max brings it back to 0.
                  int newIdx = Math.min(steps + this.scrollIndex, count - 5);
                  newIdx = Math.max(newIdx, 0);
                  if (this.scrollIndex != newIdx) {
                     this.scrollIndex = newIdx;
                     int gap = 140;
                     // The thumb scales with position: count 8 and index 3 give 3 * 140 / 8 = 52.
                     // It reaches the bar part when refreshPets next runs, which is where
                     // scrollDirty is read.
                     this.thumbPos = newIdx * gap / count;
                     this.scrollDirty = true;
                  }
               }
            }
         }
      }

   }

   /**
    * Clears and refills the list while holding the map's lock, keeping only pets that PetHouse
    * reports as walking. Row order follows the map's iteration order. The row count uses
    * itemCount, so setTargetId should already have run.
    */
   public void refreshPets() {
      ConcurrentHashMap pets = PetManager.getInstance().getPetMap();
      this.pets.clear();
      synchronized(pets) {
         Iterator it = pets.entrySet().iterator();

         while(it.hasNext()) {
            Entry<Integer, PetActor> entry = (Entry)it.next();
            PetActor actor = (PetActor)entry.getValue();
            if (PetHouse.getInstance().isPetWalking(actor)) {
               this.pets.add(actor);
            }
         }
      }

      int count = this.pets.size();
      if (this.itemCount > count) {
         ++count;
      }

      // the scroll bar is only shown when there are more than five rows
      if (count > 5) {
         // Bar height shrinks as rows grow, so 10 rows give a scale of 5.0. scrollIndex is pulled
         // back so the last page stays full after pets disappear.
         NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 1.0F, 50.0F / (float)count);
         this.scrollIndex = Math.min(this.scrollIndex, count - 5);
         int gap = 140;
         this.thumbPos = this.scrollIndex * gap / count;
         this.scrollDirty = true;
      } else {
         // Five rows or fewer fit without scrolling, so the bar parts are collapsed and the scroll
         // position reset.
         NativeUImanager.changePosition("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 0, 0);
         NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_top", 1.0F, 0.0F);
         NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
         NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_end", 1.0F, 0.0F);
         this.thumbPos = 0;
         this.scrollIndex = 0;
      }

      if (this.scrollDirty) {
         NativeUImanager.changePosition("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 0, this.thumbPos);
         this.scrollDirty = false;
      }

   }
}
