/*
 * Runs a pet-union dialog on one SSA layout with three screens picked by state: the base dialog, a
 * confirmation naming both pets with the success rate and an optional result line, and a choice of
 * which skill to inherit. enter loads the layout and resets the dialog. showSynthesize and
 * showSkillSelect change the layout frame, read part positions and set state. drawDialog paints
 * the current screen each frame, while handleInput and onFinished turn touches into the inherited
 * result and phase fields. A first tap on an option selects it with phase 1, and a second tap on
 * it sets phase 4 and state 0.
 */
package app.ui2;

import app.config.ReportConfig;
import app.input.KeyInput;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.lang.reflect.Array;

public class PetUnionDialog extends DialogWidget {

   /**
    * 1 draws the confirmation, 3 the skill choice, and any other value the base dialog; confirming
    * sets it back to 0.
    */
   private int state;

   private static final String[] dialogFiles2;

   private String petName;

   private String partnerName;

   private int petLevel;

   private int partnerLevel;

   /**
    * Rows come from dialogtext_center0 to 3. Both draw methods take the font size from row 0 as
    * element 3 minus element 1, and only showSynthesize fills this array.
    */
   int[][] textPositions;

   /**
    * Yes is at row 0 and no at row 1, matching the button index that handleInput stores in result.
    */
   int[][] buttonPositions;

   /**
    * Row 0 holds the result text when there is one, otherwise the rate; when row 0 holds the text,
    * row 1 holds the rate.
    */
   int[][] infoPositions;

   private int rate;

   /**
    * A skill name counts as present only when it is longer than one character, in drawing and
    * touch handling alike.
    */
   private String skillName1;

   private String skillName2;

   int[] skillTitlePos;

   /**
    * Rows come from skillbutton_center0 to 2: slots 0 and 1 are for skills, and slot 2 is for not
    * inheriting.
    */
   int[][] skillPositions;

   int[] titlePos;

   private int counter;

   private String resultText;

