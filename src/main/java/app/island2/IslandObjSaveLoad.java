/*
 * Shows a list of saved island object data and lets the player save the current island state as a
 * new named entry, overwrite a selected entry, load one back or delete one. The entry index is a
 * LinkedHashMap keyed by integer id; it is read from a comma-separated text file at construction
 * and rewritten after every add, overwrite and delete, while each entry's data sits in its own
 * file named from its island id and entry id. A SaveLoadState value drives the flow. openLoad or
 * openSave must run first to build the UI; then the caller feeds touches to handleBack, calls
 * update each frame (which reports when close was pressed) and draw, and finally unload.
 */
package app.island2;

import android.util.Log;

import app.config.GameConfig;
import app.config.ReportConfig;


import app.island.IslandManager2;
import app.island.IslandManager;
import app.island.IslandSaveManager;

import app.input.TextInput;

import app.skill.CreatureHolder;

import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IslandObjSaveLoad {

   /**
    * One dialog serves every confirm and result message; it is reset before each new setup so an
    * old result cannot leak into the next step.
    */
   private DialogWidget dialog = new DialogWidget();
   /**
    * Stays STATE_NONE until openLoad or openSave runs; in that state draw shows only the window
    * and dialog, and update only ticks the dialog.
    */
   private IslandObjSaveLoad.SaveLoadState state;
   /**
    * Set only by the close buttons and returned by update; nothing in this class clears it after
    * construction.
    */
   private boolean exitRequested;
   /**
    * Maps entry id to SavedObjEntry. Insertion order is what the list shows, and drawObjectList
    * and findIdByIndex both rely on that order to turn a row index into an id.
    */
   private Map savedObjects;
   private static final String dataFilePath = ReportConfig.reportDir + File.separator + "land/IslandObjTmpData.dat";
   /**
    * Created in initScreen, so drawing, updating or touch handling before openLoad or openSave
    * would dereference null.
    */
   private ScrollPanel scrollList;


   /**
    * Cap on entries, checked in handleSaveInput before a new save is started; overwrites are not
    * limited by it.
    */
   public static int maxSaveCount = 999;
   private static final String[] uiPartFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};


   /**
    * Only the dialog and the saved index are prepared here; the window layout and scroll panel are
    * built later by initScreen.
    */
   public IslandObjSaveLoad() {
      this.dialog.loadResources();
      this.dialog.reset();
      this.loadSavedList();
      this.exitRequested = false;
      this.state = IslandObjSaveLoad.SaveLoadState.STATE_NONE;
   }

   private void drawLoadMenu() {
      // Load and delete are drawn gray while no row is selected, matching handleLoadInput, which
      // ignores both buttons when the selection is -1.
      if(this.scrollList.getSelectedIndex() == -1) {
         GlTextRenderer.setTextColor(-7829368);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      int[] pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "change_button_center");
      // Font size is the height of the button part (index 3 minus index 1) and stays in effect for
      // every label and list row drawn afterwards.
      GlTextRenderer.setFontSize(pos[3] - pos[1]);
      GlTextRenderer.drawTextCentered(ISFramework.getString("island_obj_load_button"), pos[0], pos[1]);
      if(this.scrollList.getSelectedIndex() == -1) {
         GlTextRenderer.setTextColor(-7829368);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "delete_button_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("delete"), pos[0], pos[1]);
      GlTextRenderer.setTextColor(-1);
      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "close_button_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("close"), pos[0], pos[1]);
      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "title_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("island_obj_load_title"), pos[0], pos[1]);
      this.drawObjectList();
   }

   private void drawSaveMenu() {
      GlTextRenderer.setTextColor(-1);
      int[] pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "change_button_center");
      GlTextRenderer.setFontSize(pos[3] - pos[1]);
      GlTextRenderer.drawTextCentered(ISFramework.getString("island_obj_save_new"), pos[0], pos[1]);
      // Only the overwrite label is grayed without a selection; saving a new entry needs no
      // selected row, so its label is always white.
      if(this.scrollList.getSelectedIndex() == -1) {
         GlTextRenderer.setTextColor(-8947849);
      }

      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "delete_button_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("island_obj_save_over_write"), pos[0], pos[1]);
      GlTextRenderer.setTextColor(-1);
      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "close_button_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("close"), pos[0], pos[1]);
      pos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "title_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("island_obj_save_title"), pos[0], pos[1]);
      this.drawObjectList();
   }

   /**
    * Draws at most 7 rows starting at the scroll index. Each row's text sits at the part position
    * relative to the panel origin, plus itemSize times the row, minus the scroll offset: with
    * itemSize 40, row 3 and offset 100, the row lands 20 pixels below the first row's spot.
    */
   private void drawObjectList() {
      int[] partBounds = this.scrollList.getPartBounds();
      int[] viewBounds = this.scrollList.getViewBounds();
      int scrollOffset = this.scrollList.getScrollOffset();
      int itemSize = this.scrollList.getItemSize();
      int count = this.savedObjects.size();
      int first = this.scrollList.getScrollIndex();
      // Clamps to the entry count, so with first 5 and 9 entries only rows 5 to 8 are drawn.
      int last = Math.min(first + 7, count);
      GlTextRenderer.setupViewportRect(viewBounds);
      Set keys = this.savedObjects.keySet();
      // Keys are copied into a list so a row number can index them in the map's iteration order,
      // the same order findIdByIndex walks.
      ArrayList ids = new ArrayList(keys);
      if(count == 0) {
         // The empty-list message is drawn only when GameConfig.emptyListTextFlag is 1; otherwise
         // an empty list shows nothing.
         if(GameConfig.emptyListTextFlag == 1) {
            GlTextRenderer.setTextColor(-6515564);
            int[] leftPos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "list_left_str");
            GlTextRenderer.drawText(ISFramework.getString("obj_data_empty"), leftPos[0] - partBounds[0], leftPos[1] - partBounds[1] - scrollOffset);
         }

         GlTextRenderer.setTextColor(-1);
      } else {
         GlTextRenderer.setTextColor(-1);
         int selected = this.scrollList.getSelectedIndex();

         for(int row = first; row < last; ++row) {
            if(row == selected) {
               GlTextRenderer.setTextColor(-1);
            } else {
               GlTextRenderer.setTextColor(-8947849);
            }

            int[] leftPos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "list_left_str");
            int[] rightPos = NativeUImanager.getPartsPositionCached("/ui/loadlist_window.dat", "list_right_str");
            Integer id = (Integer)ids.get(row);
            IslandObjSaveLoad.SavedObjEntry entry = (IslandObjSaveLoad.SavedObjEntry)this.savedObjects.get(id);
            // Looked up every frame; if no holder exists for the entry's island id, both columns
            // read "NONE".
            CreatureHolder holder = NativeConnection.getCreatureHolder(entry.islandId);
            String leftText;
            String rightText;
            if(holder != null) {
               leftText = holder.name;
               rightText = entry.name;
            } else {
               leftText = "NONE";
               rightText = "NONE";
            }

            int leftX = leftPos[0] - partBounds[0];
            int leftY = leftPos[1] - partBounds[1];
            int rowOffset = itemSize * row;
            GlTextRenderer.drawText(leftText, leftX, leftY + rowOffset - scrollOffset);
            GlTextRenderer.drawText(rightText, rightPos[0] - partBounds[0], rightPos[1] - partBounds[1] + rowOffset - scrollOffset);
         }
      }

      GlTextRenderer.refreshLayout();
   }

   // Data file name is derived from islandId * 1000 + entry id
   private String buildDataFilePath(int islandId, int id) {
      // Example: island id 3 and entry id 12 give tempDir followed by "3012.dat".
      return ReportConfig.tempDir + (islandId * 1000 + id) + ".dat";
   }

   /**
    * Walks keys in map order, counting positions, and returns the id at the given row; a row of -1
    * or one past the end yields -1.
    */
   private int findIdByIndex(int index) {
      int position = 0;
      Iterator iterator = this.savedObjects.keySet().iterator();

      while(iterator.hasNext()) {
         Integer id = (Integer)iterator.next();
         if(position++ == index) {
            return id.intValue();
         }
      }

      return -1;
   }

   /**
    * Loads only when the entry was saved from the current slot; otherwise it shows the load error.
    * On a successful read it flushes, closes the house HUD if that mode is active, clears the
    * selection and picks mode 21 or 0 from the house flag. Every path that gets past the flush
    * ends in STATE_LOAD_END_DIALOG.
    */
   private void confirmLoad() {
      ISFramework.showLoading();
      this.dialog.reset();
      int id = this.findIdByIndex(this.scrollList.getSelectedIndex());
      IslandObjSaveLoad.SavedObjEntry entry = (IslandObjSaveLoad.SavedObjEntry)this.savedObjects.get(Integer.valueOf(id));
      if(entry.islandId == IslandManager.getInstance().getSlotId()) {
         if(IslandSaveManager.getInstance().loadFromFile(this.buildDataFilePath(entry.islandId, id), false)) {
            // When flushPending reports false the method returns at once, so the state stays
            // STATE_LOAD_DIALOG and no result message is set up.
            if(!IslandSaveManager.getInstance().flushPending()) {
               return;
            }

            if(game.island.IslandManager.getInstance().isHouseState()) {
               game.island.IslandManager.getInstance().getHud().close();
            }

            IslandManager2.getInstance().setSelectedId(-1);
            // The house flag is consumed here: it is cleared and mode 21 is chosen; otherwise mode
            // 0 is used.
            if(IslandSaveManager.getInstance().isHouseFlag()) {
               IslandSaveManager.getInstance().setHouseFlag(false);
               IslandManager2.getInstance().setMode(21);
            } else {
               IslandManager2.getInstance().setMode(0);
            }

            this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_load_end"), ISFramework.getString("ok"));
         } else {
            this.dialog.setupActiveMessage(new String[]{IslandSaveManager.getInstance().getErrorMessage()}, ISFramework.getString("ok"));
         }

         // Runs after both a successful and a failed file read, but not when the slot ids differ.
         IslandManager2.getInstance().saveIsland(true);
         IslandManager2.getInstance().flushQueue();
      } else {
         this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_load_error"), ISFramework.getString("ok"));
      }

      // STATE_LOAD_END_DIALOG goes back to the load list once the message is dismissed in update.
      this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD_END_DIALOG;
      ISFramework.hideLoading();
   }

   // Each line: id,islandId,name (the name may itself contain commas)
   private void loadSavedList() {
      // A fresh map is made on every call, so a missing file simply gives an empty list.
      this.savedObjects = new LinkedHashMap();
      File file = new File(dataFilePath);
      if(file.exists()) {
         try {
            FileReader fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(fileReader);

            while(true) {
               String line = reader.readLine();
               if(line == null) {
                  reader.close();
                  fileReader.close();
                  break;
               }

               if(!line.equals("")) {
                  // Names may hold commas, so fields from index 3 on are joined back: "4,2,My,
                  // base" gives id 4, island 2 and name "My, base". String.split drops trailing
                  // empty strings, so commas at the very end of a name are lost.
                  String[] fields = line.split(",");
                  if(fields.length >= 3) {
                     IslandObjSaveLoad.SavedObjEntry entry = new IslandObjSaveLoad.SavedObjEntry();
                     int islandId = Integer.parseInt(fields[1]);
                     // Entries whose island id has no creature holder are skipped, and the next
                     // writeSavedList leaves them out of the file for good.
                     if(NativeConnection.getCreatureHolder(islandId) != null) {
                        entry.islandId = islandId;
                        entry.name = fields[2];

                        for(int i = 3; i < fields.length; ++i) {
                           entry.name = entry.name + "," + fields[i];
                        }

                        this.savedObjects.put(Integer.valueOf(Integer.parseInt(fields[0])), entry);
                     }
                  }
               }
            }
         } catch (Exception e) {
            if(ReportConfig.getReleaseMode() == 1) {
               Log.e("TEST", e + "");
            }
         }

      }
   }

   /**
    * Loads the list window layout, attaches its bitmap file, shows frame 1 and builds a new scroll
    * panel from the layout's named parts. Called on every openLoad and openSave.
    */
   private void initScreen() {
      String dir = ReportConfig.reportDir;
      String[] files = uiPartFiles;
      NativeUImanager.loadSsaFile(dir, "/ui/loadlist_window.dat", files[0], 0.0F);
      NativeUImanager.AddBmpFile(dir, "/ui/loadlist_window.dat", files[1]);
      NativeUImanager.gotoFrame("/ui/loadlist_window.dat", 1);
      this.scrollList = new ScrollPanel();
      this.scrollList.setParts("/ui/loadlist_window.dat", "scroll_hit", "scroll_viewport", "list_singlesize", "scroll_bar", "scroll_holder", "scroll_holder_hit");
      this.scrollList.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
   }

   /**
    * The scroll panel gets the touch first so row selection is current before the buttons are
    * checked. The first DOWN on a known button acts and returns, so later events in the same batch
    * are ignored.
    */
   private void handleLoadInput() {
      this.scrollList.handleTouchFull(this.savedObjects.size());
      int touchCount = NativeUImanager.updateTouchParts("/ui/loadlist_window.dat");

      // touchNames holds pairs of part name and event, so the index advances by 2 and the event is
      // read at i + 1.
      for(int i = 0; i < touchCount; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if(NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if(partName.equals("change_button_hit")) {
               if(this.scrollList.getSelectedIndex() != -1) {
                  ISFramework.moveToPart(i);
                  this.dialog.setupInputDialog(ISFramework.getStringArray("island_dialog_is_load"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD_DIALOG;
               }

               return;
            }

            if(partName.equals("delete_button_hit")) {
               if(this.scrollList.getSelectedIndex() != -1) {
                  ISFramework.moveToPart(i);
                  this.dialog.setupInputDialog(ISFramework.getStringArray("island_dialog_delete"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.state = IslandObjSaveLoad.SaveLoadState.STATE_DELETE_DIALOG;
               }

               return;
            }

            if(partName.equals("close_button_hit")) {
               ISFramework.moveToPart(i);
               this.exitRequested = true;
               return;
            }
         }
      }

   }

   private void handleSaveInput() {
      this.scrollList.handleTouchFull(this.savedObjects.size());
      int touchCount = NativeUImanager.updateTouchParts("/ui/loadlist_window.dat");

      for(int i = 0; i < touchCount; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if(NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if(partName.equals("change_button_hit")) {
               ISFramework.moveToPart(i);
               // At the cap only a message is shown and the state stays STATE_SAVE; while it is
               // shown handleBack routes touches to the dialog.
               if(this.savedObjects.size() >= maxSaveCount) {
                  this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_save_max"), ISFramework.getString("ok"));
                  return;
               }

               // The confirm dialog is set up only when saveConfirmFlag is 1; the state moves to
               // STATE_SAVE_DIALOG either way.
               if(GameConfig.saveConfirmFlag == 1) {
                  this.dialog.setupInputDialog(ISFramework.getStringArray("island_dialog_save_obj"), ISFramework.getString("yes"), ISFramework.getString("no"));
               }

               this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE_DIALOG;
               return;
            }

            if(partName.equals("delete_button_hit")) {
               if(this.scrollList.getSelectedIndex() != -1) {
                  ISFramework.moveToPart(i);
                  this.dialog.setupInputDialog(ISFramework.getStringArray("island_dialog_over_write_obj"), ISFramework.getString("yes"), ISFramework.getString("no"));
                  this.state = IslandObjSaveLoad.SaveLoadState.STATE_OVER_WRITE_DIALOG;
               }

               return;
            }

            if(partName.equals("close_button_hit")) {
               ISFramework.moveToPart(i);
               this.exitRequested = true;
               return;
            }
         }
      }

   }

   /**
    * A result of 0 is treated as confirmation. The entry's data file is deleted, the entry
    * removed, the selection cleared and the index rewritten; the result dialog reuses
    * STATE_LOAD_END_DIALOG so dismissing it returns to the load list.
    */
   private void updateDeleteDialog() {
      if(this.dialog.isFinished()) {
         if(this.dialog.getResult() == 0) {
            int id = this.findIdByIndex(this.scrollList.getSelectedIndex());
            IslandObjSaveLoad.SavedObjEntry entry = (IslandObjSaveLoad.SavedObjEntry)this.savedObjects.get(Integer.valueOf(id));
            IslandSaveManager.getInstance().deleteFile(this.buildDataFilePath(entry.islandId, id));
            this.savedObjects.remove(Integer.valueOf(id));
            this.scrollList.setInitialSelection(-1);
            this.writeSavedList();
            this.dialog.reset();
            this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_delete_end"), ISFramework.getString("ok"));
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD_END_DIALOG;
         } else {
            this.dialog.reset();
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD;
         }
      }

   }

   private void updateLoadDialog() {
      if(this.dialog.isFinished()) {
         if(this.dialog.getResult() == 0) {
            this.confirmLoad();
         } else {
            this.dialog.reset();
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD;
         }
      }

   }

   private void updateOverwriteDialog() {
      if(this.dialog.isFinished()) {
         if(this.dialog.getResult() == 0) {
            int id = this.findIdByIndex(this.scrollList.getSelectedIndex());
            IslandObjSaveLoad.SavedObjEntry entry = (IslandObjSaveLoad.SavedObjEntry)this.savedObjects.get(Integer.valueOf(id));
            // Covers findIdByIndex returning -1 when no valid row is selected.
            if(entry == null) {
               this.dialog.reset();
               this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_over_wirte_error"), ISFramework.getString("ok"));
               this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE_END_DIALOG;
               return;
            }

            // The entry keeps its id and name but moves to the current slot, so its file name
            // changes: overwriting entry 5 from island 2 while on slot 7 deletes 2005.dat and
            // writes 7005.dat.
            String oldPath = this.buildDataFilePath(entry.islandId, id);
            IslandSaveManager.getInstance().deleteFile(oldPath);
            int slotId = IslandManager.getInstance().getSlotId();
            String newPath = this.buildDataFilePath(slotId, id);
            IslandSaveManager.getInstance().saveToFile(newPath);
            entry.islandId = slotId;
            this.writeSavedList();
            this.dialog.reset();
            this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_over_write_end"), ISFramework.getString("ok"));
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE_END_DIALOG;
         } else {
            this.dialog.reset();
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE;
         }
      }

   }

   private void updateSaveDialog() {
      if(this.dialog.isFinished()) {
         if(this.dialog.getResult() == 0) {
            // Opens text input with empty starting text; STATE_SAVE_IME then polls it until it
            // finishes.
            TextInput.open("", 0, 1, 12);
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE_IME;
         } else {
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE;
         }

         this.dialog.reset();
      }

   }

   private void updateSaveIme() {
      if(TextInput.isFinished()) {
         String name = TextInput.getText();
         // An empty name cancels back to the save list without writing anything.
         if(name.length() > 0) {
            this.addSavedObject(name);
            this.dialog.reset();
            this.dialog.setupActiveMessage(ISFramework.getStringArray("island_dialog_save_end"), ISFramework.getString("ok"));
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE_END_DIALOG;
         } else {
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE;
         }
      }

   }

   /**
    * Rewrites the whole index in map order as "id,islandId,name", the format loadSavedList reads.
    * On failure the error is logged only in release mode 1, and the in-memory map keeps its
    * changes.
    */
   private void writeSavedList() {
      File file = new File(dataFilePath);

      try {
         FileOutputStream stream = new FileOutputStream(file);
         OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
         PrintWriter writer = new PrintWriter(streamWriter);
         Iterator iterator = this.savedObjects.keySet().iterator();

         while(iterator.hasNext()) {
            int id = ((Integer)iterator.next()).intValue();
            IslandObjSaveLoad.SavedObjEntry entry = (IslandObjSaveLoad.SavedObjEntry)this.savedObjects.get(Integer.valueOf(id));
            writer.println(id + "," + entry.islandId + "," + entry.name);
         }

         writer.close();
      } catch (Exception e) {
         if(ReportConfig.getReleaseMode() == 1) {
            Log.e("TEST", e + "");
         }
      }

   }

   /**
    * Releases the layout loaded by initScreen; the scroll panel and map are left as they are.
    */
   public void unload() {
      NativeUImanager.deleteSsaFile("/ui/loadlist_window.dat");
   }

   /**
    * Load-side and save-side states share the window but differ in button labels; the dialog is
    * drawn last so it appears on top.
    */
   public void draw() {
      NativeUImanager.drawSsaOne("/ui/loadlist_window.dat");
      switch(this.state) {
      case STATE_LOAD:case STATE_LOAD_DIALOG:case STATE_LOAD_END_DIALOG:case STATE_DELETE_DIALOG:
         this.drawLoadMenu();
         break;
      case STATE_SAVE:case STATE_SAVE_DIALOG:case STATE_SAVE_END_DIALOG:case STATE_SAVE_IME:case STATE_OVER_WRITE_DIALOG:
         this.drawSaveMenu();
      }

      this.dialog.draw();
   }

   public boolean update() {
      switch(this.state) {
      case STATE_LOAD:case STATE_SAVE:
         // In the two list states the scroll panel's item count is kept in step with the map,
         // which changes after adds and deletes.
         this.scrollList.onItemCountChanged(this.savedObjects.size());
         break;
      case STATE_LOAD_DIALOG:
         this.updateLoadDialog();
         break;
      case STATE_LOAD_END_DIALOG:
         if(this.dialog.isFinished()) {
            this.dialog.reset();
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD;
         }
         break;
      case STATE_SAVE_DIALOG:
         this.updateSaveDialog();
         break;
      case STATE_SAVE_END_DIALOG:
         if(this.dialog.isFinished()) {
            this.dialog.reset();
            this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE;
         }
         break;
      case STATE_OVER_WRITE_DIALOG:
         this.updateOverwriteDialog();
         break;
      case STATE_SAVE_IME:
         this.updateSaveIme();
         break;
      case STATE_DELETE_DIALOG:
         this.updateDeleteDialog();
      }

      // The dialog is ticked every frame whatever the state, and exitRequested is reported after
      // that.
      this.dialog.update();
      return this.exitRequested;
   }

   /**
    * Routes touch input: while a dialog is shown it gets the touch; otherwise only the two list
    * states handle touches, and STATE_LOAD_DIALOG without a visible dialog calls dismissDialog.
    */
   public void handleBack() {
      if(this.dialog.isShown()) {
         this.dialog.processTouch();
      } else {
         switch(this.state) {
         case STATE_LOAD:
            this.handleLoadInput();
            break;
         case STATE_SAVE:
            this.handleSaveInput();
            break;
         case STATE_LOAD_DIALOG:
            IslandManager2.getInstance().dismissDialog();
         }

      }
   }

   /**
    * Saves the current island under the lowest free id for the current slot, records the entry
    * with the given name and rewrites the index. updateSaveIme calls it after a name is entered.
    */
   public void addSavedObject(String name) {
      IslandObjSaveLoad.SavedObjEntry[] entries = (IslandObjSaveLoad.SavedObjEntry[])this.savedObjects.values().toArray(new IslandObjSaveLoad.SavedObjEntry[0]);
      int id = 0;

      // Pick the lowest id not yet in use
      int limit;
      // Only ids 0 to size are tried; that is one more candidate than there are entries, so one of
      // them is always free. With ids {0, 1, 3}, 0 and 1 are taken and 2 is chosen.
      for(limit = entries.length + 1; id < limit && this.savedObjects.containsKey(Integer.valueOf(id)); ++id) {
         ;
      }

      int slotId = IslandManager.getInstance().getSlotId();
      String path = this.buildDataFilePath(slotId, id);
      IslandSaveManager.getInstance().saveToFile(path);
      IslandObjSaveLoad.SavedObjEntry entry = new IslandObjSaveLoad.SavedObjEntry();
      entry.name = name;
      entry.islandId = slotId;
      this.savedObjects.put(Integer.valueOf(id), entry);
      this.writeSavedList();
   }

   /**
    * Each call reloads the layout and builds a new scroll panel, so selection and scroll position
    * start fresh.
    */
   public void openLoad() {
      this.initScreen();
      this.state = IslandObjSaveLoad.SaveLoadState.STATE_LOAD;
   }

   public void openSave() {
      this.initScreen();
      this.state = IslandObjSaveLoad.SaveLoadState.STATE_SAVE;
   }

   /**
    * islandId is the slot the data was saved from, and confirmLoad requires it to match the
    * current slot; name is the text shown in the list's right column.
    */
   private class SavedObjEntry {

      public int islandId;
      public String name;
   }

   private static enum SaveLoadState {

      STATE_NONE,
      STATE_SAVE,
      STATE_SAVE_DIALOG,
      STATE_SAVE_IME,
      STATE_SAVE_END_DIALOG,
      STATE_OVER_WRITE_DIALOG,
      STATE_LOAD,
      STATE_LOAD_DIALOG,
      STATE_LOAD_END_DIALOG,
      STATE_DELETE_DIALOG;
   }
}
