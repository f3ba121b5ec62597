/*
 * Runs the pet item window in one of two modes chosen by open. Mode 0 lists the special items from
 * ItemInventory in a scrolling page of five rows, lets the player pick one and confirm, then sends
 * it to the native connection to apply to the pet. Mode 1 confirms and requests that the pet's
 * learned skill be forgotten for 500 island points. open must run first, since it builds the
 * dialog and, in mode 0, loads the layout and part positions that draw and handleInput read.
 * handleInput, update and draw share the state field, which steps from confirmation through
 * waiting on getislandState to a result message.
 */
package app.pet;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.IslandManager;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.Vector3;

import terrain.HeightField;

import java.util.Vector;

public class PetFoodWindow
{
  /**
   * Rows visible at once; the layout supplies name, quantity and hit parts for slots 1 to 5.
   */
  private final static int ITEM_NUM = 5;
  private final static String[] IMAGE_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
  /**
   * Refreshed from ItemInventory on every mode 0 update; selectedIndex and scrollOffset index into
   * it.
   */
  private Vector items; // data type: ShopItem
  
  private DialogWidget dialog; 
  /**
   * Absolute index into items, or -1 when nothing is picked; the use and description taps only act
   * when it is not -1.
   */
  private int selectedIndex;
  private int textMode; // 0:comments 1:infolines
  
  private PetActor pet = null;
  /**
   * Further codes: 3 shows a result message, 4 an error message set by open in forget mode, and 5
   * makes forget mode hand control back.
   */
  private int state; // 0:none 1:使用確認していますメッセージ 2:処理待ち
  private int mode; //0:学習モード //1:忘却モード
  private String petName;
  private String skillName;
  /**
   * Height of the item1 name part, used both as the font size and as the line spacing of the
   * description.
   */
  private int rowHeight;
  /**
   * Slot i keeps its name position at 2i and its quantity position at 2i + 1, followed by the
   * description at 10 and the use label at 11.
   */
  private int[][] itemPositions;
  /**
   * Pixel gap between the first two hit rows; a drag of this length scrolls one row.
   */
  private int scrollStep = 0;
  private int[] pageCenter;
  /**
   * Touch y at which the last whole scroll step was taken.
   */
  private int scrollY;
  /**
   * Item count at the last scroll bar setup; a difference from the live count triggers a new setup
   * in update.
   */
  int lastItemCount;
  int scrollOffset;
  /**
   * Scroll bar offset in pixels, applied in update when scrollDirty is set.
   */
  int scrollBarY = 84;
  boolean scrollDirty = false;
  /**
   * Budget that is reduced by the frame delta while a request is pending; at zero the request is
   * reported as failed.
   */
  private int countdown;
  /**
   * Whether the item detail panel from ShopDialog is shown.
   */
  private boolean descOpen = false;

