/*
 * Runs the pet menu as a small state machine in which each state code builds one PetMenuPage, and
 * the page's handleInput and updateScroll results become the next code. pollNextState and
 * updatePage only record nextState; the page is swapped only inside applyState, called from enter
 * and refresh, and update draws whichever page is current. 10000 resolves to the remembered return
 * state and 10001 closes the window.
 */
package app.pet.menu;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet.party.PartyStore;
import app.pet.party.PetSortManager;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.ui2.ChatSender;
import app.ui2.Screen;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class PetMenuController extends Screen
{
  /**
   * returnState is what a 10000 code resolves to; currentState and nextState are compared to
   * decide whether a new page must be built.
   */
  private static final String[] UI_FILES; private static final String[] PARTS_FILES; private int returnState; private int currentState;
  private int nextState;
  private PetMenuPage page;
  
  private void applyState() {
    // 10000 means "go back to the last remembered state"
    if (this.nextState == 10000) {
      this.nextState = this.returnState;
    }
    if (this.currentState != this.nextState) {
      switch (this.nextState) {
      // Each new page gets the old one as its constructor argument and is initialised at once;
      // init's return value is ignored. Codes not listed leave page unchanged but still become
      // currentState.
      case 0:  this.page = new PetSummonMenu(this.page);this.page.init(); break;
      case 1:  this.page = new PetListMenu(this.page);this.page.init(); break;
      case 2:  this.page = new PetStatusState(this.page);this.page.init(); break;
      case 3:  this.page = new PetListState(this.page);this.page.init(); break;
      case 4:  this.page = new PetMenuScreen(this.page);this.page.init(); break;
      // 10001 closes the menu
      case 10001: 
        // With page null, update, refresh and pollNextState do nothing until enter runs again.
        ChatSender.closeWindow(3);
        this.page = null;
        break;
      }
      
      // Runs before currentState changes, so it records the state being left: going from 1 to 3
      // stores 1, and leaving 3 with 10000 resolves to 1 again.
      rememberReturnState();
      
      this.currentState = this.nextState; }
  }
  
  // states 3 and 4 are sub-pages and are never returned to
  private void rememberReturnState()
  {
    if ((this.currentState != 3) && (this.currentState != 4)) {
      this.returnState = this.currentState;
    }
  }
  
  private void updatePage() {
    if (this.page != null) {
      int i = this.page.updateScroll();
      if (i != -1) {
        this.nextState = i;
      }
    }
  }
  
  @Override
  public void onStart()
  {
    // Start releases the menu's layout files the same way stop does; enter loads them again.
    onStop();
  }
  
  @Override
  public void onStop()
  {
    String[] arrayOfString = UI_FILES;
    for (String str : arrayOfString) {
      NativeUImanager.deleteSsaFile(str);
    }
  }
  
  public void update()
  {
    if (this.page != null) {
      this.page.draw();
    }
  }
  
  public void enter() {
    for (String str : UI_FILES) {
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, str, PARTS_FILES[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, str, PARTS_FILES[1]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, str, PARTS_FILES[2]);
      NativeUImanager.gotoFrame(str, 0);
    }
    
    NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
    this.page = null;
    // With both set to -1, applyState builds PetSummonMenu for state 0, and the -1 being left
    // becomes returnState.
    this.returnState = -1;
    this.currentState = -1;
    this.nextState = 0;
    applyState();
    
    // Entries are rearranged only when sorting is on: through the party store when swapping is
    // also on, otherwise by the sort manager.
    if (GameConfig.petSortEnabled == 1)
    {
      PetTable localPetTable = PetManager.getInstance().getPetData();
      
      if (GameConfig.petSwapEnabled == 1) {
        PartyStore.getInstance().applyParty(localPetTable.entries);
      } else {
        PetSortManager.getInstance().sortEntries(localPetTable.entries);
      }
    }
  }
  
  public void refresh() {
    updatePage();
    applyState();
  }
  
  public void pollNextState() {
    if (this.page != null) {
      int i = this.page.handleInput();
      if (i != -1) {
        this.nextState = i;
      }
    }
  }
  
  static
  {
    String[] arrayOfString1 = { "/ui/pet_menu.dat", "/ui/pet_status.dat", "/ui/pet_menu_button.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
    UI_FILES = arrayOfString1;
    String[] arrayOfString2 = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
    PARTS_FILES = arrayOfString2;
  }
}
