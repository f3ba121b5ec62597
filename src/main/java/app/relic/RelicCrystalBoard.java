/*
 * Runs an editable 15 by 15 board on which crystal pieces are positioned, turned and removed, with
 * each placement or removal sent as a native network command. ownerGrid marks each cell as locked
 * (-1), unlocked and free (0) or held by a crystal's getLevel() id, and the unlocked cells grow as
 * a square spiral from the center as RelicManager's cursor advances; colorGrid holds per-cell
 * panel colors read from relic.zip. setViewport must come before reset, which builds the grid from
 * viewRect, and initFrames before render; updateInput, tick and render then share the same state.
 * sendCrystalMove and sendCrystalUnset start a command, tick polls it through updateCommandState,
 * and applyCommandResult changes ownerGrid and the crystal list only after success or a move that
 * changes nothing. Crystal pixel positions follow cellW and cellH, which relayout derives from the
 * view size, zoom and aspect.
 */
package app.relic;

import relic.RelicManager;
import android.graphics.Rect;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ProgressLabel;
import app.ui.Sprite;
import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import geometry.TouchPoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelicCrystalBoard {

   private DialogWidget dialog;
   /**
    * MODE_NEW while placing a fresh clone from beginNew, MODE_PICKUP after pickCrystal;
    * sendCrystalMove and sendCrystalUnset choose the command and the crystal from it.
    */
   private EditMode mode;
   private final String archiveName = "relic.zip";
   /** Unlockable area as {minCol, minRow, maxCol, maxRow}, max exclusive */
   private byte[] bounds;
   /**
    * Command in flight; any value but COM_NONE makes tick poll updateCommandState instead of
    * running the long-press timer. lastComState keeps the command that failed so retryCommand can
    * resend it while comState reads COM_RETRY.
    */
   private RelicCrystalBoard.ComState comState;
   private RelicCrystalBoard.ComState lastComState;
   private RelicCrystalBoard.ReturnCode returnCode;
   /**
    * Time left for the native reply, set to 10000 when a command is sent and reduced by
    * FrameTimer.getFrameDelta on each poll while the native state reads 1.
    */
   private int comTimeout;
   private ColorPolygon[][] cells;
   private ColorPolygon[] axisLabels;
   /**
    * Id of the crystal under a held finger, 0 when none; holdTime counts toward the long press in
    * the same units as the frame delta.
    */
   private int touchedId;
   private int holdTime;
   private final int longPushMillis = 1500;
   private final int scrollWidth = 100;
   private final int scrollHeight = 12;
   /**
    * Negative scaled offset added to the progress bar's y, for example -20 at a vertical scale of
    * 2.
    */
   private final int viewOffsetY = (int)(GlTextRenderer.getScreenInfo().getScaleY() * -10.0F);
   /** Cell positions are encoded as col * gridIndexBase + row */
   private final int gridIndexBase = 10000;
   private Sprite[] panelSprites;
   private float aspect;
   private Sprite lockIcon;
   /**
    * Per-cell owner indexed [col][row]: -1 locked, 0 unlocked and free, otherwise the getLevel()
    * id of the crystal covering it.
    */
   private int[][] ownerGrid;
   private ColorPolygon targetHighlight;
   private Sprite notPutIcon;
   private ProgressLabel scroller;
   /**
    * Scroll offset in pixels of the board's top-left corner; pan keeps it inside the bounds area.
    */
   private int panX = 0;
   private int panY = 0;
   /**
    * Current cell size in pixels, set by relayout; crystal pixel positions are multiples of these.
    */
   private int cellW = 0;
   private int cellH = 0;
   /**
    * Scale on top of the view-fitting cell size; updateZoomBounds derives zoomMin, zoomMax and
    * zoomStep from it.
    */
   private float zoom;
   /**
    * Crystals placed on the board; their getLevel() ids are the values stored in ownerGrid.
    */
   private List crystals;
   /**
    * selected is the crystal being positioned; pickedCrystal is a clone taken in pickCrystal that
    * keeps the original cell and facing for the move command and for clearing the old cells.
    */
   private CrystaItem selected;
   private CrystaItem pickedCrystal;
   /**
    * dragStart is the first finger down, updated to the last pan or drag point; dragEnd is set by
    * a second finger inside the view and pauses panning or dragging until a finger lifts.
    */
   private TouchPoint dragStart;
   private TouchPoint dragEnd;
   private int cols;
   private int rows;
   private float zoomMin;
   private float zoomMax;
   private float zoomStep;
   private Sprite outerFrame;
   private Sprite decorationFrame;
   /**
    * Holds {left, bottom-origin y, width, height} for the GL viewport; viewTop is the top edge in
    * touch coordinates, used for hit tests.
    */
   private int[] viewRect;
   private int viewTop;
   /**
    * Index into crystals whose cells stay visible in updateCrystalVisuals, -1 when none;
    * setSelectedIndex and setTargetCell each clear the other.
    */
   private int selectedIndex;
   /** Cell index to highlight */
   private int targetCell;
   /**
    * Panel color per cell: -1 for no panel, otherwise an index into panelSprites.
    */
   private int[][] colorGrid;

   /** Marks the first count cells of a spiral from the grid center with 0, the rest with -1. */
   private int[][] buildSpiralGrid(int count) {
      int[][] grid = new int[this.cols][this.rows];

      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            grid[x][y] = -1;
         }
      }

      // Each turn adds 0.5 to the threshold, so runs last 1, 1, 2, 2, 3, 3 steps going up, right,
      // down, left from the center. With count 3 on the 15 by 15 grid the marked cells are (7,7),
      // (7,6) and (8,6).
      float turnThreshold = -1.0F;
      TouchPoint[] directions = new TouchPoint[]{new TouchPoint(0.0F, -1.0F), new TouchPoint(1.0F, 0.0F), new TouchPoint(0.0F, 1.0F), new TouchPoint(-1.0F, 0.0F)};
      int x = this.cols / 2;
      int y = this.rows / 2;
      int direction = 0;
      int steps = 0;

      for(int index = 0; index < count; ++index) {
         grid[x][y] = 0;
         TouchPoint step = directions[direction % 4];
         x = (int)((float)x + step.x);
         y = (int)((float)y + step.y);
         if((float)steps > turnThreshold) {
            turnThreshold += 0.5F;
            ++direction;
            steps = 0;
         } else {
            ++steps;
         }
      }

      return grid;
   }

   /**
    * Linear search by getLevel() id; returns null when no placed crystal has it.
    */
   private CrystaItem findCrystalById(int id) {
      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem crystal = (CrystaItem)iterator.next();
         if(crystal.getLevel() == id) {
            return crystal;
         }
      }

      return null;
   }

   /**
    * Free cells accept any crystal, locked cells none, and occupied cells only the crystal already
    * holding them, so a piece being moved may overlap its own old cells; owner 5 accepts only the
    * crystal with id 5.
    */
   private boolean isCompatibleCell(int owner, CrystaItem crystal) {
      if(owner == 0) {
         return true;
      } else {
         return owner == -1?false:owner == crystal.getLevel();
      }
   }

   /**
    * Maps a raw touch to a cell by removing the view origin and adding the pan: touchX 250 with
    * view left 50, panX 100 and cellW 60 gives col 5. The hold timer restarts only when the finger
    * lands on a different crystal; a free or locked cell inside the grid keeps the current one,
    * and a touch outside the grid drops it.
    */
   private void onTouchAt(int touchX, int touchY) {
      // Integer division truncates toward zero, so a point less than one cell left of or above the
      // origin still lands on column or row 0.
      int col = (touchX - this.viewRect[0] + this.panX) / this.cellW;
      int row = (touchY - this.viewTop + this.panY) / this.cellH;
      if(col >= 0 && row >= 0 && this.ownerGrid.length > col && this.ownerGrid[col].length > row) {
         int owner = this.ownerGrid[col][row];
         if(owner > 0 && owner != this.touchedId) {
            this.holdTime = 0;
            this.touchedId = owner;
         }

         // The progress bar is placed in scaled units, not raw pixels.
         this.scroller.setPosition((int)((float)touchX / GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)touchY / GlTextRenderer.getScreenInfo().getScaleY()) + this.viewOffsetY);
         return;
      }

      this.resetHold();
   }

   /**
    * Stamps the crystal's id into every cell whose shape value isPlaceable accepts, converting its
    * pixel position to a cell with cellW and cellH. There are no range checks, so callers rely on
    * canPlace first, and the crystal is appended without looking for an existing entry.
    */
   private void placeCrystal(CrystaItem crystal) {
      Byte[][] shape = crystal.getFacedShape();

      for(int x = 0; x < shape.length; ++x) {
         for(int y = 0; y < shape[x].length; ++y) {
            if(crystal.isPlaceable(shape[x][y].byteValue())) {
               int col = crystal.getPosX() / this.cellW + x;
               int row = crystal.getPosY() / this.cellH + y;
               this.ownerGrid[col][row] = crystal.getLevel();
            }
         }
      }

      this.crystals.add(crystal);
   }

   /**
    * Reads RelicCrystaColorPanel.dat from relic.zip as text: anything after // is dropped, a line
    * containing type starts a section whose digits give its type number, and inside the matching
    * section each line of at least three comma-separated integers sets colorGrid[col][row] to a
    * color. Parsing stops at the next type line after the matching section. Any exception, such as
    * a number with spaces or a col past 14, ends loading with whatever was set so far.
    */
   private void loadStageLayout(int type) {
      byte[] data = NativeUnzip.getZipedFile("relic.zip", "RelicCrystaColorPanel.dat");
      // An empty entry leaves colorGrid all -1, so no panels are drawn; the toast appears only
      // when release mode reports 1.
      if(data.length == 0) {
         if(ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("RelicCrystaColorPanelの読み込みに失敗しました。");
         }
         return;
      }

      ByteArrayInputStream stream = null;
      BufferedReader reader = null;

      try {
         stream = new ByteArrayInputStream(data);
         reader = new BufferedReader(new InputStreamReader(stream));
         boolean inType = false;

         while(true) {
            String line = reader.readLine();
            if(line == null) {
               break;
            }

            String[] parts = line.split("//");
            // A line of only // splits to an empty array and is skipped.
            if(parts.length == 0) {
               continue;
            }

            String content = parts[0];
            if(content.indexOf("type") != -1) {
               if(inType) {
                  break;
               }

               // Keeps only the digits, so a line reading type 3 gives 3; a type line with no
               // digits throws and ends the load.
               if(Integer.parseInt(content.replaceAll("[^0-9]", "")) == type) {
                  inType = true;
               }
            } else if(inType) {
               String[] values = content.split(",");
               if(values.length >= 3) {
                  int col = Integer.parseInt(values[0]);
                  int row = Integer.parseInt(values[1]);
                  int color = Integer.parseInt(values[2]);
                  this.colorGrid[col][row] = color;
               }
            }
         }
      } catch (Exception e) {
         if(ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("RelicCrystaColorPanel Exception:" + e.getMessage());
         }
      } finally {
         // Close failures are ignored; both streams are in memory.
         if(reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               ;
            }
         }

         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               ;
            }
         }
      }
   }

   /**
    * Matches by id, not identity, so passing the pickedCrystal clone removes the original list
    * entry. It returns right after the remove because advancing the iterator after List.remove
    * would throw ConcurrentModificationException; only the first match is removed.
    */
   private void removeCrystal(CrystaItem crystal) {
      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem other = (CrystaItem)iterator.next();
         if(crystal.getLevel() == other.getLevel()) {
            this.crystals.remove(other);
            return;
         }
      }
   }

   /**
    * Fits the unlockable area to the view. aspect widens cells when the area is taller than wide,
    * e.g. 5 columns by 7 rows gives 1.4. If more cells fit than the area has on either axis, zoom
    * rises so the larger side fills the view: a 600 pixel view, 40 pixel cells and size 9 give 600
    * / 9 / 40 ≈ 1.67, and the - 1 turns that target into a delta from the zoom of 1 that reset
    * sets. The range then runs from that zoom to twice it in fifths.
    */
   private void updateZoomBounds() {
      int visibleCols = this.viewRect[2] / this.cellW;
      int visibleRows = this.viewRect[3] / this.cellH;
      int width = this.bounds[2] - this.bounds[0];
      int height = this.bounds[3] - this.bounds[1];
      if(width < height) {
         this.aspect = (float)height / (float)width;
      } else {
         this.aspect = 1.0F;
      }

      int size = Math.max(width, height);
      if(visibleCols > width || visibleRows > height) {
         this.zoom(Math.max((float)this.viewRect[2] / (float)size / (float)this.cellW, (float)this.viewRect[3] / (float)size / (float)this.cellH) - 1.0F);
      }

      this.zoomMin = this.zoom;
      this.zoomMax = this.zoom * 2.0F;
      this.zoomStep = this.zoom / 5.0F;
   }

   /**
    * Returns each covered cell to free if it lies on the unlocked spiral (isCenterCell) or to
    * locked otherwise, then drops the crystal from the list by id.
    */
   private void clearCrystalCells(CrystaItem crystal) {
      Byte[][] shape = crystal.getFacedShape();

      for(int x = 0; x < shape.length; ++x) {
         for(int y = 0; y < shape[x].length; ++y) {
            if(crystal.isPlaceable(shape[x][y].byteValue())) {
               int col = crystal.getPosX() / this.cellW + x;
               int row = crystal.getPosY() / this.cellH + y;
               if(this.isCenterCell(col, row)) {
                  this.ownerGrid[col][row] = 0;
               } else {
                  this.ownerGrid[col][row] = -1;
               }
            }
         }
      }

      this.removeCrystal(crystal);
   }

   /**
    * Clamps the new pan so the view stays inside the bounds area, from bounds[0] * cellW to
    * bounds[2] * cellW minus the view width. For bounds columns 3 to 12, cellW 50 and a 300 pixel
    * view, panX stays between 150 and 300. When the area is smaller than the view, the pan is
    * pinned to the area's top-left.
    */
   private void pan(float dx, float dy) {
      float viewW = (float)this.viewRect[2];
      float viewH = (float)this.viewRect[3];
      int cellWidth = this.cellW;
      int cellHeight = this.cellH;
      int minX = this.bounds[0] * cellWidth;
      int minY = this.bounds[1] * cellHeight;
      int maxX = (int)((float)(this.bounds[2] * cellWidth) - viewW / (float)cellWidth * (float)cellWidth);
      int maxY = (int)((float)(this.bounds[3] * cellHeight) - viewH / (float)cellHeight * (float)cellHeight);
      if(minX > maxX || minY > maxY) {
         this.panX = minX;
         this.panY = minY;
      } else {
         this.panX = (int)((float)this.panX + dx);
         if(this.panX < minX) {
            this.panX = minX;
         } else if(this.panX > maxX) {
            this.panX = maxX;
         }

         this.panY = (int)((float)this.panY + dy);
         if(this.panY < minY) {
            this.panY = minY;
         } else if(this.panY > maxY) {
            this.panY = maxY;
         }

      }
   }

   /**
    * In pickup mode with a clone held, sends a move from the clone's cell and facing to the
    * selected crystal's; otherwise sends a set for the new crystal. Cells come from dividing pixel
    * positions by the crystal's own cell size and go to the native call as char. A move to the
    * same cell and facing skips the network and applies the result at once, leaving returnCode at
    * success.
    */
   private void sendCrystalMove() {
      char fromX;
      char fromY;
      if(this.mode == RelicCrystalBoard.EditMode.MODE_PICKUP && this.pickedCrystal != null) {
         fromX = (char)(this.pickedCrystal.getPosX() / this.pickedCrystal.getCellWidth());
         fromY = (char)(this.pickedCrystal.getPosY() / this.pickedCrystal.getCellHeight());
         char toX = (char)(this.selected.getPosX() / this.selected.getCellWidth());
         char toY = (char)(this.selected.getPosY() / this.selected.getCellHeight());
         this.comState = RelicCrystalBoard.ComState.COM_MOVE;
         if(fromX == toX && fromY == toY && this.pickedCrystal.getFacing() == this.selected.getFacing()) {
            this.applyCommandResult();
            this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_COM_SUCCSESS;
            return;
         }

         NativeConnection.sendRelicCrystalMove(this.pickedCrystal.getItemId(), this.pickedCrystal.getMapId(), this.pickedCrystal.getColorIndex(), fromX, fromY, (char)this.pickedCrystal.getFacing(), toX, toY, (char)this.selected.getFacing());
      } else {
         fromX = (char)(this.selected.getPosX() / this.selected.getCellWidth());
         fromY = (char)(this.selected.getPosY() / this.selected.getCellHeight());
         NativeConnection.sendRelicCrystalSet(this.selected.getItemId(), this.selected.getMapId(), this.selected.getColorIndex(), fromX, fromY, (char)this.selected.getFacing());
         this.comState = RelicCrystalBoard.ComState.COM_SET;
      }

      // Reply timeout, counted down in updateCommandState.
      this.comTimeout = 10000;
      this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_COM_WAIT;
   }

   /**
    * Unsets the picked clone in pickup mode, so the server gets the cell and facing the crystal
    * had before it was dragged; otherwise the selected crystal.
    */
   private void sendCrystalUnset() {
      CrystaItem crystal;
      if(this.mode == RelicCrystalBoard.EditMode.MODE_PICKUP && this.pickedCrystal != null) {
         crystal = this.pickedCrystal;
      } else {
         crystal = this.selected;
      }

      char col = (char)(crystal.getPosX() / crystal.getCellWidth());
      char row = (char)(crystal.getPosY() / crystal.getCellHeight());
      NativeConnection.sendRelicCrystalUnset(crystal.getItemId(), crystal.getMapId(), crystal.getColorIndex(), col, row, (char)crystal.getFacing());
      this.comState = RelicCrystalBoard.ComState.COM_UNSET;
      this.comTimeout = 10000;
      this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_COM_WAIT;
   }

   /**
    * Lays out 15 vertical lines at column boundaries (indices 0 to 14) and 15 horizontal lines at
    * row boundaries (15 to 29), each centered on its boundary. Thickness is a tenth of the
    * unzoomed cell with integer division first: a 600 pixel view over 15 columns gives 600 / 15 /
    * 10 = 4, then scaled by zoom and aspect.
    */
   private void layoutAxisLabels() {
      for(int i = 0; i < 15; ++i) {
         this.axisLabels[i].setSize((int)((float)(this.viewRect[2] / this.cols / 10) * this.zoom * this.aspect), (int)((float)this.viewRect[3] * this.zoom));
         this.axisLabels[i].setPosition(this.cellW * i - this.axisLabels[i].getWidth() / 2, 0);
      }

      for(int i = 0; i < 15; ++i) {
         int index = i + 15;
         this.axisLabels[index].setSize((int)((float)this.viewRect[2] * this.zoom * this.aspect), (int)((float)(this.viewRect[3] / this.rows / 10) * this.zoom));
         this.axisLabels[index].setPosition(0, this.cellH * i - this.axisLabels[index].getHeight() / 2);
      }
   }

   /**
    * Alternates two colors over cells with owner 0 or -1, counting in column-major order. initGrid
    * calls it while ownerGrid is all zero, and with 15 rows per column this gives a checkerboard:
    * (0,0) is the 1st cell and odd, (0,1) the 2nd and even, (1,0) the 16th and even.
    */
   private void colorEmptyCells(int evenColor, int oddColor) {
      int count = 0;

      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            if(this.ownerGrid[x][y] <= 0) {
               ++count;
               if(count % 2 == 0) {
                  this.cells[x][y].setColors(evenColor, evenColor, evenColor, evenColor);
               } else {
                  this.cells[x][y].setColors(oddColor, oddColor, oddColor, oddColor);
               }
            }
         }
      }

   }

   /**
    * Stores the failed command in lastComState before switching to COM_RETRY, then shows a yes/no
    * dialog that updateCommandState reads. The dialog is created once and reused.
    */
   private void showComError() {
      this.lastComState = this.comState;
      this.comState = RelicCrystalBoard.ComState.COM_RETRY;
      if(this.dialog == null) {
         this.dialog = new DialogWidget();
         this.dialog.loadResources();
      }

      this.dialog.reset();
      this.dialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
      this.dialog.update();
   }

   /**
    * Applies a confirmed command to ownerGrid and the crystal list. A move clears the cells
    * recorded in the pickedCrystal clone, which by id also removes the selected crystal from the
    * list, then stamps and re-adds the selected crystal at its new cell. Any other state becomes
    * COM_ERROR.
    */
   private void applyCommandResult() {
      switch(this.comState) {
      case COM_SET:
         this.placeCrystal(this.selected);
         break;
      case COM_UNSET:
         CrystaItem crystal;
         if(this.mode == RelicCrystalBoard.EditMode.MODE_PICKUP && this.pickedCrystal != null) {
            crystal = this.pickedCrystal;
         } else {
            crystal = this.selected;
         }

         this.clearCrystalCells(crystal);
         this.resetHold();
         break;
      case COM_MOVE:
         this.clearCrystalCells(this.pickedCrystal);
         this.placeCrystal(this.selected);
         break;
      default:
         this.comState = RelicCrystalBoard.ComState.COM_ERROR;
      }

   }

   /**
    * Six panel images; colorGrid values index this array, so they must lie in 0 to 5. drawGrid
    * loads them on first use, drawn at alpha 207.
    */
   private void loadPanelImages() {
      String[] names = new String[]{"image/color_panel_red.dat", "image/color_panel_blue.dat", "image/color_panel_green.dat", "image/color_panel_yellow.dat", "image/color_panel_white.dat", "image/color_panel_black.dat"};
      this.panelSprites = new Sprite[names.length];

      for(int i = 0; i < this.panelSprites.length; ++i) {
         this.panelSprites[i] = new Sprite();
         this.panelSprites[i].loadFromZip("relic.zip", names[i]);
         this.panelSprites[i].setAlpha(207);
      }

   }

   /**
    * The focus is the crystal held by a finger, otherwise the one at selectedIndex. With no focus
    * and nothing selected every placed crystal shows; otherwise only the focus and the crystal
    * with the selected id do, and the rest get a max alpha of 0.
    */
   private void updateCrystalVisuals() {
      int focusId = 0;
      if(this.touchedId > 0) {
         focusId = this.touchedId;
      } else if(this.selectedIndex >= 0 && this.crystals.size() > this.selectedIndex) {
         focusId = ((CrystaItem)this.crystals.get(this.selectedIndex)).getLevel();
      }

      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem crystal = (CrystaItem)iterator.next();
         if(focusId == 0 && this.selected == null) {
            crystal.setMaxAlpha(CrystaItem.getMaxValue());
         } else if(focusId == crystal.getLevel()) {
            crystal.setMaxAlpha(CrystaItem.getMaxValue());
         } else if(this.selected != null && this.selected.getLevel() == crystal.getLevel()) {
            crystal.setMaxAlpha(CrystaItem.getMaxValue());
         } else {
            crystal.setMaxAlpha(0);
         }

         crystal.drawCells(-this.panX, -this.panY);
      }
   }

   /**
    * Scans 15 touch slots. Lifting a finger clears the second touch if there is one, else the
    * first, and cancels the long press; the loop then goes on to the next slot. A touch outside
    * the view with no drag in progress ends the scan. The first DOWN starts a drag and a second
    * DOWN inside the view pauses panning; both call onTouchAt with raw coordinates, while panning
    * uses scaled ones.
    */
   private void handleTouchInput() {
      for(int i = 0; i < 15; ++i) {
         TouchInput.TouchAction action = TouchInput.getAction(i);
         if(action == TouchInput.TouchAction.NON) {
            continue;
         }

         if(action == TouchInput.TouchAction.UP) {
            if(this.dragEnd == null) {
               this.dragStart = null;
            } else {
               this.dragEnd = null;
            }

            this.touchedId = 0;
            this.holdTime = 0;
         } else {
            int touchX = (int)TouchInput.getPosition(i).x;
            int touchY = (int)TouchInput.getPosition(i).y;
            // The Rect takes left, top, right, bottom, built from viewTop rather than the
            // bottom-origin viewRect[1].
            boolean inside = (new Rect(this.viewRect[0], this.viewTop, this.viewRect[2] + this.viewRect[0], this.viewRect[3] + this.viewTop)).contains(touchX, touchY);
            if(this.dragStart == null && !inside) {
               return;
            }

            int scaledX = (int)((float)touchX / GlTextRenderer.getScreenInfo().getScaleX());
            int scaledY = (int)((float)touchY / GlTextRenderer.getScreenInfo().getScaleY());
            if(action == TouchInput.TouchAction.MOVE) {
               if(this.dragStart != null) {
                  if(this.dragEnd == null) {
                     // The pan delta is measured from the last recorded touch, which then moves to
                     // the current position so panning tracks the finger.
                     this.pan(this.dragStart.x - (float)scaledX, this.dragStart.y - (float)scaledY);
                     this.dragStart.x = (float)scaledX;
                     this.dragStart.y = (float)scaledY;
                  }
                  return;
               }
            } else if(action == TouchInput.TouchAction.DOWN) {
               if(this.dragStart == null) {
                  this.dragStart = new TouchPoint((float)scaledX, (float)scaledY);
               } else if(inside) {
                  this.dragEnd = new TouchPoint((float)scaledX, (float)scaledY);
               }

               this.onTouchAt(touchX, touchY);
               return;
            }
         }
      }

   }

   /**
    * Draws the not-put icon over each shape cell inside the grid that the crystal cannot take;
    * when a crystal with the same item id is already placed and the item disallows duplicates,
    * every inside cell gets the icon. Cells past the grid edge draw nothing.
    */
   private void drawCrystal(CrystaItem crystal) {
      if(crystal != null) {
         boolean blocked = !RelicManager.getInstance().allowsDuplicate(crystal.getItemId()) && this.hasOtherCrystal(crystal.getItemId(), crystal.getLevel());
         Byte[][] shape = crystal.getFacedShape();
         int baseCol = crystal.getPosX() / crystal.getCellWidth();
         int baseRow = crystal.getPosY() / crystal.getCellHeight();

         for(int x = 0; x < shape.length; ++x) {
            for(int y = 0; y < shape[x].length; ++y) {
               int col = x + baseCol;
               int row = y + baseRow;
               if(col >= 0 && row >= 0 && col < this.ownerGrid.length && row < this.ownerGrid[col].length && crystal.isPlaceable(shape[x][y].byteValue())
                       && (!this.isCompatibleCell(this.ownerGrid[col][row], crystal) || blocked)) {
                  this.notPutIcon.setOffset(-this.panX + col * crystal.getCellWidth(), -this.panY + row * crystal.getCellHeight());
                  this.notPutIcon.setSize(this.cellW, this.cellH);
                  this.notPutIcon.draw();
               }
            }
         }
      }
   }

   /**
    * Moves the selected crystal at most one cell per axis per MOVE event toward the finger. The
    * anchor from findBlockingCell is scaled to pixels with its y moved one cell up, and
    * subtracting it gives where the crystal's corner should go. Differences under half a cell are
    * ignored: with 40 pixel cells a deltaX of 25 steps one cell right and 15 does not. It returns
    * false on every path.
    */
   private boolean dragSelected() {
      for(int i = 0; i < 15; ++i) {
         TouchInput.TouchAction action = TouchInput.getAction(i);
         if(action == TouchInput.TouchAction.NON) {
            continue;
         }

         if(action == TouchInput.TouchAction.UP) {
            if(this.dragEnd == null) {
               this.dragStart = null;
               return false;
            }

            this.dragEnd = null;
            return false;
         }

         int touchX = (int)TouchInput.getPosition(i).x;
         int touchY = (int)TouchInput.getPosition(i).y;
         boolean inside = (new Rect(this.viewRect[0], this.viewTop, this.viewRect[2] + this.viewRect[0], this.viewRect[3] + this.viewTop)).contains(touchX, touchY);
         if(this.dragStart == null && !inside) {
            return false;
         }

         int localX = touchX - this.viewRect[0];
         int localY = touchY - this.viewTop;
         TouchPoint anchor = this.selected.findBlockingCell();
         anchor.x *= (float)this.selected.getCellWidth();
         anchor.y = (anchor.y - 1.0F) * (float)this.selected.getCellHeight();
         int pointX = (int)((float)localX - anchor.x);
         int pointY = (int)((float)localY - anchor.y);
         if(action == TouchInput.TouchAction.MOVE) {
            if(this.dragStart != null) {
               if(this.dragEnd == null) {
                  int deltaX = (int)((float)pointX * this.zoom - (float)this.selected.getPosX());
                  if(Math.abs(deltaX) < this.selected.getCellWidth() / 2) {
                     deltaX = 0;
                  }

                  int deltaY = (int)((float)pointY * this.zoom - (float)this.selected.getPosY());
                  if(Math.abs(deltaY) < this.selected.getCellHeight() / 2) {
                     deltaY = 0;
                  }

                  int stepX = (int)Math.signum((float)deltaX) * this.selected.getCellWidth();
                  int stepY = (int)Math.signum((float)deltaY) * this.selected.getCellHeight();
                  this.moveCrystal(this.selected, this.selected.getPosX() + stepX, this.selected.getPosY() + stepY);
               }
               return false;
            }
         } else if(action == TouchInput.TouchAction.DOWN) {
            if(this.dragStart == null) {
               this.dragStart = new TouchPoint((float)pointX, (float)pointY);
               return false;
            }

            if(inside) {
               this.dragEnd = new TouchPoint((float)pointX, (float)pointY);
            }
            return false;
         }
      }

      return false;
   }

   /**
    * Draws color panels and lock icons for every cell in bounds. A panel is hidden where a placed
    * crystal other than the one being moved covers it with a different color, and pulses where the
    * color matches; if not already hidden, the selected crystal's check then hides it or takes
    * over the pulse.
    */
   private void drawGrid() {
      for(int col = this.bounds[0]; col < this.bounds[2]; ++col) {
         for(int row = this.bounds[1]; row < this.bounds[3]; ++row) {
            if(this.colorGrid[col][row] >= 0) {
               boolean drawPanel = true;
               CrystaItem pulseTarget = null;
               int owner = this.ownerGrid[col][row];
               // The picked crystal's id is skipped because its old cells stay stamped while it is
               // being moved.
               if(owner > 0 && (this.pickedCrystal == null || this.pickedCrystal.getLevel() != owner)) {
                  Iterator iterator = this.crystals.iterator();

                  while(iterator.hasNext()) {
                     CrystaItem crystal = (CrystaItem)iterator.next();
                     if(crystal.getLevel() == owner) {
                        if(crystal.getColorIndex() != this.colorGrid[col][row]) {
                           drawPanel = false;
                        } else {
                           pulseTarget = crystal;
                        }
                        break;
                     }
                  }
               }

               if(drawPanel && this.selected != null) {
                  int localX = col - this.selected.getPosX() / this.cellW;
                  int localY = row - this.selected.getPosY() / this.cellH;
                  Byte[][] shape = this.selected.getFacedShape();
                  if(localX >= 0 && localX < shape.length && localY >= 0 && localY < shape[localX].length && this.selected.isPlaceable(shape[localX][localY].byteValue())) {
                     if(this.selected.getColorIndex() != this.colorGrid[col][row]) {
                        drawPanel = false;
                     } else {
                        pulseTarget = this.selected;
                     }
                  }
               }

               if(!drawPanel) {
                  continue;
               }

               if(this.panelSprites == null) {
                  this.loadPanelImages();
               }

               int color = this.colorGrid[col][row];
               int screenX = this.toScreenX(col);
               int screenY = this.toScreenY(row);
               this.panelSprites[color].setOffset(screenX, screenY);
               this.panelSprites[color].setSize(this.cellW, this.cellH);
               this.panelSprites[color].draw();
               if(pulseTarget != null) {
                  pulseTarget.drawPulse(screenX, screenY);
               }
            }

            if(this.ownerGrid[col][row] == -1) {
               int screenX = this.toScreenX(col);
               int screenY = this.toScreenY(row);
               this.lockIcon.setOffset(screenX, screenY);
               this.lockIcon.setSize(this.cellW, this.cellH);
               this.lockIcon.draw();
               // targetCell decodes as col * 10000 + row, so 80006 is column 8, row 6. The > 0
               // test treats -1 as no target, and cell (0,0), encoded 0, is never highlighted.
               if(this.targetCell > 0 && col == this.targetCell / this.gridIndexBase && row == this.targetCell % this.gridIndexBase) {
                  if(this.targetHighlight == null) {
                     this.targetHighlight = new ColorPolygon(screenX, screenY, this.cellW, this.cellH);
                     this.targetHighlight.setColors(-1996554240, -1996554240, -1996554240, -1996554240);
                  }

                  this.targetHighlight.setSize(this.cellW, this.cellH);
                  this.targetHighlight.setPosition(screenX, screenY);
                  this.targetHighlight.draw();
               }
            }
         }
      }

   }

   /**
    * Matches the fixed 15 by 15 size that initGrid builds.
    */
   public static int getGridSize() {
      return 15;
   }

   /**
    * While the retry dialog is up, answer 0 resends the failed command and any other answer closes
    * with COM_ERROR. Otherwise polls the native state: 0 applies the result, 1 counts the timeout
    * down and opens the dialog when it runs out, 2 and 3 open it at once, and other values change
    * nothing. comState is not cleared here; only resetCommand returns it to COM_NONE.
    */
   private void updateCommandState() {
      if(this.dialog != null && this.dialog.isShown()) {
         this.dialog.update();
         if(this.dialog.isFinished()) {
            if(this.dialog.getNumber() == 0) {
               this.retryCommand();
            } else {
               this.comState = RelicCrystalBoard.ComState.COM_ERROR;
               this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_CLOSE;
            }
         }

      } else {
         switch(NativeConnection.getRelicGlassComState()) {
         case 0:
            this.applyCommandResult();
            this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_COM_SUCCSESS;
            break;
         case 1:
            this.comTimeout = (int)(this.comTimeout - FrameTimer.getFrameDelta());
            if(this.comTimeout <= 0) {
               this.showComError();
            }
            break;
         case 2:
         case 3:
            this.showComError();
         }

      }
   }

   /**
    * COM_SET and COM_MOVE both go through sendCrystalMove, which chooses set or move again from
    * mode and pickedCrystal; a retry with no recorded command becomes COM_ERROR.
    */
   private void retryCommand() {
      switch(this.lastComState) {
      case COM_SET:
         this.sendCrystalMove();
         break;
      case COM_UNSET:
         this.sendCrystalUnset();
         break;
      case COM_MOVE:
         this.sendCrystalMove();
         break;
      default:
         this.comState = RelicCrystalBoard.ComState.COM_ERROR;
      }

   }

   /**
    * Cell size is the view split over 15 cells, integer-divided first, times zoom and, for width,
    * aspect: a 600 pixel view at zoom 1.5 gives 40 * 1.5 = 60. Crystal positions are rescaled
    * through their old cell size before setCellSize replaces it, since getCellWidth still returns
    * the old one; a posX of 120 at 40 pixels becomes 60 * 120 / 40 = 180.
    */
   private void relayout() {
      this.cellW = (int)((float)(this.viewRect[2] / this.cols) * this.zoom * this.aspect);
      this.cellH = (int)((float)(this.viewRect[3] / this.rows) * this.zoom);

      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            this.cells[x][y].setPosition(this.cellW * x, this.cellH * y);
            this.cells[x][y].setSize(this.cellW, this.cellH);
         }
      }

      this.layoutAxisLabels();
      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem crystal = (CrystaItem)iterator.next();
         crystal.setPosition(this.cellW * crystal.getPosX() / crystal.getCellWidth(), this.cellH * crystal.getPosY() / crystal.getCellHeight());
         crystal.setCellSize(this.cellW, this.cellH);
      }

      if(this.selected != null) {
         this.selected.setPosition(this.cellW * this.selected.getPosX() / this.selected.getCellWidth(), this.cellH * this.selected.getPosY() / this.selected.getCellHeight());
         this.selected.setCellSize(this.cellW, this.cellH);
      }

      if(this.pickedCrystal != null) {
         this.pickedCrystal.setPosition(this.cellW * this.pickedCrystal.getPosX() / this.pickedCrystal.getCellWidth(), this.cellH * this.pickedCrystal.getPosY() / this.pickedCrystal.getCellHeight());
         this.pickedCrystal.setCellSize(this.cellW, this.cellH);
      }

   }

   /**
    * Returns the cell the next unlock would open, encoded col * 10000 + row, or -1 once all 225
    * cells or RELIC_CELL_LIMIT cells are unlocked. It walks the same spiral as buildSpiralGrid for
    * cursor steps, landing on the first cell that walk does not mark: cursor 2 gives (8,6),
    * returned as 80006.
    */
   public int findNextFreeCell() {
      int unlocked = RelicManager.getInstance().getCursor();
      if(unlocked >= this.cols * this.rows) {
         return -1;
      } else if(unlocked >= GameConfig.RELIC_CELL_LIMIT) {
         return -1;
      } else {
         float turnThreshold = -1.0F;
         TouchPoint[] directions = new TouchPoint[]{new TouchPoint(0.0F, -1.0F), new TouchPoint(1.0F, 0.0F), new TouchPoint(0.0F, 1.0F), new TouchPoint(-1.0F, 0.0F)};
         int x = this.cols / 2;
         int y = this.rows / 2;
         int direction = 0;
         int steps = 0;

         for(int index = 0; index < unlocked; ++index) {
            TouchPoint step = directions[direction];
            x = (int)((float)x + step.x);
            y = (int)((float)y + step.y);
            if((float)steps > turnThreshold) {
               turnThreshold += 0.5F;
               direction = (direction + 1) % 4;
               steps = 0;
            } else {
               ++steps;
            }
         }

         return x * this.gridIndexBase + y;
      }
   }

   public int getCellH() {
      return this.cellH;
   }

   /**
    * Screen x of a column's left edge inside the viewport: col 3 with cellW 50 and panX 100 gives
    * 50.
    */
   public int toScreenX(int col) {
      return -this.panX + col * this.cellW;
   }

   public int toScreenY(int row) {
      return -this.panY + row * this.cellH;
   }

   public int getCellW() {
      return this.cellW;
   }

   public CrystaItem getPickedCrystal() {
      return this.pickedCrystal;
   }

   public CrystaItem getSelected() {
      return this.selected;
   }

   public int[] getViewRect() {
      return this.viewRect;
   }

   /**
    * Tries every cell in bounds column by column, with facings 0 to 3 at each, on a clone, and
    * returns the first clone canPlace accepts, or null; the argument keeps its position and
    * facing.
    */
   public CrystaItem findPlacement(CrystaItem crystal) {
      CrystaItem candidate = crystal.clone();

      for(int col = this.bounds[0]; col < this.bounds[2]; ++col) {
         for(int row = this.bounds[1]; row < this.bounds[3]; ++row) {
            for(int facing = 0; facing < 4; ++facing) {
               candidate.setPosition(candidate.getCellWidth() * col, candidate.getCellHeight() * row);
               candidate.setFacing((byte)facing);
               if(this.canPlace(candidate)) {
                  return candidate;
               }
            }
         }
      }

      return null;
   }

   public float getZoomStep() {
      return this.zoomStep;
   }

   /**
    * Counts shape cells inside the grid whose panel color equals the crystal's color index;
    * ownership is not considered, and cells with no panel never count.
    */
   public int countMatchingCells(CrystaItem crystal) {
      int count = 0;
      Byte[][] shape = crystal.getFacedShape();
      int baseCol = crystal.getPosX() / crystal.getCellWidth();
      int baseRow = crystal.getPosY() / crystal.getCellHeight();

      for(int x = 0; x < shape.length; ++x) {
         for(int y = 0; y < shape[x].length; ++y) {
            int col = x + baseCol;
            int row = y + baseRow;
            if(col >= 0 && row >= 0 && col < this.ownerGrid.length && row < this.ownerGrid[col].length && crystal.isPlaceable(shape[x][y].byteValue()) && this.colorGrid[col][row] >= 0 && crystal.getColorIndex() == this.colorGrid[col][row]) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Checks that moving the selected crystal by dx, dy cells keeps its box inside bounds, taking
    * getRowCount as its width in cells and getColumnCount as its height; false with nothing
    * selected.
    */
   public boolean canShift(int dx, int dy) {
      if(this.selected == null) {
         return false;
      } else {
         int newX = this.selected.getPosX() + dx * this.selected.getCellWidth();
         int newY = this.selected.getPosY() + dy * this.selected.getCellHeight();
         int width = this.selected.getRowCount() * this.selected.getCellWidth();
         int height = this.selected.getColumnCount() * this.selected.getCellHeight();
         if(newX < this.bounds[0] * this.selected.getCellWidth() || newX + width > this.bounds[2] * this.cellW || newY < this.bounds[1] * this.selected.getCellHeight() || newY + height > this.bounds[3] * this.cellH) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * True when a placed crystal with another id shares the item id; a null list counts as true,
    * which blocks placement.
    */
   public boolean hasOtherCrystal(int itemId, int id) {
      if(this.crystals == null) {
         return true;
      } else {
         Iterator iterator = this.crystals.iterator();

         while(iterator.hasNext()) {
            CrystaItem crystal = (CrystaItem)iterator.next();
            if(crystal.getItemId() == itemId && crystal.getLevel() != id) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Rejects a null shape, a duplicate of an item that disallows them, and any covered cell that
    * is negative, past the grid or not compatible. Every row of ownerGrid is 15 long, so the range
    * test rejects a col or row of 15 or more.
    */
   public boolean canPlace(CrystaItem crystal) {
      Byte[][] shape = crystal.getFacedShape();
      if(shape == null) {
         if(ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("shapeが存在しません。" + (int)crystal.getMapId());
         }

         return false;
      } else if(!RelicManager.getInstance().allowsDuplicate(crystal.getItemId()) && this.hasOtherCrystal(crystal.getItemId(), crystal.getLevel())) {
         return false;
      } else {
         for(int x = 0; x < shape.length; ++x) {
            for(int y = 0; y < shape[x].length; ++y) {
               if(crystal.isPlaceable(shape[x][y].byteValue())) {
                  int col = crystal.getPosX() / this.cellW + x;
                  int row = crystal.getPosY() / this.cellH + y;
                  if(col < 0 || row < 0) {
                     return false;
                  }

                  if(col >= this.ownerGrid[x].length || row >= this.ownerGrid[y].length) {
                     return false;
                  }

                  if(!this.isCompatibleCell(this.ownerGrid[col][row], crystal)) {
                     return false;
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * While a command waits, touches go only to the dialog, if any. Otherwise the dialog takes
    * priority, then dragging the selected crystal, then scrolling and long press on the board.
    */
   public boolean updateInput() {
      if(this.returnCode == RelicCrystalBoard.ReturnCode.RETURN_COM_WAIT) {
         if(this.dialog != null) {
            this.dialog.processTouch();
         }

         return false;
      } else {
         if(this.dialog != null && this.dialog.isShown()) {
            this.dialog.processTouch();
         } else if(this.selected != null) {
            if(this.dragSelected()) {
               return true;
            }
         } else {
            this.handleTouchInput();
         }

         return false;
      }
   }

   /**
    * True for the center and for each cell reached in the first cursor steps of the spiral; false
    * when nothing is unlocked. With cursor 1 it matches (7,7) and (7,6).
    */
   public boolean isCenterCell(int col, int row) {
      int unlocked = RelicManager.getInstance().getCursor();
      if(unlocked == 0) {
         return false;
      } else {
         float turnThreshold = -1.0F;
         TouchPoint[] directions = new TouchPoint[]{new TouchPoint(0.0F, -1.0F), new TouchPoint(1.0F, 0.0F), new TouchPoint(0.0F, 1.0F), new TouchPoint(-1.0F, 0.0F)};
         int x = this.cols / 2;
         int y = this.rows / 2;
         if(col == x && row == y) {
            return true;
         } else {
            int direction = 0;
            int steps = 0;

            for(int index = 0; index < unlocked; ++index) {
               TouchPoint step = directions[direction % 4];
               x = (int)((float)x + step.x);
               y = (int)((float)y + step.y);
               if(col == x && row == y) {
                  return true;
               }

               if((float)steps > turnThreshold) {
                  turnThreshold += 0.5F;
                  ++direction;
                  steps = 0;
               } else {
                  ++steps;
               }
            }

            return false;
         }
      }
   }

   /**
    * Half a step of slack absorbs float drift: at zoom 1.8, max 2 and step 0.2 the gap of 0.2
    * allows one more step, and at 2.0 the gap of 0 refuses.
    */
   public boolean canZoomIn() {
      return this.zoomMax - this.zoom >= this.zoomStep / 2.0F;
   }

   public boolean canZoomOut() {
      return this.zoom - this.zoomMin >= this.zoomStep / 2.0F;
   }

   /**
    * Moves by whole cells through moveCrystal, which still clamps and may scroll the view; false
    * when canShift refuses.
    */
   public boolean shiftSelected(int dx, int dy) {
      if(!this.canShift(dx, dy)) {
         return false;
      } else {
         int offsetX = dx * this.selected.getCellWidth();
         int offsetY = dy * this.selected.getCellHeight();
         this.moveCrystal(this.selected, this.selected.getPosX() + offsetX, this.selected.getPosY() + offsetY);
         return true;
      }
   }

   /**
    * Draws the long-press progress bar and the held crystal's name while nothing is selected, then
    * the retry dialog when shown.
    */
   public void draw() {
      // The name label is that of the crystal held (touchedId), which is let go of as its crystal
      // is stored (applyCommandResult), so findCrystalById finds it.
      if(this.selected == null && this.touchedId > 0) {
         this.scroller.draw();
         GlTextRenderer.setTextColor(-16777216);
         GlTextRenderer.drawTaggedTextLeft(this.findCrystalById(this.touchedId).getColoredName(), this.scroller.getX(), this.scroller.getY());
      }

      if(this.dialog != null && this.dialog.isShown()) {
         this.dialog.draw();
      }

   }

   /**
    * Selects a placed crystal by id and keeps a clone of its current state in pickedCrystal;
    * moveCrystal with the unchanged position only clamps it and scrolls it into view. An unknown
    * id changes nothing.
    */
   public void pickCrystal(int id) {
      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem crystal = (CrystaItem)iterator.next();
         if(crystal.getLevel() == id) {
            this.selected = crystal;
            this.pickedCrystal = crystal.clone();
            this.moveCrystal(this.selected, this.selected.getPosX(), this.selected.getPosY());
            this.mode = RelicCrystalBoard.EditMode.MODE_PICKUP;
            break;
         }
      }

   }

   /**
    * Sends a set or move only when the selected crystal fits; true means a command was started.
    */
   public boolean confirmPlacement() {
      if(this.selected != null) {
         if(this.canPlace(this.selected)) {
            this.sendCrystalMove();
            return true;
         }
      }

      return false;
   }

   /**
    * Releases sprites and drops references; reset and initFrames rebuild what render and tick
    * need.
    */
   public void dispose() {
      this.cells = null;
      this.axisLabels = null;
      if(this.panelSprites != null) {
         int length = this.panelSprites.length;

         for(int i = 0; i < length; ++i) {
            if(this.panelSprites[i] != null) {
               this.panelSprites[i].release();
               this.panelSprites[i] = null;
            }
         }

         this.panelSprites = null;
      }

      this.crystals = null;
      if(this.decorationFrame != null) {
         this.decorationFrame.release();
         this.decorationFrame = null;
      }

      if(this.dialog != null) {
         this.dialog.onStop();
         this.dialog = null;
      }

      if(this.lockIcon != null) {
         this.lockIcon.release();
         this.lockIcon = null;
      }

      this.scroller = null;
      if(this.notPutIcon != null) {
         this.notPutIcon.release();
         this.notPutIcon = null;
      }

      if(this.outerFrame != null) {
         this.outerFrame.release();
         this.outerFrame = null;
      }

      this.pickedCrystal = null;
      this.selected = null;
      this.targetHighlight = null;
   }

   /**
    * Draws the frames, then inside the viewport the cell backgrounds, axis lines, placed crystals
    * and the selected one, then color panels and locks over them, then not-put marks on top, each
    * shifted by the negated pan.
    */
   public void render() {
      this.decorationFrame.draw();
      this.outerFrame.draw();
      GlTextRenderer.setupViewportRect(this.viewRect);

      for(int col = this.bounds[0]; col < this.bounds[2]; ++col) {
         for(int row = this.bounds[1]; row < this.bounds[3]; ++row) {
            this.cells[col][row].drawAt(-this.panX, -this.panY);
         }
      }

      for(int i = 0; i < this.axisLabels.length; ++i) {
         this.axisLabels[i].drawAt(-this.panX, -this.panY);
      }

      this.updateCrystalVisuals();
      if(this.selected != null) {
         this.selected.drawCells(-this.panX, -this.panY);
         this.selected.setMaxAlpha(CrystaItem.getMaxValue());
      }

      this.drawGrid();
      this.drawCrystal(this.selected);
      GlTextRenderer.refreshLayout();
   }

   /**
    * Each rect is {left, top, right, bottom}, turned into an offset and a size.
    */
   public void initFrames(int[] outerRect, int[] innerRect, int[] decorationRect) {
      this.outerFrame = new Sprite();
      this.outerFrame.loadFromZip("relic.zip", "image/Outer_frame.dat");
      this.outerFrame.setOffset(outerRect[0], outerRect[1]);
      this.outerFrame.setSize(outerRect[2] - outerRect[0], outerRect[3] - outerRect[1]);
      this.decorationFrame = new Sprite();
      this.decorationFrame.loadFromZip("relic.zip", "image/Decoration_frame.dat");
      this.decorationFrame.setOffset(decorationRect[0], decorationRect[1]);
      this.decorationFrame.setSize(decorationRect[2] - decorationRect[0], decorationRect[3] - decorationRect[1]);
   }

   /**
    * Needs viewRect, zoom and aspect set, as reset does before calling it.
    */
   public void initGrid() {
      this.cols = 15;
      this.rows = 15;
      this.cells = new ColorPolygon[15][15];
      this.axisLabels = new ColorPolygon[30];
      this.ownerGrid = new int[15][15];
      this.cellW = (int)((float)(this.viewRect[2] / this.cols) * this.zoom * this.aspect);
      this.cellH = (int)((float)(this.viewRect[3] / this.rows) * this.zoom);

      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            this.cells[x][y] = new ColorPolygon(this.cellW * x, this.cellH * y, this.cellW, this.cellH);
         }
      }

      for(int i = 0; i < 15; ++i) {
         this.axisLabels[i] = new ColorPolygon(0, 0, 0, 0);
         this.axisLabels[i].setColors(-10927045, -10927045, -10927045, -10927045);
      }

      for(int i = 0; i < 15; ++i) {
         int index = i + 15;
         this.axisLabels[index] = new ColorPolygon(0, 0, 0, 0);
         this.axisLabels[index].setColors(-10927045, -10927045, -10927045, -10927045);
      }

      this.layoutAxisLabels();
      // Runs while ownerGrid is still the fresh all-zero array, so every cell gets a color before
      // the spiral marks locked cells.
      this.colorEmptyCells(-13427178, -12704228);
      this.ownerGrid = this.buildSpiralGrid(RelicManager.getInstance().getCursor());
      if(this.lockIcon == null) {
         this.lockIcon = new Sprite();
         this.lockIcon.loadFromZip("relic.zip", "image/lock.dat");
         this.lockIcon.setAlpha(207);
      }

      if(this.notPutIcon == null) {
         this.notPutIcon = new Sprite();
         this.notPutIcon.loadFromZip("relic.zip", "image/not_put.dat");
      }

      // Starts at inverted extremes so the first reachable cell sets all four; the result is the
      // bounding box, max exclusive, of the spiral of RELIC_CELL_LIMIT cells. A limit of 9 covers
      // columns and rows 6 to 8, giving {6, 6, 9, 9}.
      this.bounds = new byte[]{(byte)127, (byte)127, (byte)-128, (byte)-128};
      int[][] reachable = this.buildSpiralGrid(GameConfig.RELIC_CELL_LIMIT);

      for(int col = 0; col < reachable.length; ++col) {
         for(int row = 0; row < reachable[col].length; ++row) {
            if(reachable[col][row] != -1) {
               if(this.bounds[0] > col) {
                  this.bounds[0] = (byte)col;
               }

               if(this.bounds[1] > row) {
                  this.bounds[1] = (byte)row;
               }

               if(this.bounds[2] <= col) {
                  this.bounds[2] = (byte)(col + 1);
               }

               if(this.bounds[3] <= row) {
                  this.bounds[3] = (byte)(row + 1);
               }
            }
         }
      }

      this.loadLayout();
   }

   public void clearSelection() {
      this.selected = null;
      this.pickedCrystal = null;
   }

   /**
    * Order matters: zoom and aspect must be set before initGrid uses them, and crystals must exist
    * and bounds be computed before updateZoomBounds, whose zoom call relayouts every crystal and
    * pans. The progress bar is 100 by 12 and runs from 0 to the 1500 long-press limit.
    */
   public void reset() {
      this.panX = 0;
      this.panY = 0;
      this.touchedId = 0;
      this.holdTime = 0;
      this.crystals = new ArrayList();
      this.scroller = new ProgressLabel(0, 0, 100, 12, 0, 1500);
      this.scroller.setBarColors(-1, -1, -1, -1);
      this.zoomMin = 1.0F;
      this.zoomMax = 2.0F;
      this.zoom = 1.0F;
      this.aspect = 1.0F;
      this.comState = RelicCrystalBoard.ComState.COM_NONE;
      this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_NONE;
      this.mode = RelicCrystalBoard.EditMode.MODE_NEW;
      this.initGrid();
      this.resetTargets();
      this.updateZoomBounds();
   }

   /**
    * Selecting by index sends an unset for that crystal at once; an index out of range returns
    * false.
    */
   public boolean selectCrystal(int index) {
      if(index >= 0 && this.crystals.size() > index) {
         CrystaItem crystal = (CrystaItem)this.crystals.get(index);
         return this.selectForRemoval(crystal);
      } else {
         return false;
      }
   }

   /**
    * rect is {left, top, right, bottom} with y down; viewRect[1] becomes a bottom-origin y for the
    * viewport. With a 720 pixel screen and rect {0, 100, 600, 700}, viewRect is {0, 20, 600, 600}
    * and viewTop 100.
    */
   public void setViewport(int[] rect) {
      this.viewRect = new int[4];
      this.viewRect[0] = rect[0];
      this.viewRect[1] = GlTextRenderer.getScreenHeight() - rect[3];
      this.viewRect[2] = rect[2] - rect[0];
      this.viewRect[3] = rect[3] - rect[1];
      this.viewTop = rect[1];
   }

   /**
    * In pickup mode with a clone held, sendCrystalUnset uses the clone instead of this crystal.
    */
   public boolean selectForRemoval(CrystaItem crystal) {
      if(crystal == null) {
         return false;
      } else {
         this.selected = crystal;
         this.sendCrystalUnset();
         return true;
      }
   }

   /**
    * Advances every crystal's animation, then either polls the pending command or runs the long
    * press: a held crystal with nothing selected adds frame time to holdTime and the bar, and at
    * 1500 it is picked up and RETURN_SELECT_LONG_PUSH is returned once, since selected is then
    * set.
    */
   public RelicCrystalBoard.ReturnCode tick() {
      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         ((CrystaItem)iterator.next()).updateAnimation();
      }

      if(this.selected != null) {
         this.selected.updateAnimation();
      }

      if(this.comState != RelicCrystalBoard.ComState.COM_NONE) {
         this.updateCommandState();
         return this.returnCode;
      } else {
         if(this.selected == null && this.touchedId > 0) {
            this.holdTime = (int)(this.holdTime + FrameTimer.getFrameDelta());
            this.scroller.setValue(this.holdTime);
            this.scroller.updateBar();
            if(1500 <= this.holdTime) {
               this.pickCrystal(this.touchedId);
               this.holdTime = 0;
               this.touchedId = 0;
               this.resetTargets();
               return RelicCrystalBoard.ReturnCode.RETURN_SELECT_LONG_PUSH;
            }
         }

         return this.returnCode;
      }
   }

   public void resetTargets() {
      this.selectedIndex = -1;
      this.targetCell = -1;
   }

   public void resetCommand() {
      this.comState = RelicCrystalBoard.ComState.COM_NONE;
      this.returnCode = RelicCrystalBoard.ReturnCode.RETURN_NONE;
   }

   /**
    * No clamping here; canZoomIn and canZoomOut guard the range. pan(0, 0) re-clamps the scroll
    * for the new cell size.
    */
   public void zoom(float delta) {
      this.zoom += delta;
      this.relayout();
      this.pan(0.0F, 0.0F);
   }

   /**
    * Frees every occupied cell, leaving locked ones locked, returns all placed crystals to
    * CrystaInventory and clears the list and selection; no command is sent.
    */
   public void clearAll() {
      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            if(this.ownerGrid[x][y] > 0) {
               this.ownerGrid[x][y] = 0;
            }
         }
      }

      Iterator iterator = this.crystals.iterator();

      while(iterator.hasNext()) {
         CrystaItem crystal = (CrystaItem)iterator.next();
         CrystaInventory.getInstance().addItem(crystal);
      }

      this.selected = null;
      this.crystals.clear();
   }

   /**
    * Moves the selected crystal to the first spot findPlacement finds and confirms it;
    * confirmPlacement checks canPlace again.
    */
   public boolean trySnap() {
      if(this.selected == null) {
         return false;
      } else {
         CrystaItem placement = this.findPlacement(this.selected);
         if(placement != null && this.canPlace(placement)) {
            this.selected.setPosition(placement.getPosX(), placement.getPosY());
            this.selected.setFacing(placement.getFacing());
            return this.confirmPlacement();
         } else {
            return false;
         }
      }
   }

   public void resetHold() {
      this.holdTime = 0;
      this.touchedId = 0;
   }

   /**
    * Clamps the crystal's box into bounds in its own cell units, snaps the corner down to a cell
    * multiple, then scrolls at most one cell per axis: right or down when it runs past the view's
    * far edge, left or up when it starts before the pan. An axis where it both starts at or before
    * the view edge and reaches past the other does not scroll, since the crystal already spans the
    * view.
    */
   public void moveCrystal(CrystaItem crystal, int x, int y) {
      int minX = this.bounds[0] * crystal.getCellWidth();
      int minY = this.bounds[1] * crystal.getCellHeight();
      int maxX = this.bounds[2] * crystal.getCellWidth();
      int maxY = this.bounds[3] * crystal.getCellHeight();
      if(x < minX) {
         x = minX;
      }

      int width = crystal.getRowCount() * crystal.getCellWidth();
      if(x + width > maxX) {
         x = maxX - width;
      }

      if(y < minY) {
         y = minY;
      }

      int height = crystal.getColumnCount() * crystal.getCellHeight();
      if(y + height > maxY) {
         y = maxY - height;
      }

      // Snapping floors to a cell multiple: x 130 with 40 pixel cells becomes 120; the scroll
      // checks below still use the unsnapped x.
      crystal.setPosition(x / this.cellW * this.cellW, y / this.cellH * this.cellH);
      int right = width + x - this.panX + 1;
      int scrollX = 0;
      if(x - this.panX > 0 || right < this.viewRect[2]) {
         if(right > this.viewRect[2]) {
            scrollX = crystal.getCellWidth();
         } else if(x - this.panX < 0) {
            scrollX = -crystal.getCellWidth();
         }
      }

      int bottom = height + y - this.panY + 1;
      int scrollY = 0;
      if(y - this.panY > 0 || bottom < this.viewRect[3]) {
         if(bottom > this.viewRect[3]) {
            scrollY = crystal.getCellHeight();
         } else if(y - this.panY < 0) {
            scrollY = -crystal.getCellHeight();
         }
      }

      if(scrollX != 0 || scrollY != 0) {
         this.pan((float)scrollX, (float)scrollY);
      }

   }

   /**
    * Sets count 1 and sequence -1, puts the crystal at the visible top-left and lets moveCrystal
    * clamp and snap it. Unlike beginNew it changes the given crystal and leaves selected and mode
    * alone.
    */
   public void beginMove(CrystaItem crystal) {
      crystal.setCount(1);
      crystal.setSequence(-1);
      crystal.setPosition(this.panX, this.panY);
      crystal.setCellSize(this.cellW, this.cellH);
      this.moveCrystal(crystal, crystal.getPosX(), crystal.getPosY());
   }

   /**
    * Places a crystal given in cell coordinates, converting to pixels with the current cell size;
    * the cells must fit, as placeCrystal does no range check.
    */
   public void addCrystal(int id, short itemId, short mapId, byte col, byte row, byte facing, int colorIndex) {
      CrystaItem crystal = new CrystaItem();
      crystal.initialize(id, col * this.cellW, row * this.cellH, this.cellW, this.cellH, itemId, mapId, colorIndex, 1);
      crystal.setFacing(facing);
      this.placeCrystal(crystal);
   }

   /**
    * Highlights a locked cell encoded col * 10000 + row and clears the index focus.
    */
   public void setTargetCell(int cell) {
      this.selectedIndex = -1;
      this.targetCell = cell;
   }

   /**
    * Clears every cell to no panel before loading the section for the player's job type, so a
    * missing or failed section leaves no panels.
    */
   public void loadLayout() {
      if(this.colorGrid == null) {
         this.colorGrid = new int[this.cols][this.rows];
      }

      for(int x = 0; x < this.cols; ++x) {
         for(int y = 0; y < this.rows; ++y) {
            this.colorGrid[x][y] = -1;
         }
      }

      this.loadStageLayout(PlayerActor.getInstance2().getJobType());
   }

   public void setSelectedIndex(int index) {
      this.selectedIndex = index;
      this.targetCell = -1;
   }

   /**
    * Works on a clone, so the caller's item keeps its state; the sequence comes from RelicManager,
    * and MODE_NEW makes the confirm a set command.
    */
   public void beginNew(CrystaItem crystal) {
      this.selected = crystal.clone();
      this.selected.setCount(1);
      this.selected.setSequence(RelicManager.getInstance().nextSequence());
      this.selected.setPosition(this.panX, this.panY);
      this.selected.setCellSize(this.cellW, this.cellH);
      this.moveCrystal(this.selected, this.selected.getPosX(), this.selected.getPosY());
      this.mode = RelicCrystalBoard.EditMode.MODE_NEW;
   }

   /**
    * Unlocks the cell findNextFreeCell returns and advances the cursor by one; a cell already free
    * or occupied keeps its value. With cursor 2 this opens (8,6).
    */
   public boolean placeNextFree() {
      int cell = this.findNextFreeCell();
      if(cell == -1) {
         return false;
      } else {
         int col = cell / this.gridIndexBase;
         int row = cell % this.gridIndexBase;
         if(this.ownerGrid[col][row] == -1) {
            this.ownerGrid[col][row] = 0;
         }

         RelicManager.getInstance().advanceCursor(1);
         return true;
      }
   }

   public RelicCrystalBoard.ComState getComState() {
      return this.comState;
   }

   /**
    * Null for an index out of range.
    */
   public CrystaItem getCrystal(int index) {
      return index >= 0 && index < this.crystals.size()?(CrystaItem)this.crystals.get(index):null;
   }

   public int getCrystalCount() {
      return this.crystals.size();
   }

   // the result of the last command or long press, which the menu polls each frame
   public RelicCrystalBoard.ReturnCode getResult() {
      return this.returnCode;
   }

   public RelicCrystalBoard.EditMode getMode() {
      return this.mode;
   }

   /**
    * COM_NONE means idle; COM_SET, COM_UNSET and COM_MOVE name the command in flight; COM_RETRY is
    * set while the error dialog is up.
    */
   public static enum ComState {
      COM_NONE,
      COM_SET,
      COM_UNSET,
      COM_MOVE,
      COM_RETRY,
      COM_ERROR;
   }

   public static enum EditMode {
      MODE_NEW,
      MODE_PICKUP;
   }

   /**
    * RETURN_COM_WAIT while a reply is pending, RETURN_COM_SUCCSESS after it is applied,
    * RETURN_CLOSE when the user declines a retry.
    */
   public static enum ReturnCode {
      RETURN_NONE,
      RETURN_CLOSE,
      RETURN_COM_WAIT,
      RETURN_COM_SUCCSESS,
      RETURN_SELECT_LONG_PUSH;
   }
}