  /**
   * Releases the layout that open loads in mode 0.
   */
  public void unload()
  {
    NativeUImanager.deleteSsaFile("/ui/island/island_pet_food.dat");
  }
  public void draw()
  {
    // Forget mode and the empty-inventory case never load the layout, so only the dialog is drawn.
    if (mode==1){
      dialog.draw();
      return;
    }
    else if (ItemInventory.getInstance().getSpecialItems().size() <= 0) {
      dialog.draw();
      return;
    }
    NativeUImanager.drawSsaOne("/ui/island/island_pet_food.dat");
    GlTextRenderer.setTextColor(0xffffffff);
    GlTextRenderer.setFontSize(rowHeight);
    GlTextRenderer.drawTextCentered(ISFramework.getString("egg"), pageCenter[0], pageCenter[1]);
    // Draws at most five rows starting at scrollOffset, stopping early at the end of items.
    for (int i = 0;(scrollOffset +i) < items.size() && i<ITEM_NUM;i++)
    {
      ShopItem item = (ShopItem)items.get(scrollOffset +i);
      if (item.isUpdated()) {
        GlTextRenderer.setTextColor(0xffc86464);
      } else {
        GlTextRenderer.setTextColor(0xff9c9494);
      }
      if (selectedIndex == (scrollOffset +i)) {
        int returnNum = 0;
        String[] str;
        int[] descPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
        if (textMode==0) {
          str = ((ShopItem)items.get(scrollOffset +i)).getComments();
        } else {
          str = ((ShopItem)items.get(scrollOffset +i)).getInfoLines();
        }
        if(GameConfig.ellipsisEnabled==1) str[str.length-1]=ISFramework.getString("three_dot");
        GlTextRenderer.setTextColor(0xffffffff);
        // Strings pair up per line: even indexes start at the left edge of iw_desc_str, odd ones
        // end at its right edge, and u/2 picks the line, so u = 3 is the right half of the second
        // line.
        for (int u=0;u<str.length;u++) {
          int textWidth = 0;
          if (u%2 !=0) {
            textWidth = (int)(descPos[2] -GlTextRenderer.measureTextWidth(str[u]));
          } else {
            textWidth = descPos[0];
          }
          GlTextRenderer.drawText(str[u] , textWidth, descPos[1] +rowHeight*(u/2));
          // The check follows the draw, so at most six strings, three lines, appear.
          if (returnNum++ >= 5) {
            break;
          }
        }
        // Sets the colour again for the name and quantity drawn below.
        if (item.isUpdated()) {
          GlTextRenderer.setTextColor(0xffff6496);
        } else {
          GlTextRenderer.setTextColor(0xffffffff);
        }
      }
      item.drawAt(itemPositions[i*2 +0][0], itemPositions[i*2 +0][1]);
      // Right-aligns the count in five characters, so 12 gets three leading spaces.
      String temp = String.format("%1$5d", item.getDisplayedSlots());
      GlTextRenderer.drawText(temp, itemPositions[i*2 +1][0], itemPositions[i*2 +1][1]);
    }
    // The use label stays grey until a row is picked.
    if(selectedIndex != -1) GlTextRenderer.setTextColor(0xffffffff);
    else GlTextRenderer.setTextColor(0xff777777);
    GlTextRenderer.drawText(ISFramework.getString("use"), itemPositions[2*ITEM_NUM +1][0], itemPositions[2*ITEM_NUM +1][1] );
    // The detail panel needs both the toggle and a selection; losing the selection also closes it.
    if ((descOpen) &&
        (selectedIndex >= 0)) {
      ShopItem tempItem = (ShopItem)items.get(selectedIndex);
      ShopDialog.getInstance().drawShopDialog(tempItem);
    }
    else if (selectedIndex < 0) descOpen = false;

    dialog.draw();
  }
  public void open(int i)
  {
    mode = i;
    petName = new String();
    skillName = new String();
    // In island mode inside the pet house the housed pet is the target; otherwise the pet selected
    // in PetManager is.
    if (GameConfig.islandMode==1&&PetHouse.getInstance().isInHouse()) {
      pet = PetHouse.getInstance().getPet();
    } else {
      pet = PetManager.getInstance().getSelectedPet();
    }

    petName = pet.getName();
    skillName = pet.getPetName();
    if (mode==1){
      dialog = new DialogWidget();
      dialog.loadResources();
      dialog.reset();
      // Points are checked before the training count, so a player lacking both only sees the point
      // message.
      if (PlayerActor.getInstance2().getIslandPoint()<500){
        dialog.setupActiveMessage(ISFramework.getStringArray("not_enough_point500"), ISFramework.getString("isnalnd_ok"));
        state = 4;
        return;
      } else if (pet.getTrainingCount()<=0){
        dialog.setupActiveMessage(new String[]{"", ISFramework.getString("not_learn_petskill")}, ISFramework.getString("ok"));
        state = 4;
        return;
      }else if (pet.getTrainingCount()==0){
        //何もせずwindowを閉じる
      }else {
        state = 1;
        dialog.setupInputDialog(new String[] {
            String.format(ISFramework.getString("this_skill_forgot"), skillName), ISFramework.getString("use_500point"), ISFramework.getString("are_you_ok")
          }, ISFramework.getString("yes"), ISFramework.getString("no"));
      }
      return;
    }
    dialog = new DialogWidget();
    dialog.loadResources();
    dialog.reset();
    countdown = 5000;
    // Without special items only a message is set up and the layout is never loaded.
    if (i == 0 && ItemInventory.getInstance().getSpecialItems().size() <= 0) {
      dialog.setupActiveMessage(new String[] {"", ISFramework.getString("donthave_pet_egg") }, ISFramework.getString("ok"));
      state = 3;
      return;
    }
    NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_pet_food.dat", IMAGE_FILES[0], 1.0f);
    NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_pet_food.dat", IMAGE_FILES[1]);
    NativeUImanager.gotoFrame("/ui/island/island_pet_food.dat", 1);
    items = ItemInventory.getInstance().getSpecialItems();
    // Twelve rows: five name and quantity pairs, then the description and the use label.
    itemPositions = new int[ITEM_NUM*2 +2][2];
    int[][] tempPositions = new int[ITEM_NUM*2 +2][4];
    tempPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_name_str");
    tempPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_qty_str");
    tempPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_name_str");
    tempPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_qty_str");
    tempPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_name_str");
    tempPositions[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_qty_str");
    tempPositions[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_name_str");
    tempPositions[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_qty_str");
    tempPositions[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_name_str");
    tempPositions[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_qty_str");
    tempPositions[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
    tempPositions[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_use_str");
    // Uses the fourth and second coordinates of the part, read as bottom and top.
    rowHeight = tempPositions[0][3] - tempPositions[0][1];
    for (int x = 0;x < itemPositions.length;x++) {
      itemPositions[x][0] = tempPositions[x][0];
      itemPositions[x][1] = tempPositions[x][1];
    }
    pageCenter = new int[4];
    pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "page_center");
    state = 0;
    selectedIndex = -1;
    int[] hitArea01 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_hit");
    int[] hitArea02 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_hit");
    // Math.abs keeps the step positive whichever way the layout orders the two rows.
    scrollStep = Math.abs(hitArea02[1]-hitArea01[1]);
    lastItemCount = 0;
    scrollBarY = 84;
    scrollOffset = 0;
    // The scroll bar parts start with zero height and stay hidden until update sees more than five
    // items.
    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0f, 0.0f);
    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, 0.0f);
    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0f, 0.0f);
    descOpen  = false;
  }
  public void handleInput()
  {
    // While a dialog is shown it takes every touch and the list ignores input.
    if (dialog.isShown()) {
      dialog.processTouch();
      return;
    }
    if (
      (descOpen) &&
      (ShopDialog.getInstance().checkCloseHit())) {
      descOpen = false;
    }
    if(mode==0){
      int num = NativeUImanager.updateTouchParts("/ui/island/island_pet_food.dat");
      // touchNames holds pairs: the part name at i and the event, DOWN or MOVE, at i + 1, whose
      // touchPositions entry gives the y used for scrolling.
      for (int i = 0;i < num;i += 2)
      {
        int id = i;
        String idName = NativeUImanager.touchNames[i];
        if (NativeUImanager.touchNames[(i + 1)].equals("DOWN"))
        {
          for (int slot = 1;slot < ITEM_NUM+1;slot++)
          {
            String temp = "item" +slot +"_hit";
            // Slots are 1-based, so with scrollOffset 3 a tap on item2_hit selects index 4, but
            // only if items holds that index.
            if ((idName.equals(temp)) && (slot -1 +scrollOffset < items.size()) )
            {
              ISFramework.moveToPart(id);
              selectedIndex = (slot -1 +scrollOffset);
            }
          }
          if (idName.equals("scrollarea_hit")) scrollY = NativeUImanager.touchPositions[(i + 1)];
          if (selectedIndex ==-1) continue;
          if (idName.equals("iw_use_hit")) {
            ISFramework.moveToPart(id);
            state = 1;
            // The prompt mentions forgetting the current skill only when the pet has trained.
            if (pet.getTrainingCount()>0) {
              dialog.setupInputDialog(new String[] {
                  String.format(ISFramework.getString("forgot_skill_and"), skillName), ISFramework.getString("get_new_skill")
              }, ISFramework.getString("yes"), ISFramework.getString("no"));
            } else {
              dialog.setupInputDialog(new String[] {
                  "", ISFramework.getString("get_new_skill")
              }, ISFramework.getString("yes"), ISFramework.getString("no"));
            }
          }
          else if (idName.equals("iw_desc_hit") && GameConfig.ellipsisEnabled==1)
          {
            descOpen = (!descOpen);
          }
        } else {
          if (!NativeUImanager.touchNames[(i + 1)].equals("MOVE")) continue;
          if ((idName.equals("scrollarea_hit")) && (items.size() != 0))
          {
            // Dragging up gives a positive delta and moves forward; integer division keeps whole
            // steps and the rest stays in scrollY. With scrollStep 40, scrollY 300 and a touch at
            // 210, dely is 90, scroll is 2 and scrollY becomes 220.
            int dely = scrollY - NativeUImanager.touchPositions[(i + 1)];
            int scroll = dely / scrollStep;
            scrollY -= scroll * scrollStep;
            if (scroll != 0) {
              int oldOffset = scrollOffset;
              // Clamps to the range 0 to size minus 5, and the outer max also covers lists shorter
              // than five; with 8 items, offset 2 and scroll 2, min(4, 3) gives 3.
              scrollOffset = Math.max(Math.min(scrollOffset +scroll, items.size() -ITEM_NUM), 0);
              if (oldOffset != scrollOffset)
              {
                // Maps the offset onto 0 to 140 pixels: offset 3 of 8 items gives 420 / 8,
                // truncated to 52.
                scrollBarY = (scrollOffset * (165 - 25) / items.size());
                scrollDirty = true;
              }
            }
          }
        }
      }
    }
  }

  public void update()
  {
    if (mode==1){
      updateForget();
      return;
    }
    else if(mode==0){
      updateLearn();
      items = ItemInventory.getInstance().getSpecialItems();
      int newItemCount = items.size();
      // lastItemCount starts at 0 in open, so the first update with any items sets up the bar.
      if (newItemCount != lastItemCount)
      {
        if (newItemCount > ITEM_NUM)
        {
          // The bar shrinks as the list grows, so 10 items give a scale of 5.0 and 25 give 2.0.
          float scale = 50.0f / newItemCount;
          // A count change while scrolled pulls the page back one row.
          if (scrollOffset > 0) {
            scrollOffset -= 1;
          }
          NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, scale);
          scrollBarY = (scrollOffset * (165 - 25) / newItemCount);
          lastItemCount = newItemCount;
          scrollDirty = true;
        }
        else
        {
          // Five or fewer items fit on one page, so the bar is hidden and the offset reset;
          // lastItemCount is not updated on this path, so it runs again each frame while the count
          // differs.
          NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
          NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0f, 0.0f);
          NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, 0.0f);
          NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0f, 0.0f);
          scrollBarY = 0;
          scrollOffset = 0;
        }
      }
      if (scrollDirty)
      {
        NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, scrollBarY);
        scrollDirty = false;
      }
    }
  }

  private void updateForget()
  {
    // Advances the dialog each frame before the state switch reads its result.
    dialog.update();
    switch (state)
    {
    case 0: 
      break;
    case 1: 
      // Yes sends the forget request for the pet's island index and waits; result 1 jumps straight
      // to closing.
      if ((dialog.isFinished()) && (dialog.getResult() == 0))
      {
        NativeConnection.PetSkillForget(pet.getIslandIndex());
        dialog.reset();
        state = 2;
        countdown = 5000;
      }
      else if (dialog.getResult() == 1) {
        state = 5;
      }
      break;
    case 2: 
      // State 0 counts as success: the name is cleared and 500 points are taken off locally.
      if (NativeConnection.getislandState()==0){
        dialog.setupActiveMessage(new String[] {
            String.format(ISFramework.getString("pet_skill_pet_is"), petName),
              String.format(ISFramework.getString("forgot_new_skill"), skillName)
          }, ISFramework.getString("ok"));
        pet.clearName();
        state = 3;
        PlayerActor.getInstance2().setIslandPoint(PlayerActor.getInstance2().getIslandPoint() - 500);
        break;
      }
      else if (NativeConnection.getislandState()==1) {
        // State 1 counts as pending: once the countdown runs out, a failure message is shown and
        // the connection state reset for the next request.
        countdown = (int)(countdown - FrameTimer.getFrameDelta());
        if (countdown <= 0.0D) {
          state = 3;
          dialog.setupActiveMessage(new String[] {
              "", ISFramework.getString("island_miss_com")
            }, ISFramework.getString("isnalnd_ok"));
          NativeConnection.resetislandState();
          countdown  = 5000;
        }
        break;
      }
      else if (NativeConnection.getislandState()==2) {
        // State 2 fails at once with the same message and reset.
        state = 3;
        dialog.setupActiveMessage(new String[] {
            "", ISFramework.getString("island_miss_com")
          }, ISFramework.getString("isnalnd_ok"));
        NativeConnection.resetislandState();
        countdown  = 5000;
      }
      break;
    case 3: 
      if ((dialog.isFinished()) && (dialog.getResult() == 0))
      {
        dialog.reset();
        state = 5;
      }
      break;
    case 4: 
      // Error messages set by open lead to closing once acknowledged.
      if ((dialog.isFinished()) && (dialog.getResult() == 0))
      {
        dialog.reset();
        state = 5;
      }
      break;
    case 5: 
      // State 5 is never left here, so each frame it asks the house screen to refresh or the menu
      // to move on, and resets the dialog.
      if ((GameConfig.islandMode==1) && PetHouse.getInstance().isInHouse()) {
        PetHouseScreen.requestRefresh();
      } else {
        PetMenuScreen.setNextState(1);
      }
      dialog.reset();
      break;
    }
  } 
  // 学習モード
  private void updateLearn()
  {
    dialog.update();
    // Unlike forget mode, no state acts until the dialog reports finished.
    if (dialog.isFinished()) {
      switch (state)
      {
        case 0: 
          break;
        case 1: 
          if (dialog.getResult() == 0)
          {
            state = 2;
            // Sends the pet's island index and the variant of the picked item.
            NativeConnection.PetSkillEgg(pet.getIslandIndex(), ((ShopItem)items.get(selectedIndex)).getVariant());
            countdown = 5000;
          }
          else if (dialog.getResult() == 1) {
            state = 0;
          }
          break;
        case 2: 
          if (NativeConnection.getislandState()==0){
            state = 3;
            // The returned id becomes the pet type, so getPetName now gives the new name, while
            // petName keeps the one read in open.
            int newSkill = NativeConnection.getPetNewSkill();
            PetManager.getInstance().setPetType(newSkill);
            String newPetName = pet.getPetName();
            Vector3 vector3 = new Vector3(0.4f,0.4f,0.4f);
            int xx = IslandManager.getInstance().getOffsetX();
            int yy = IslandManager.getInstance().getOffsetY();
            HeightField iSHeightField = IslandManager.getInstance().getPrimaryImage();
            // The sampled height goes into the middle component of the effect position, between
            // the island offsets.
            float zz = iSHeightField.getHeightForced(xx,yy, true);
            Vector3 pos = new Vector3(xx,zz,yy);
            EffectManager.getInstance().addSimpleEffect(90, pos, vector3);
            skillName=pet.getPetName();
            dialog.setupActiveMessage(new String[] {
                String.format(ISFramework.getString("pet_skill_pet_is"), petName),
                  String.format(ISFramework.getString("learned_new_skill"), newPetName)
              }, ISFramework.getString("ok"));
            break;
          }
          else if (NativeConnection.getislandState()==1) {
            countdown = (int)(countdown - FrameTimer.getFrameDelta());
            if (countdown <= 0.0D) {
              state = 3;
              dialog.setupActiveMessage(new String[] {
                  "", ISFramework.getString("island_miss_com")
                }, ISFramework.getString("isnalnd_ok"));
              NativeConnection.resetislandState();
              countdown = 5000;
            }
            break;
          }
          else if (NativeConnection.getislandState()==2) {
            state = 3;
            dialog.setupActiveMessage(new String[] {
                "", ISFramework.getString("island_miss_com")
              }, ISFramework.getString("isnalnd_ok"));
            NativeConnection.resetislandState();
            countdown = 5000;
          }
          break;
        case 3: 
          // Acknowledging the result hands control back to the pet menu.
          if (dialog.getResult() == 0) {
            PetMenuScreen.setNextState(1);
            dialog.reset();
            return;
          }
          break;
      }
    }
  }

  /**
   * Returns false only while a request waits in state 2, in either mode.
   */
  public boolean isReady()
  {
    if(mode==0){
      if (state == 2) {
        return false;
      }
    }else{
      if (state == 2) {
        return false;
      }
    }
    return true;
  }
}
