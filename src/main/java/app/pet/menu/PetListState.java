/*
 * Shows the pet sort-order list inside the pet menu and turns taps into state codes for
 * PetMenuController. init picks the menu frame, loads the scroll row layout and sizes a
 * ScrollPanel to PetSortManager's sortOrders. draw paints only the visible rows, colouring the
 * active sort and the pending one. handleInput either moves the pending row, applies it on a
 * second tap, or maps the bottom buttons to codes; -1 from any method means stay on this page.
 */
package app.pet.menu;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet.party.PartyStore;
import app.pet.party.PetSortManager;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.ui.GlTextRenderer;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class PetListState extends PetMenuPage
{
  /**
   * Loaded into /ui/pet_menu_scroll.dat by init: index 0 through loadSsaFileB, indexes 1 and 2
   * through AddBmpFile.
   */
  private static final String[] PARTS_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
  
  /**
   * Null until init runs; draw and handleInput return early while it is null, and updateItemCount
   * does nothing.
   */
  private ScrollPanel scrollPanel;
  /**
   * Row picked by the first tap, seeded from the current sort type in init; a second tap on the
   * same row applies it.
   */
  private int pendingIndex;
  
  public PetListState(PetMenuPage paramPetMenuPage)
  {
    super(paramPetMenuPage);
  }
  
  /**
   * Swap is checked first, so with both flags set frame 5 is shown, with only sort frame 4, and
   * with neither frame 3.
   */
  private void showListFrame() {
    if (GameConfig.petSwapEnabled == 1) {
      NativeUImanager.gotoFrame("/ui/pet_menu.dat", 5);
    } else if (GameConfig.petSortEnabled == 1) {
      NativeUImanager.gotoFrame("/ui/pet_menu.dat", 4);
    } else {
      NativeUImanager.gotoFrame("/ui/pet_menu.dat", 3);
    }
  }
  
  /**
   * Labels for buttons 0 and 1 are always drawn; 2 and 3 only when the matching GameConfig flag is
   * 1.
   */
  private void drawButtonLabels() {
    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/pet_menu.dat", "button_center0");
    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_edit"), "/ui/pet_menu.dat", "button_center1");
    if (GameConfig.petSortEnabled == 1) {
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_list_setting_sort"), "/ui/pet_menu.dat", "button_center2");
    }
    
    if (GameConfig.petSwapEnabled == 1) {
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_list_swap"), "/ui/pet_menu.dat", "button_center3");
    }
  }
  
  /**
   * Keeps the panel's item count in step with the number of sort orders; called from init and on
   * every updateScroll.
   */
  private void updateItemCount()
  {
    if (this.scrollPanel == null) {
      return;
    }
    
    this.scrollPanel.onItemCountChanged(PetSortManager.getInstance().sortOrders.length);
  }
  
  @Override
  public void draw()
  {
    if (this.scrollPanel == null) {
      return;
    }
    
    GlTextRenderer.setTextColor(-1);
    NativeUImanager.drawSsaOne("/ui/pet_menu.dat");
    
    this.scrollPanel.getPartBounds();
    
    int[] arrayOfInt1 = this.scrollPanel.getViewBounds();
    int i = this.scrollPanel.getScrollOffset();
    int j = this.scrollPanel.getItemSize();
    int k = this.scrollPanel.getItemCount();
    int m = this.scrollPanel.getScrollIndex();
    // at most seven rows are visible at once
    int n = Math.min(m + 7, k);
    
    GlTextRenderer.setupViewportRect(arrayOfInt1);
    
    NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
    NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);
    
    // Font size is the height of the pet_str part, index 3 minus index 1 of its bounds.
    int[] arrayOfInt2 = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_str");
    GlTextRenderer.setFontSize(arrayOfInt2[3] - arrayOfInt2[1]);
    
    int i1 = PetSortManager.getInstance().getSortType();
    
    for (int i2 = m; i2 < n; i2++) {
      // Row top in scroll space minus the offset: with item size 40, offset 100 and row 2 this is
      // -20, so the row starts partly above the viewport; dividing by the screen scale gives the
      // value passed to setPosition.
      int i3 = j * i2 - i;
      int i4 = (int)(i3 / GlTextRenderer.getScreenInfo().getScale());
      NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, i4);
      NativeUImanager.drawSsaOne("/ui/pet_menu_scroll.dat");
      
      String str = PetSortManager.getInstance().sortOrders[i2].getLabel();
      
      // active sort type in red, pending selection highlighted
      if (i2 == i1)
      {
        // Checked before pendingIndex, so the active row keeps this colour even while it is also
        // the pending one, as it is right after init.
        GlTextRenderer.setTextColor(-65536);
      }
      else if (i2 == this.pendingIndex)
      {
        GlTextRenderer.setTextColor(-10246974);
      } else {
        GlTextRenderer.setTextColor(-1);
      }
      GlTextRenderer.drawTextAtPart(str, "/ui/pet_menu_scroll.dat", "pet_str");
    }
    
    // Reset so the button labels drawn below are not tinted with the last row's colour.
    GlTextRenderer.setTextColor(-1);
    
    // Row drawing moved the scroll layout; put it back at the origin.
    NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, 0);
    GlTextRenderer.refreshLayout();
    
    drawButtonLabels();
  }
  
  @Override
  public int init()
  {
    showListFrame();
    this.pendingIndex = PetSortManager.getInstance().getSortType();
    this.scrollPanel = new ScrollPanel();
    this.scrollPanel.setParts("/ui/pet_menu.dat", "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
    
    this.scrollPanel.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
    
    // The row layout is loaded by this page on every init instead of by the controller with its
    // other layout files.
    NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", PARTS_FILES[0], 2.0F);
    NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", PARTS_FILES[1]);
    NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", PARTS_FILES[2]);
    NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
    
    updateItemCount();
    
    return -1;
  }
  
  @Override
  public int updateScroll() {
    updateItemCount();
    return -1;
  }
  
  @Override
  public int handleInput() {
    if (this.scrollPanel == null) {
      return -1;
    }
    
    // Touches go to the panel first; if it reports a change, the bottom buttons are not checked
    // this frame.
    this.scrollPanel.handleTouchFull(PetSortManager.getInstance().sortOrders.length);
    
    if (this.scrollPanel.isChanged()) {
      int i = this.scrollPanel.getSelectedIndex();
      
      // a second tap on the same row applies that sort type
      if (this.pendingIndex == i) {
        // When the tapped row is already the active sort, nothing is stored or resorted, but 10000
        // is still returned.
        if (PetSortManager.getInstance().getSortType() != i) {
          PetSortManager.getInstance().setSortType(i);
          PetSortManager.getInstance().saveSortType();
          
          PetTable localPetTable = PetManager.getInstance().getPetData();
          
          // With swapping on, the party store is loaded and saved before the entries are resorted.
          if (GameConfig.petSwapEnabled == 1)
          {
            PartyStore.getInstance().load();
            PartyStore.getInstance().save();
          }
          
          PetSortManager.getInstance().sortEntries(localPetTable.entries);
        }
        
        // 10000 tells PetMenuController to go back to its remembered state.
        return 10000;
      }
      
      // A first tap only moves the highlight; draw shows it on the next frame.
      this.pendingIndex = i;
      
      return -1;
    }
    
    // touchNames is read as name, state pairs, so the loop steps by two up to the returned count.
    int j = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
    
    for (int k = 0; k < j; k += 2) {
      String partName = NativeUImanager.touchNames[k];
      String str = NativeUImanager.touchNames[(k + 1)];
      
      if (str.equals("DOWN")) {
        // Codes for PetMenuController: 10001 closes the menu, 1 opens PetListMenu, 10000 returns
        // to the remembered state, 4 opens PetMenuScreen; the first pressed match wins.
        if (partName.equals("button_hit0")) {
          ISFramework.moveToPart(k);
          
          return 10001;
        }
        if (partName.equals("button_hit1")) {
          ISFramework.moveToPart(k);
          
          return 1;
        }
        if (partName.equals("button_hit2")) {
          ISFramework.moveToPart(k);
          
          return 10000;
        }
        
        if (partName.equals("button_hit3")) {
          ISFramework.moveToPart(k);
          
          return 4;
        }
      }
    }
    
    return -1;
  }
}
