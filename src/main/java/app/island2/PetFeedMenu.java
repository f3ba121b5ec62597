/*
 * Lists the player's owned pets with each one's feeding status and opens a PetFeedScreen when a
 * pet that can be fed is tapped in the button column. The constructor loads the menu layout and a
 * per-row layout used as a stamp for each list row. While petDialog is set, draw, update and
 * handleTouch all forward to that screen; otherwise they drive the scroll list. update also reacts
 * to the screen's result, and unload frees both layouts, any open screen and the selected pet id.
 */
package app.island2;

import app.config.ReportConfig;

import app.pet.PetActor;
import app.pet.PetFeedScreen;
import app.pet.PetManager;
import app.pet.PetMenuScreen;

import app.ui.GlTextRenderer;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class PetFeedMenu {

   /**
    * Non-null means the feed screen is open and the list is neither drawn nor touchable.
    */
   private PetFeedScreen petDialog = null;
   private ScrollPanel scrollList;
   /**
    * Taken from the row layout once and used by handleTouch to test whether a tap's x position
    * falls in the feed button column.
    */
   private int[] buttonLeftPos;
   private int[] buttonRightPos;
   private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};


   public PetFeedMenu() {
      String dir = ReportConfig.reportDir;
      String[] files = partFiles;
      NativeUImanager.loadSsaFileB(dir, "/ui/island_pet_feed_menu.dat", files[0], 2.0F);
      NativeUImanager.AddBmpFile(dir, "/ui/island_pet_feed_menu.dat", files[1]);
      NativeUImanager.AddBmpFile(dir, "/ui/island_pet_feed_menu.dat", files[2]);
      NativeUImanager.gotoFrame("/ui/island_pet_feed_menu.dat", 1);
      NativeUImanager.loadSsaFileB(dir, "/ui/island_pet_feed_menu_scroll.dat", files[1], 2.0F);
      NativeUImanager.gotoFrame("/ui/island_pet_feed_menu_scroll.dat", 2);
      this.buttonLeftPos = NativeUImanager.getPartsPosition("/ui/island_pet_feed_menu_scroll.dat", "button_left");
      this.buttonRightPos = NativeUImanager.getPartsPosition("/ui/island_pet_feed_menu_scroll.dat", "button_right");
      this.scrollList = new ScrollPanel();
      this.scrollList.setParts("/ui/island_pet_feed_menu.dat", "scroll_hit", "scroll_viewport", "list_singlesize", "scroll_bar", "scroll_holder", "scroll_holder_hit");
      this.scrollList.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
   }

   private void drawPetList() {
      int[] viewBounds = this.scrollList.getViewBounds();
      int itemSize = this.scrollList.getItemSize();
      int itemCount = this.scrollList.getItemCount();
      int scrollOffset = this.scrollList.getScrollOffset();
      int first = this.scrollList.getScrollIndex();
      // One row past the visible count is drawn to cover a partly scrolled row: visible 5, first 3
      // and 6 pets give last = min(9, 6) = 6.
      int last = Math.min(this.scrollList.getVisibleCount() + first + 1, itemCount);
      GlTextRenderer.setupViewportRect(viewBounds);

      for(int row = first; row < last; ++row) {
         // The row's pixel offset is divided by the screen scale before positioning the row
         // layout: itemSize 100, row 2, offset 50 and scale 2 give 75.
         int rowY = (int)((float)(itemSize * row - scrollOffset) / GlTextRenderer.getScreenInfo().getScale());
         PetActor pet = PetManager.getInstance().getOwnedPet(row);
         if(pet != null) {
            NativeUImanager.setPosition("/ui/island_pet_feed_menu_scroll.dat", 0, rowY);
            String statusText;
            // needsUpdate picks frame 2 with the to-feed text, otherwise frame 1 with the satiety
            // text; handleTouch uses the same test to decide whether a tap opens the feed screen.
            if(pet.needsUpdate()) {
               statusText = ISFramework.getString("island_pet_to_feed");
               NativeUImanager.gotoFrame("/ui/island_pet_feed_menu_scroll.dat", 2);
            } else {
               statusText = ISFramework.getString("pet_hungry_satiety");
               NativeUImanager.gotoFrame("/ui/island_pet_feed_menu_scroll.dat", 1);
            }

            NativeUImanager.drawSsaOne("/ui/island_pet_feed_menu_scroll.dat");
            String prefix;
            // Pets with stance 1 get a name prefix string; all others show the bare name.
            if(pet.getStance() == 1) {
               prefix = ISFramework.getString("wild_pet_name");
            } else {
               prefix = "";
            }

            GlTextRenderer.drawTextCenteredAtPart(prefix + pet.getName(), "/ui/island_pet_feed_menu_scroll.dat", "list_left_center");
            GlTextRenderer.drawTextCenteredAtPart(statusText, "/ui/island_pet_feed_menu_scroll.dat", "list_right_center");
         }
      }

      // The row layout is moved back to the origin so later draws of it do not keep the last row's
      // offset.
      NativeUImanager.setPosition("/ui/island_pet_feed_menu_scroll.dat", 0, 0);
      GlTextRenderer.refreshLayout();
      GlTextRenderer.setTextColor(-1);
   }

   public void unload() {
      this.scrollList = null;
      NativeUImanager.deleteSsaFile("/ui/island_pet_feed_menu.dat");
      NativeUImanager.deleteSsaFile("/ui/island_pet_feed_menu_scroll.dat");
      PetFeedScreen screen = this.petDialog;
      if(screen != null) {
         screen.unload();
         this.petDialog = null;
      }

      PetManager.getInstance().setSelectedId(-1);
   }

   public void draw() {
      PetFeedScreen screen = this.petDialog;
      if(screen != null) {
         screen.draw();
      } else {
         NativeUImanager.drawSsaOne("/ui/island_pet_feed_menu.dat");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("island_pet_feed_title"), "/ui/island_pet_feed_menu.dat", "title_center");
         this.drawPetList();
      }
   }

   public void update() {
      PetFeedScreen screen = this.petDialog;
      if(screen != null) {
         switch(screen.update()) {
         // On farewell, the pending pet mode, detail screen mode and next pet menu state are set
         // and the method returns with the screen still open.
         case STATE_FARWELL:
            PetManager.getInstance().setPendingMode(7);
            IslandDetailScreen.setMode(0);
            PetMenuScreen.setNextState(8);
            return;
         // After unloading, the case falls through to the default return; the next frame shows the
         // list again.
         case STATE_CLOSE:
            this.petDialog.unload();
            this.petDialog = null;
         default:
            return;
         }
      } else {
         // Keeps the scroll panel's item count in step with the owned pet count, which can change
         // while the menu is open.
         this.scrollList.onItemCountChanged(PetManager.getInstance().countOwnedPets());
      }
   }

   public void handleTouch() {
      PetFeedScreen screen = this.petDialog;
      if(screen != null) {
         screen.handleInput();
      } else {
         this.scrollList.handleTouchFull(PetManager.getInstance().countOwnedPets());
         if(this.scrollList.isChanged()) {
            int[] downPos = this.scrollList.getDownOffset();
            // Only react when the touch lies within the feed button column
            if(downPos[0] >= this.buttonLeftPos[0] && downPos[0] <= this.buttonLeftPos[0] + this.buttonRightPos[2]) {
               int selected = this.scrollList.getSelectedIndex();
               PetActor pet = PetManager.getInstance().getOwnedPet(selected);
               // Only a pet that needs an update opens the feed screen; its island index becomes
               // the selected id before the screen is loaded with animation skipped.
               if(pet != null && pet.needsUpdate()) {
                  PetManager.getInstance().setSelectedId(pet.getIslandIndex());
                  this.petDialog = new PetFeedScreen();
                  this.petDialog.load();
                  this.petDialog.setSkipAnimation(true);
               }
            }
         }

      }
   }
}