   /**
    * Draws every slot in -6515564, then, while phase is 1, redraws the selected one in -1. With
    * both skills present, result 0 and 1 mark their own slots and any other value marks slot 2.
    * The font size comes from textPositions, so showSynthesize must have run before this screen is
    * drawn.
    */
   public void drawSkillSelect() {
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.setFontSize(this.textPositions[0][3] - this.textPositions[0][1]);
      String text = ISFramework.getString("inheritance_skill_select");
      int x = this.titlePos[0];
      int y = this.titlePos[1];
      GlTextRenderer.drawTextCentered(text, x, y);
      text = ISFramework.getString("inheritance_skill");
      x = this.skillTitlePos[0];
      y = this.skillTitlePos[1];
      GlTextRenderer.drawTextCentered(text, x, y);
      GlTextRenderer.setTextColor(-6515564);
      String skill;
      if (this.skillName1.length() > 1 && this.skillName2.length() > 1) {
         skill = this.skillName1;
         x = this.skillPositions[0][0];
         y = this.skillPositions[0][1];
         GlTextRenderer.drawTextCentered(skill, x, y);
         skill = this.skillName2;
         x = this.skillPositions[1][0];
         y = this.skillPositions[1][1];
         GlTextRenderer.drawTextCentered(skill, x, y);
      } else {
         // With one skill, that skill takes slot 0 and slot 1 shows dashes; with neither, slot 0
         // is left blank.
         if (this.skillName1.length() > 1) {
            skill = this.skillName1;
            x = this.skillPositions[0][0];
            y = this.skillPositions[0][1];
            GlTextRenderer.drawTextCentered(skill, x, y);
         } else if (this.skillName2.length() > 1) {
            skill = this.skillName2;
            x = this.skillPositions[0][0];
            y = this.skillPositions[0][1];
            GlTextRenderer.drawTextCentered(skill, x, y);
         }

         x = this.skillPositions[1][0];
         y = this.skillPositions[1][1];
         GlTextRenderer.drawTextCentered("------------", x, y);
      }

      text = ISFramework.getString("no_extends");
      x = this.skillPositions[2][0];
      y = this.skillPositions[2][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      GlTextRenderer.setTextColor(-1);
      int selected = this.result;
      if (this.skillName1.length() > 1 && this.skillName2.length() > 1) {
         // In phase 0 nothing is highlighted.
         if (this.phase != 1) {
            return;
         }

         if (selected == 0) {
            skill = this.skillName1;
            x = this.skillPositions[0][0];
            y = this.skillPositions[0][1];
            GlTextRenderer.drawTextCentered(skill, x, y);
            return;
         }

         if (selected != 1) {
            text = ISFramework.getString("no_extends");
            x = this.skillPositions[2][0];
            y = this.skillPositions[2][1];
            GlTextRenderer.drawTextCentered(text, x, y);
            return;
         }

         skill = this.skillName2;
         x = this.skillPositions[1][0];
         y = this.skillPositions[1][1];
         GlTextRenderer.drawTextCentered(skill, x, y);
      } else {
         if (this.phase != 1) {
            return;
         }

         // Here result 0 marks the single skill in slot 0, result 2 marks the no-inherit slot, and
         // result 1 marks nothing.
         if (this.skillName1.length() > 1 && selected == 0) {
            skill = this.skillName1;
            x = this.skillPositions[0][0];
            y = this.skillPositions[0][1];
            GlTextRenderer.drawTextCentered(skill, x, y);
            return;
         }

         if (this.skillName2.length() > 1 && selected == 0) {
            skill = this.skillName2;
            x = this.skillPositions[0][0];
            y = this.skillPositions[0][1];
            GlTextRenderer.drawTextCentered(skill, x, y);
            return;
         }

         if (selected == 2) {
            text = ISFramework.getString("no_extends");
            x = this.skillPositions[2][0];
            y = this.skillPositions[2][1];
            GlTextRenderer.drawTextCentered(text, x, y);
         }
      }

   }

   /**
    * Both pet lines are formatted with level first, then name. Yes and no are drawn in -6515564
    * and the warning in -65536 at text row 3. While phase is 1, result 0 redraws yes in -1 and any
    * other result redraws no.
    */
   public void drawSynthesizeConfirm() {
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.setFontSize(this.textPositions[0][3] - this.textPositions[0][1]);
      Object[] args = new Object[]{this.petLevel, this.petName};
      String text = String.format(ISFramework.getString("petname_and"), args);
      int x = this.textPositions[0][0];
      int y = this.textPositions[0][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      args = new Object[]{this.partnerLevel, this.partnerName};
      text = String.format(ISFramework.getString("petname_wo"), args);
      x = this.textPositions[1][0];
      y = this.textPositions[1][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      text = ISFramework.getString("do_you_shnthesize");
      x = this.textPositions[2][0];
      y = this.textPositions[2][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      GlTextRenderer.setTextColor(-6515564);
      text = ISFramework.getString("yes");
      x = this.buttonPositions[0][0];
      y = this.buttonPositions[0][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      text = ISFramework.getString("no");
      x = this.buttonPositions[1][0];
      y = this.buttonPositions[1][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      GlTextRenderer.setTextColor(-65536);
      text = ISFramework.getString("if_success_lv1");
      x = this.textPositions[3][0];
      y = this.textPositions[3][1];
      GlTextRenderer.drawTextCentered(text, x, y);
      GlTextRenderer.setTextColor(-1);
      // This is the same test as the frame choice in showSynthesize: a result text goes with frame
      // 2 and uses both info rows, otherwise frame 1 shows the rate alone in row 0.
      if (this.resultText.length() > 0) {
         text = this.resultText;
         x = this.infoPositions[0][0];
         y = this.infoPositions[0][1];
         GlTextRenderer.drawTextCentered(text, x, y);
         args = new Object[]{this.rate};
         text = String.format(ISFramework.getString("pet_shnthesize_rate"), args);
         x = this.infoPositions[1][0];
         y = this.infoPositions[1][1];
         GlTextRenderer.drawTextCentered(text, x, y);
      } else {
         args = new Object[]{this.rate};
         text = String.format(ISFramework.getString("pet_shnthesize_rate"), args);
         x = this.infoPositions[0][0];
         y = this.infoPositions[0][1];
         GlTextRenderer.drawTextCentered(text, x, y);
      }

      if (this.phase == 1) {
         GlTextRenderer.setTextColor(-1);
         if (this.result == 0) {
            text = ISFramework.getString("yes");
            x = this.buttonPositions[0][0];
            y = this.buttonPositions[0][1];
            GlTextRenderer.drawTextCentered(text, x, y);
         } else {
            text = ISFramework.getString("no");
            x = this.buttonPositions[1][0];
            y = this.buttonPositions[1][1];
            GlTextRenderer.drawTextCentered(text, x, y);
         }
      }

   }

   /**
    * Loads the shared resources and the layout that every other method addresses by path, then
    * returns to state 0 on frame 0 with empty names and result text.
    */
   public void enter() {
      super.loadResources();
      super.reset();
      String dir = ReportConfig.reportDir;
      String[] files = dialogFiles2;
      NativeUImanager.loadSsaFileB(dir, "/ui/island/island_pet_union_dialog.dat", files[0], 1.0F);
      NativeUImanager.AddBmpFile(dir, "/ui/island/island_pet_union_dialog.dat", files[1]);
      this.state = 0;
      this.petName = new String();
      this.partnerName = new String();
      this.resultText = new String();
      this.counter = 0;
      NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 0);
   }

   public void drawDialog() {
      NativeUImanager.drawSsaOne("/ui/island/island_pet_union_dialog.dat");
      int current = this.state;
      if (current == 1) {
         this.drawSynthesizeConfirm();
      } else if (current == 3) {
         this.drawSkillSelect();
      } else {
         super.draw();
      }
   }

   /**
    * After the base update, any tap sets phase 4 with result 1 and returns to state 0, the same
    * phase that a confirming second tap sets.
    */
   public void onFinished() {
      super.update();
      if (KeyInput.isTapped()) {
         KeyInput.clearTapped();
         this.phase = 4;
         this.result = 1;
         this.state = 0;
      }
   }

   /**
    * Sets state 1 and picks frame 2 or 1 by whether resultText is empty, then reads the text,
    * button and info positions by part name plus row index. resultText must not be null, because
    * its length is read first.
    */
   public void showSynthesize(String petName, String partnerName, int petLevel, int partnerLevel, int rate, String resultText) {
      this.state = 1;
      if (resultText.length() > 0) {
         NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 2);
      } else {
         NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 1);
      }

      this.resultText = resultText;
      this.petName = petName;
      this.partnerName = partnerName;
      this.petLevel = petLevel;
      this.partnerLevel = partnerLevel;
      // Each row of this 4 by 4 array is then replaced by the array that getPartsPosition returns.
      this.textPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{4, 4});

      int index;
      for(index = 0; index < 4; ++index) {
         this.textPositions[index] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialogtext_center" + index);
      }

      this.buttonPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 4});

      for(index = 0; index < 2; ++index) {
         this.buttonPositions[index] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialogbutton_center" + index);
      }

      this.infoPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 4});

      for(index = 0; index < 2; ++index) {
         this.infoPositions[index] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialoginfo_center" + index);
      }

      this.rate = rate;
   }

   public void showSkillChoice(String skillName1, String skillName2) {
      this.showSkillSelect(skillName1, skillName2);
   }

   /**
    * Moves to frame 4 and reads the title, heading and three slot positions. State 3 is set last,
    * after every position that drawSkillSelect uses. Neither name may be null, since both drawing
    * and touch handling read their lengths.
    */
   public void showSkillSelect(String skillName1, String skillName2) {
      NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 4);
      this.skillName1 = skillName1;
      this.skillName2 = skillName2;
      this.skillTitlePos = new int[4];
      this.skillTitlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "skilltitle_center0");
      this.titlePos = new int[4];
      this.titlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "title_center0");
      this.skillPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{3, 4});

      for(int index = 0; index < 3; ++index) {
         this.skillPositions[index] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "skillbutton_center" + index);
      }

      this.state = 3;
   }

   /**
    * Handles only DOWN touches, read from touchNames as pairs of part name and action. Example:
    * with result 0 and phase 0, tapping yes gives phase 1, tapping yes again gives phase 4 and
    * state 0, and tapping no instead moves result to 1 and keeps phase 1. In a phase other than 0
    * or 1, tapping the selected option changes nothing.
    */
   public void handleInput() {
      super.processTouch();
      int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_union_dialog.dat");

      for(int index = 0; index < count; index += 2) {
         String name = NativeUImanager.touchNames[index];
         if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
            int button = 0;

            // Runs once per touch. Both dialog buttons are tried first, and a matched button then
            // passes through the skill checks, which cannot match its name, to the final break.
            while(true) {
               if (button < 2) {
                  if (!name.equals("dialogbutton_hit" + button)) {
                     ++button;
                     continue;
                  }

                  ISFramework.moveToPart(index);
                  // a second tap on the selected button confirms it
                  if (this.result == button) {
                     int current = this.phase;
                     if (current != 0) {
                        if (current == 1) {
                           this.phase = 4;
                           this.state = 0;
                        }
                     } else {
                        this.result = button;
                        this.phase = 1;
                     }
                  } else {
                     this.result = button;
                     this.phase = 1;
                  }
               }

               // Slot 0 reacts when either skill is present, because a single skill is drawn
               // there. Like slot 2, it returns, which skips any remaining touches this frame.
               if (name.equals("skillbutton_hit0") && (this.skillName1.length() > 1 || this.skillName2.length() > 1)) {
                  ISFramework.moveToPart(index);
                  if (this.result == 0) {
                     int current = this.phase;
                     if (current != 0) {
                        if (current == 1) {
                           this.phase = 4;
                           this.state = 0;
                           return;
                        }
                        return;
                     }
                  }

                  this.result = 0;
                  this.phase = 1;
                  return;
               }

               // Slot 1 reacts only when both skills are present, matching the dashes drawn
               // otherwise. It breaks instead of returning, so later touches are still handled.
               if (name.equals("skillbutton_hit1") && this.skillName1.length() > 1 && this.skillName2.length() > 1) {
                  ISFramework.moveToPart(index);
                  if (this.result == 1) {
                     int current = this.phase;
                     if (current != 0) {
                        if (current == 1) {
                           this.phase = 4;
                           this.state = 0;
                        }
                        break;
                     }
                  }

                  this.result = 1;
                  this.phase = 1;
                  break;
               }

               // The no-inherit slot reacts whatever the skill names are.
               if (name.equals("skillbutton_hit2")) {
                  ISFramework.moveToPart(index);
                  if (this.result == 2) {
                     int current = this.phase;
                     if (current != 0) {
                        if (current == 1) {
                           this.phase = 4;
                           this.state = 0;
                           return;
                        }
                        return;
                     }
                  }

                  this.result = 2;
                  this.phase = 1;
                  return;
               }

               break;
            }
         }
      }

   }

   static {
      dialogFiles2 = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   }
}
