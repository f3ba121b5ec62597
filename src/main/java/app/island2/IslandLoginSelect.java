/*
 * Runs a two-column slot picker on the island login screen: the left column holds rows 0–3 and the
 * right column rows 4–7, and each column keeps one chosen row marked by a pair of icon sprites.
 * load() reads every layout rectangle from the UI file and builds the sprites and overlay
 * polygons, so it must run before draw(), selectLeft() or selectRight(). handleInput() turns
 * touch-down events into selections. It only accepts rows whose slot IslandManager reports as
 * unlocked and occupied. getSelectedCode() folds both choices into one number. The two shared icon
 * sprites are static, so every instance moves and draws the same pair.
 */
package app.island2;

import app.config.ReportConfig;
import app.island.IslandManager;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class IslandLoginSelect
{
 /**
  * Height of the first select_str rectangle; it sets the side of every icon sprite and the left
  * shift of each icon position.
  */
 private int selectHeight;
 private short leftSelection;
 private Sprite leftIcon;
 private short rightSelection;
 private Sprite rightIcon;
 /**
  * Each row is a rectangle read from a layout part, used as {left, top, right, bottom}.
  */
 private int[][] infoPositions;
 private int[][] selectPositions;
 /**
  * Copies of selectPositions with the left edge moved half an icon to the left; indexed by the
  * same row number 0–7.
  */
 private int[][] iconPositions;
 private ColorPolygon[] slotButtons;
 /**
  * Static, so load() on any instance replaces them for all instances, and
  * selectLeft()/selectRight() on one instance move them for every other.
  */
 static Sprite sharedIconLeft;
 static Sprite sharedIconRight;
 private static final String[] PART_FILES =
 {
  "/ui/parts01.dat",
  "/ui/parts_icon01.dat",
  "/ui/parts02.dat"
 };

 /**
  * Expects an index from 0 to 7, since iconPositions has eight rows; handleInput passes only 4–7.
  */
 public void selectRight(int index)
 {
  rightSelection = (short)index;
  rightIcon.setOffset(iconPositions[rightSelection][0], iconPositions[rightSelection][1]);
  sharedIconRight.setOffset(iconPositions[rightSelection][0], iconPositions[rightSelection][1]);
 }

 public void selectLeft(int index)
 {
  leftSelection = (short)index;
  leftIcon.setOffset(iconPositions[leftSelection][0], iconPositions[leftSelection][1]);
  sharedIconLeft.setOffset(iconPositions[leftSelection][0], iconPositions[leftSelection][1]);
 }

 public void draw()
 {
  // The background must be drawn first so the text and icons below land on top of it.
  NativeUImanager.drawSsaOne("/ui/island/island_login_select_sub.dat");
  GlTextRenderer.setFontSize(infoPositions[0][3] - infoPositions[0][1]);
  String text = ISFramework.getString("island_myself");
  GlTextRenderer.drawTextCentered(text, infoPositions[0][0], infoPositions[0][1]);
  String info = ISFramework.getString("island_visiter");
  GlTextRenderer.drawTextCentered(info, infoPositions[1][0], infoPositions[1][1]);

  // Rows 2–5 of infoPositions get the labels "1" to "4", so label text is the row index minus one.
  for (int i = 2; i < 6; i++)
  {
   String index = (i - 1) + "";
   GlTextRenderer.drawTextCentered(index, infoPositions[i][0], infoPositions[i][1]);
  }

  GlTextRenderer.setFontSize(selectPositions[0][3] - selectPositions[0][1]);
  // Rows i and i+4 both map to slot i % 4, so each slot's overlay appears in both columns; for
  // example row 6 uses slot 2.
  for (int i = 0; i < 8; i++)
  {
      IslandManager island = IslandManager.getInstance();
      int slot = i % 4;
      // The overlay is drawn exactly when handleInput would refuse the row (slot empty or locked).
      // Slot 0 is the one exception, because its rows are always accepted.
      if (!island.isSlotOccupied(slot) || IslandManager.getInstance().isLocked(slot))
      {
          slotButtons[i].draw();
      }
  }

  // Shared icons are drawn before the per-instance icons, so the per-instance ones appear on top
  // where both sit at the same offset.
  sharedIconLeft.draw();
  sharedIconRight.draw();
  leftIcon.draw();
  rightIcon.draw();
 }

 // Packs both selections into one code: right side in the hundreds, left side below
 public short getSelectedCode()
 {
  // Right rows 4–7 become 1–4 and left rows 0–3 become 1–4; for example right 5 and left 2 give
  // (5-3)*100 + 3 = 203.
  return (short)((rightSelection - 3) * 100 + (leftSelection + 1));
 }

 public void load()
 {
  // One overlay polygon per row; positions and sizes stay zero until the frame 2 rectangles are
  // read below.
  slotButtons = new ColorPolygon[8];

  for (int i = 0; i < 8; i++)
  {
      slotButtons[i] = new ColorPolygon(0, 0, 0, 0);
      slotButtons[i].setTopLeftColor(100, 200, 200, 200);
      slotButtons[i].setTopRightColor(70, 200, 200, 200);
      slotButtons[i].setBottomLeftColor(100, 200, 200, 200);
      slotButtons[i].setBottomRightColor(70, 200, 200, 200);
  }

  NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_login_select_sub.dat", PART_FILES[0], 1.0F);
  NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_login_select_sub.dat", PART_FILES[1]);
  NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_login_select_sub.dat", PART_FILES[2]);
  // Frame 1 of the layout holds the text rectangles; getPartsPosition reads parts of the frame
  // currently selected.
  NativeUImanager.gotoFrame("/ui/island/island_login_select_sub.dat", 1);
  infoPositions = new int[6][4];
  selectPositions = new int[8][4];

  for (int i = 0; i < 6; i++)
  {
   infoPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_login_select_sub.dat", "info_str" + i);
  }

  for (int i = 0; i < 8; i++)
  {
   selectPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_login_select_sub.dat", "select_str" + i);
  }

  // Frame 2 holds the select_colorN rectangles that size the overlays.
  NativeUImanager.gotoFrame("/ui/island/island_login_select_sub.dat", 2);
  int[][] colors = new int[8][4];

  for (int i = 0; i < 8; i++)
  {
      colors[i] = NativeUImanager.getPartsPosition("/ui/island/island_login_select_sub.dat", "select_color" + i);
  }

  for (int i = 0; i < 8; i++)
  {
      slotButtons[i].setPosition(colors[i][0], colors[i][1]);
      // Width and height come from right minus left and bottom minus top; a rectangle {10, 20,
      // 110, 60} gives a 100 by 40 overlay.
      slotButtons[i].setSize(colors[i][2] - colors[i][0], colors[i][3] - colors[i][1]);
  }

  selectHeight = selectPositions[0][3] - selectPositions[0][1];
  iconPositions = new int[8][4];

  for (int i = 0; i < 8; i++)
  {
   // With a select rectangle starting at x=200 and selectHeight 30, the icon starts at x=185.
   iconPositions[i][0] = selectPositions[i][0] - selectHeight / 2;
   iconPositions[i][1] = selectPositions[i][1];
   iconPositions[i][2] = selectPositions[i][2];
   iconPositions[i][3] = selectPositions[i][3];
  }

  leftIcon = new Sprite();
  leftIcon.loadFromZip("ui.zip", "ui/icon/pet_on_off.dat");
  leftIcon.setSize(selectHeight, selectHeight);
  rightIcon = new Sprite();
  rightIcon.loadFromZip("ui.zip", "ui/icon/pet_on_off.dat");
  rightIcon.setSize(selectHeight, selectHeight);
  // The shared sprites are created after the per-instance ones, but both are sized to the same
  // square of selectHeight.
  sharedIconLeft = new Sprite();
  sharedIconLeft.loadFromZip("ui.zip", "ui/icon/38.dat");
  sharedIconLeft.setSize(selectHeight, selectHeight);
  sharedIconRight = new Sprite();
  sharedIconRight.loadFromZip("ui.zip", "ui/icon/38.dat");
  sharedIconRight.setSize(selectHeight, selectHeight);
 }

 public void tick()
 {
 }

 public void handleInput()
 {
  // touchNames holds name/event pairs, so the count covers both entries and the loop steps by two.
  int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_login_select_sub.dat");
  for (int i = 0; i < touchCount; i += 2)
  {
      String name = NativeUImanager.touchNames[i];
      String event = NativeUImanager.touchNames[i + 1];
      if (event.equals("DOWN"))
      {
          // Row 0 needs no slot check, so the first left row can always be chosen.
          if (name.equals("select_hit0"))
          {
              // moveToPart is called with the pair index just before the selection changes, in
              // every accepted branch.
              ISFramework.moveToPart(i);
              selectLeft(0);
          }
          else if (name.equals("select_hit1"))
          {
              // Left rows 1–3 check the slot of the same number and are ignored while it is locked
              // or empty.
              if (!IslandManager.getInstance().isLocked(1) && IslandManager.getInstance().isSlotOccupied(1))
              {
                  ISFramework.moveToPart(i);
                  selectLeft(1);
              }
          }
          else if (name.equals("select_hit2"))
          {
              if (!IslandManager.getInstance().isLocked(2) && IslandManager.getInstance().isSlotOccupied(2))
              {
                  ISFramework.moveToPart(i);
                  selectLeft(2);
              }
          }
          else if (name.equals("select_hit3"))
          {
              if (!IslandManager.getInstance().isLocked(3) && IslandManager.getInstance().isSlotOccupied(3))
              {
                  ISFramework.moveToPart(i);
                  selectLeft(3);
              }
          }
          else if (name.equals("select_hit4"))
          {
              // The right column follows the same rule shifted by four: row 4 is always accepted,
              // and rows 5–7 check slots 1–3.
              ISFramework.moveToPart(i);
              selectRight(4);
          }
          else if (name.equals("select_hit5"))
          {
              if (!IslandManager.getInstance().isLocked(1) && IslandManager.getInstance().isSlotOccupied(1))
              {
                  ISFramework.moveToPart(i);
                  selectRight(5);
              }
          }
          else if (name.equals("select_hit6"))
          {
              if (!IslandManager.getInstance().isLocked(2) && IslandManager.getInstance().isSlotOccupied(2))
              {
                  ISFramework.moveToPart(i);
                  selectRight(6);
              }
          }
          else if (name.equals("select_hit7"))
          {
              if (!IslandManager.getInstance().isLocked(3) && IslandManager.getInstance().isSlotOccupied(3))
              {
                  ISFramework.moveToPart(i);
                  selectRight(7);
              }
          }
      }
  }
 }
}
