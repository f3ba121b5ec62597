/*
 * Shows one pet's stats and lets the player edit its four pending instruction settings. init
 * resets the two info lines and the shared gauge, places both arrow animations and calls
 * saveParty. draw reads the pet at the inherited selectedIndex and the bounds from
 * getPendingInstruct on every frame, and updateScroll only advances the arrows. handleInput steps
 * a setting with wrap or clamping, writes it back through getPendingInstruct and fills the info
 * lines with help text, or on the back button returns state 0 or 1 to PetMenuController.
 */
package app.pet.menu;

import app.config.FrameTimer;
import app.pet2.Pet;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.player.PlayerActor;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class PetStatusState extends PetMenuPage
{
  /**
   * Two help lines under the settings, empty after init and replaced on each setting change; draw
   * shows them as they are.
   */
  private String[] infoLines;
  /**
   * One polygon reused for every bar: each bar sets position, size and colour before drawing, so
   * that order must hold.
   */
  private ColorPolygon gauge;
  
  public PetStatusState(PetMenuPage paramPetMenuPage)
  {
    super(paramPetMenuPage);
  }
  
  /**
   * Needs init first, since infoLines and gauge are only created there.
   */
  @Override
  public void draw()
  {
    NativeUImanager.drawSsaOne("/ui/pet_status.dat");
    NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
    NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
    
    // Font size for all text on this page comes from the height of button_str0 in
    // /ui/pet_menu.dat.
    int[] arrayOfInt1 = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_str0");
    GlTextRenderer.setFontSize(arrayOfInt1[3] - arrayOfInt1[1]);
    GlTextRenderer.setTextColor(-1);
    
    PetTable.PetBounds localPetBounds = PetManager.getInstance().getPendingInstruct();
    
    int[] arrayOfInt2 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "title_center");
    
    Pet localPet = PetManager.getInstance().getPet(this.selectedIndex);
    
    GlTextRenderer.drawTextCentered(localPet.getName4(), arrayOfInt2[0], arrayOfInt2[1]);
    
    int[] arrayOfInt3 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center0");
    // minA picks the action label: 0 attack, 1 cover, 2 heal; any other value draws nothing.
    switch (localPetBounds.minA)
    {
    case 0: 
      GlTextRenderer.drawTextCentered(ISFramework.getString("pet_action_attack"), arrayOfInt3[0], arrayOfInt3[1]);
      
      break;
    case 1: 
      GlTextRenderer.drawTextCentered(ISFramework.getString("pet_action_cover"), arrayOfInt3[0], arrayOfInt3[1]);
      
      break;
    case 2: 
      GlTextRenderer.drawTextCentered(ISFramework.getString("pet_action_heal"), arrayOfInt3[0], arrayOfInt3[1]);
    }
    
    
    int[] arrayOfInt4 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center1");
    
    // minB is passed as a Short format argument to the pet_edit_magic text.
    String str1 = String.format(ISFramework.getString("pet_edit_magic"), new Object[] { Short.valueOf(localPetBounds.minB) });
    
    GlTextRenderer.drawTextCentered(str1, arrayOfInt4[0], arrayOfInt4[1]);
    
    int[] arrayOfInt5 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center2");
    // A zero minC shows the no-heal text instead of the formatted value; handleInput keeps it in
    // 0..90 in steps of 10.
    if (localPetBounds.minC == 0) {
      GlTextRenderer.drawTextCentered(ISFramework.getString("pet_dont_heal_master"), arrayOfInt5[0], arrayOfInt5[1]);
    }
    else
    {
      String str2 = String.format(ISFramework.getString("pet_edit_heal_master"), new Object[] { Short.valueOf(localPetBounds.minC) });
      
      GlTextRenderer.drawTextCentered(str2, arrayOfInt5[0], arrayOfInt5[1]);
    }
    
    int[] arrayOfInt6 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center3");
    // minD follows the same zero rule as minC.
    if (localPetBounds.minD == 0) {
      GlTextRenderer.drawTextCentered(ISFramework.getString("pet_dont_heal_me"), arrayOfInt6[0], arrayOfInt6[1]);
    }
    else
    {
      String str3 = String.format(ISFramework.getString("pet_edit_heal_me"), new Object[] { Short.valueOf(localPetBounds.minD) });
      
      GlTextRenderer.drawTextCentered(str3, arrayOfInt6[0], arrayOfInt6[1]);
    }
    
    int[] arrayOfInt7 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "info_str0");
    GlTextRenderer.drawText(this.infoLines[0], arrayOfInt7[0], arrayOfInt7[1]);
    int[] arrayOfInt8 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "info_str1");
    GlTextRenderer.drawText(this.infoLines[1], arrayOfInt8[0], arrayOfInt8[1]);
    
    int[] arrayOfInt9 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str0");
    GlTextRenderer.drawText("PetLv." + localPet.getBaseRank(), arrayOfInt9[0], arrayOfInt9[1]);
    int[] arrayOfInt10 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str1");
    int j = PetManager.getInstance().getPetSpeed(this.selectedIndex);
    int k = PetManager.getInstance().getPetPower(this.selectedIndex);
    
    // gauge is filled against a fixed maximum of 6650
    float f1 = Math.min(j + k, 6650) / 6650.0F;
    this.gauge.setPosition(arrayOfInt10[0], arrayOfInt10[1]);
    // Width is the part width (index 2 minus 0) times the fill: with a sum of 3325 and a 200-wide
    // part, 3325/6650 = 0.5 gives 100; sums above 6650 still fill the whole bar.
    this.gauge.setSize((int)((arrayOfInt10[2] - arrayOfInt10[0]) * f1), arrayOfInt10[3] - arrayOfInt10[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)6);
    this.gauge.draw();
    // The text shows the two values apart, while the gauge uses their sum.
    GlTextRenderer.drawText("MaxHP." + j + " + (" + k + ")", arrayOfInt10[0], arrayOfInt10[1]);
    

    int[] arrayOfInt11 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str2");
    int m = localPet.getStat(0);
    // Each of the six stats fills its bar against 255 and is capped there: a stat of 51 in a
    // 200-wide part gives 51/255 = 0.2, so 40 wide; 300 fills it.
    float f2 = Math.min(m, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt11[0], arrayOfInt11[1]);
    this.gauge.setSize((int)((arrayOfInt11[2] - arrayOfInt11[0]) * f2), arrayOfInt11[3] - arrayOfInt11[1]);
    // The first bar uses colour type 6 and the stat bars type 4, set again before each draw
    // because the polygon is shared.
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    // The label is drawn over the bar, at the same corner the bar starts from.
    GlTextRenderer.drawText("STR." + m, arrayOfInt11[0], arrayOfInt11[1]);
    

    int[] arrayOfInt12 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str3");
    int n = localPet.getStat(1);
    float f3 = Math.min(n, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt12[0], arrayOfInt12[1]);
    this.gauge.setSize((int)((arrayOfInt12[2] - arrayOfInt12[0]) * f3), arrayOfInt12[3] - arrayOfInt12[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    GlTextRenderer.drawText("INT." + n, arrayOfInt12[0], arrayOfInt12[1]);
    

    int[] arrayOfInt13 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str4");
    int i1 = localPet.getStat(2);
    float f4 = Math.min(i1, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt13[0], arrayOfInt13[1]);
    this.gauge.setSize((int)((arrayOfInt13[2] - arrayOfInt13[0]) * f4), arrayOfInt13[3] - arrayOfInt13[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    GlTextRenderer.drawText("VIT." + i1, arrayOfInt13[0], arrayOfInt13[1]);
    

    int[] arrayOfInt14 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str5");
    int i2 = localPet.getStat(3);
    float f5 = Math.min(i2, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt14[0], arrayOfInt14[1]);
    this.gauge.setSize((int)((arrayOfInt14[2] - arrayOfInt14[0]) * f5), arrayOfInt14[3] - arrayOfInt14[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    GlTextRenderer.drawText("AGI." + i2, arrayOfInt14[0], arrayOfInt14[1]);
    

    int[] arrayOfInt15 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str6");
    int i3 = localPet.getStat(4);
    float f6 = Math.min(i3, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt15[0], arrayOfInt15[1]);
    this.gauge.setSize((int)((arrayOfInt15[2] - arrayOfInt15[0]) * f6), arrayOfInt15[3] - arrayOfInt15[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    GlTextRenderer.drawText("DEX." + i3, arrayOfInt15[0], arrayOfInt15[1]);
    

    int[] arrayOfInt16 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str7");
    int i4 = localPet.getStat(5);
    float f7 = Math.min(i4, 255) / 255.0F;
    this.gauge.setPosition(arrayOfInt16[0], arrayOfInt16[1]);
    this.gauge.setSize((int)((arrayOfInt16[2] - arrayOfInt16[0]) * f7), arrayOfInt16[3] - arrayOfInt16[1]);
    PetManager.getInstance().applyGaugeColor(this.gauge, (byte)4);
    this.gauge.draw();
    GlTextRenderer.drawText("CRT." + i4, arrayOfInt16[0], arrayOfInt16[1]);
    
    int[] arrayOfInt17 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "button_center0");
    GlTextRenderer.drawTextCentered(ISFramework.getString("back"), arrayOfInt17[0], arrayOfInt17[1]);
  }
  
  @Override
  public int init()
  {
    // draw reads both entries, so they must exist before any setting is touched.
    this.infoLines = new String[] { "", "" };
    // Zero-sized here; draw sizes it anew for each bar.
    this.gauge = new ColorPolygon(0, 0, 0, 0);
    
    NativeUImanager.gotoFrame("/ui/pet_status.dat", 1);
    
    int[] arrayOfInt1 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "anime_pos0");
    // Each anime_pos part is scaled per axis by the screen factors before being handed to
    // setPosition for its arrow.
    int i = (int)(arrayOfInt1[0] * GlTextRenderer.getScreenInfo().getScaleX());
    int j = (int)(arrayOfInt1[1] * GlTextRenderer.getScreenInfo().getScaleY());
    NativeUImanager.setPosition("/ui/arrow_anime1.dat", i, j);
    
    int[] arrayOfInt2 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "anime_pos1");
    int k = (int)(arrayOfInt2[0] * GlTextRenderer.getScreenInfo().getScaleX());
    int m = (int)(arrayOfInt2[1] * GlTextRenderer.getScreenInfo().getScaleY());
    NativeUImanager.setPosition("/ui/arrow_anime2.dat", k, m);
    
    // Called each time the status page opens, before any setting is changed.
    PetManager.getInstance().saveParty();
    
    return -1;
  }
  
  @Override
  public int updateScroll() {
    // Both arrows advance by the same frame delta, truncated to int; returning -1 keeps the
    // controller on this page.
    NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
    NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
    
    return -1;
  }
  
  @Override
  public int handleInput() {
    // Name and state pairs as on the list page; the first DOWN on a handled part acts and returns.
    int i = NativeUImanager.updateTouchParts("/ui/pet_status.dat");
    
    for (int j = 0; j < i; j += 2) {
      String str = NativeUImanager.touchNames[j];
      String touchState = NativeUImanager.touchNames[(j + 1)];
      
      if (touchState.equals("DOWN")) {
        if (str.equals("button_hit0")) {
          ISFramework.moveToPart(j);
          
          // Back goes to state 1 (PetListMenu) when indexOfActive reports -1, else to state 0
          // (PetSummonMenu).
          int k = PetManager.getInstance().indexOfActive();
          if (k == -1) {
            return 1;
          }
          
          return 0;
        }
        if (str.equals("setting_left_hit0")) {
          ISFramework.moveToPart(j);
          
          // action type cycles through 0..2
          short s = PetManager.getInstance().getPendingInstruct().minA;
          // Stepping left from 0 gives -1, which wraps to 2; the right button wraps 3 back to 0,
          // so a value that starts in 0..2 stays there.
          s = (short)(s - 1);
          if (s < 0) {
            s = 2;
          }
          
          // Help text follows the new action: 0 has one line, 1 and 2 have two.
          switch (s) {
          case 0: 
            this.infoLines[0] = ISFramework.getString("pet_info_1");
            this.infoLines[1] = "";
            break;
          case 1: 
            this.infoLines[0] = ISFramework.getString("pet_info_2");
            this.infoLines[1] = ISFramework.getString("pet_info_3");
            break;
          case 2: 
            this.infoLines[0] = ISFramework.getString("pet_info_4");
            this.infoLines[1] = ISFramework.getString("pet_info_5");
          }
          
          // Written back through getPendingInstruct, which draw reads on the next frame; -1 keeps
          // this page open.
          PetManager.getInstance().getPendingInstruct().minA = s;
          return -1;
        }
        else if (str.equals("setting_right_hit0")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minA;
          s = (short)(s + 1);
          if (s > 2) {
            s = 0;
          }
          
          switch (s) {
          case 0: 
            this.infoLines[0] = ISFramework.getString("pet_info_1");
            this.infoLines[1] = "";
            break;
          case 1: 
            this.infoLines[0] = ISFramework.getString("pet_info_2");
            this.infoLines[1] = ISFramework.getString("pet_info_3");
            break;
          case 2: 
            this.infoLines[0] = ISFramework.getString("pet_info_4");
            this.infoLines[1] = ISFramework.getString("pet_info_5");
          }
          
          PetManager.getInstance().getPendingInstruct().minA = s;
          return -1;
        } else if (str.equals("setting_left_hit1")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minB;
          // minB moves by 5 and is clamped to 0..100: 3 goes to 0 on the left, 98 to 100 on the
          // right.
          s = (short)(s - 5);
          if (s < 0) {
            s = 0;
          }
          
          // pet_info_6 takes the new value as its format argument.
          this.infoLines[0] = String.format(ISFramework.getString("pet_info_6"), new Object[] { Short.valueOf(s) });
          this.infoLines[1] = ISFramework.getString("pet_info_7");
          PetManager.getInstance().getPendingInstruct().minB = s;
          return -1;
        } else if (str.equals("setting_right_hit1")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minB;
          s = (short)(s + 5);
          if (s > 100) {
            s = 100;
          }
          
          this.infoLines[0] = String.format(ISFramework.getString("pet_info_6"), new Object[] { Short.valueOf(s) });
          this.infoLines[1] = ISFramework.getString("pet_info_7");
          PetManager.getInstance().getPendingInstruct().minB = s;
          return -1;
        } else if (str.equals("setting_left_hit2")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minC;
          // minC moves by 10 within 0..90, so 90 plus 10 stays 90 and 5 minus 10 becomes 0.
          s = (short)(s - 10);
          if (s < 0) {
            s = 0;
          }
          
          // Zero switches the help to the no-heal message with an empty second line.
          if (s == 0) {
            this.infoLines[0] = ISFramework.getString("pet_info_8");
            this.infoLines[1] = "";
          } else {
            // The help value is the getPosX() result times s over 100 in int arithmetic: 1234 at
            // 30 gives 37020 / 100 = 370.
            int k = PlayerActor.getInstance2().getPosX() * s / 100;
            
            this.infoLines[0] = String.format(ISFramework.getString("pet_info_9"), new Object[] { Integer.valueOf(k) });
            this.infoLines[1] = ISFramework.getString("pet_info_10");
          }
          
          PetManager.getInstance().getPendingInstruct().minC = s;
          return -1;
        } else if (str.equals("setting_right_hit2")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minC;
          s = (short)(s + 10);
          if (s > 90) {
            s = 90;
          }
          
          if (s == 0) {
            this.infoLines[0] = ISFramework.getString("pet_info_8");
            this.infoLines[1] = "";
          } else {
            int k = PlayerActor.getInstance2().getPosX() * s / 100;
            
            this.infoLines[0] = String.format(ISFramework.getString("pet_info_9"), new Object[] { Integer.valueOf(k) });
            this.infoLines[1] = ISFramework.getString("pet_info_10");
          }
          
          PetManager.getInstance().getPendingInstruct().minC = s;
          return -1;
        } else if (str.equals("setting_left_hit3")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minD;
          // minD uses the same 10-step, 0..90 range as minC, but its help text shows s itself
          // rather than a derived amount.
          s = (short)(s - 10);
          if (s < 0) {
            s = 0;
          }
          
          if (s == 0) {
            this.infoLines[0] = ISFramework.getString("pet_info_11");
            this.infoLines[1] = "";
          } else {
            this.infoLines[0] = String.format(ISFramework.getString("pet_info_12"), new Object[] { Short.valueOf(s) });
            this.infoLines[1] = ISFramework.getString("pet_info_13");
          }
          
          PetManager.getInstance().getPendingInstruct().minD = s;
          return -1;
        } else if (str.equals("setting_right_hit3")) {
          ISFramework.moveToPart(j);
          
          short s = PetManager.getInstance().getPendingInstruct().minD;
          s = (short)(s + 10);
          if (s > 90) {
            s = 90;
          }
          
          // This lower clamp also covers a start below -10, which adding 10 leaves negative.
          if (s < 0) {
            s = 0;
          }
          
          if (s == 0) {
            this.infoLines[0] = ISFramework.getString("pet_info_11");
            this.infoLines[1] = "";
          } else {
            this.infoLines[0] = String.format(ISFramework.getString("pet_info_12"), new Object[] { Short.valueOf(s) });
            this.infoLines[1] = ISFramework.getString("pet_info_13");
          }
          
          PetManager.getInstance().getPendingInstruct().minD = s;
          return -1;
        }
      }
    }
    
    // No DOWN on a handled part, or no touches at all, keeps the current page.
    return -1;
  }
}
