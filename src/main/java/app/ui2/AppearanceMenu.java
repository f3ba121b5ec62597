/*
 * Runs an appearance preview menu that lists charge items by part category and shows each one on a
 * rotating copy of the player's avatar before it is used. open loads both UI layouts, reads the
 * item table from common.zip, snapshots the avatar's current parts and enters state 1, which
 * requests the charge item list. update polls the network and a countdown, builds the owned list,
 * and then moves through browse (0), confirm (2), use request (3) and timeout (4) states.
 * handleTouch and draw share the camera, tilt, angle and selection fields: touches change them and
 * each frame renders with them.
 */
package app.ui2;

import android.opengl.GLU;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandMainScreen;
import app.player.AvatarAnimator;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ItemKey;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import geometry.TouchPoint;
import geometry.Vector3;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class AppearanceMenu extends Screen {
   /**
    * Index 0 is the main layout and holds the touch parts; index 1 is the single list row
    * template, drawn once per visible row.
    */
   private static final String[] FILES = new String[]{"/ui/preview_menu.dat", "/ui/preview_scroll.dat"};
   /**
    * Both layouts are loaded with these same three textures.
    */
   private static final String[] TEXTURES = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
   /**
    * Order matters: buttonPositions uses the same indexes, draw reads entries 2, 4, 5 and 8, and
    * entry 0 also sets buttonHeight.
    */
   private static final String[] BUTTON_PARTS = new String[]{"close_button_str", "return_button_str", "return_button_center", "select_str", "select_center", "now_equip_str", "now_equip_center", "reset_button_str", "reset_button_center"};
   private static final String[] SCROLL_PARTS = new String[]{"button_parts_str", "button_parts_center"};
   /**
    * handleTouch reads index 1 as return, 2 and 3 as category switches, 4 as the 3D preview area
    * and 6 as reset.
    */
   private static final String[] TOUCH_PARTS = new String[]{"close_button_hit", "return_button_hit", "left_move_hit", "right_move_hit", "preview_viewport", "button_parts_hit", "reset_button_hit"};
   /**
    * Path inside common.zip, built in the static block with the platform separator.
    */
   private static final String PART_HEAD_PATH;
   /**
    * One label per category index 0 to 2, read from string resources when the class loads.
    */
   private static final String[] HAIR_LABELS;
   private static final String[] HAIR_CURRENT_LABELS;
   /**
    * Height of the close button part; open passes it to the text renderer as the font size.
    */
   private int buttonHeight;
   /**
    * Full table from loadItemList; buildItemList places these same objects into filteredItems and
    * sets their fields, so the table entries themselves change.
    */
   private Vector items;
   /**
    * Items from the charge list answer, in the order buildItemList adds them.
    */
   private Vector filteredItems;
   /**
    * Subset of filteredItems for the current category; selectedIndex and the scroll list both
    * index into it.
    */
   private Vector categoryItems;
   /**
    * Category 0 to 2; applyPart maps 0 to dress, 1 to face variant and 2 to hair style, the same
    * slot order as currentParts.
    */
   private int category;
   /**
    * 0 browse, 1 waiting for the item list, 2 dialog, 3 waiting for the use answer, 4 timeout
    * message.
    */
   private int state;
   /**
    * -1 means no row is chosen; draw then shows the name of the part the avatar already wears.
    */
   private int selectedIndex;
   /**
    * Milliseconds left in states 1 and 3, reduced by the frame delta in update.
    */
   private int timeout;
   /**
    * Private copy of the player's body; null makes the next layoutPreview build a new snapshot.
    */
   AvatarAnimator renderer;
   /**
    * Squared pointer distance from the previous pinch frame; a negative value starts a new pinch.
    */
   private float pinchDistance;
   /**
    * moveMode from the previous handleTouch call, used to detect the frame after a pinch ends.
    */
   private int prevTouchState;
   /**
    * Timestamp set on the first frame after a pinch; while it is nonzero, single-finger drags are
    * ignored, and it is cleared once more than 100 ms have passed.
    */
   private float touchTime;
   /**
    * Model rotation, raised every frame in draw; a 16 unit frame delta adds 45 * 16 / 100 = 7.2.
    */
   private float angle;
   /**
    * Horizontal drag amount, clamped to -0.25..0.25 in draw, applied to modelPosition.y and
    * decayed by 0.98 each frame.
    */
   private float tilt;
   /**
    * Set by requestClose; it makes state 2 show a cannot-use message instead of the confirm
    * dialog.
    */
   private boolean closeRequested;
   private int[][] buttonPositions;
   private int[][] partPositions;
   private ScrollPanel scrollList = new ScrollPanel();
   /**
    * The part the avatar wore in each category slot when snapshotted; reset reapplies these.
    */
   private Item2[] currentParts = new Item2[3];
   /**
    * x, y, width, height of the 3D preview, with y measured from the bottom of the screen.
    */
   private int[] viewport = new int[4];
   private DialogWidget dialog = new DialogWidget();
   /**
    * y is the eye height, clamped to 0.5..2.5 in draw; z is the eye distance, kept in 1.25..3.5 by
    * pinch.
    */
   Vector3 camera = new Vector3();
   private Vector3 modelPosition = new Vector3();
   /**
    * Up to two pointer positions; -9999999 marks a slot with no position yet.
    */
   private TouchPoint[] touchPoints;
   /**
    * Selected row for each category, so switching away and back restores the choice.
    */
   private int[] savedIndexes;

   /**
    * Does nothing for the current state; otherwise it releases the old state before entering the
    * new one, so leaving state 1 always hides the loading indicator.
    */
   private void setState(int newState) {
      if (newState != this.state) {
         this.releaseState();
         this.enterState(newState);
         this.state = newState;
      }

   }

   private void enterState(int newState) {
      switch(newState) {
      case 0:
      default:
         break;
      case 1:
         // request the charge item list and wait for the answer
         ISFramework.showLoading();
         // Five seconds of frame delta before update switches to the timeout message.
         this.timeout = 5000;
         NativeConnection.sendChargeItemList();
         break;
      case 2:
         String[] message;
         int[] colors;
         // The close-request message needs no selection, so selectedIndex may be -1 here; the
         // confirm path below requires a valid row.
         if (this.closeRequested) {
            this.dialog.reset();
            message = ISFramework.getStringArray("appearance_caution_cannot_use");
            this.dialog.setupMessage(message, ISFramework.getString("appearance_back"));
         } else {
            // The message is formatted with the selected item's name and quantity.
            message = ISFramework.getFormattedStringArray("appearance_confirm_dialog", new Object[]{((Item2)this.categoryItems.get(this.selectedIndex)).getName(), ((Item2)this.categoryItems.get(this.selectedIndex)).getQuantity()});
            // One color for each message line; the fourth line differs from the first three.
            colors = new int[]{-1, -1, -1, -65536};
            this.dialog.reset();
            this.dialog.setupInputDialogWithValues(message, ISFramework.getString("appearance_yes"), ISFramework.getString("appearance_no"), colors);
         }
         break;
      case 3:
         // use the selected charge item and wait for the answer
         this.dialog.reset();
         // Blank lines surround the status text while the use request is pending.
         String[] lines = new String[]{"", ISFramework.getString("appearance_used_check"), ""};
         this.dialog.setupSimpleList(lines);
         this.timeout = 5000;
         // The server gets the item id from the selected row's key; update reads the answer
         // through getChargeItemNetStatus.
         NativeConnection.sendChargeItemUse(((Item2)this.categoryItems.get(this.selectedIndex)).getKey().getItemId());
         break;
      case 4:
         this.dialog.reset();
         // Shown for either state 1 or 3 running out of time; update acts once the user dismisses
         // it.
         String[] timeoutMessage = ISFramework.getStringArray("appearance_timeouted_signal");
         this.dialog.setupMessage(timeoutMessage, ISFramework.getString("appearance_close"));
      }

   }

   /**
    * Only state 1 holds something to undo, the loading indicator shown on entry.
    */
   private void releaseState() {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         ISFramework.hideLoading();
      }

   }

   /**
    * Works on a shallow clone, so the source Vector keeps its contents while the Item2 objects
    * stay shared; for categories [0, 2, 0] and category 0, the result holds the first and third
    * items in that order.
    */
   private Vector filterByCategory(Vector source, int category) {
      Vector result = (Vector)source.clone();
      Iterator iterator = result.iterator();

      while(iterator.hasNext()) {
         Item2 item = (Item2)iterator.next();
         if (item.getKey().getCategory() != category) {
            iterator.remove();
         }
      }

      return result;
   }

   /**
    * Owned items come first, then the display items marked as new; any shop entry whose id is not
    * in the table is skipped.
    */
   private Vector buildItemList() {
      Vector list = new Vector();
      Vector ownedItems = ItemInventory.getInstance().getFilteredItems(1, 4);

      for(Iterator iterator = ownedItems.iterator(); iterator.hasNext();) {
         ShopItem shopItem = (ShopItem)iterator.next();
         Item2 item = this.findItemById(shopItem.getItemId());
         if (item != null) {
            item.setName(shopItem.getName());
            // Tier is what update hands to the inventory when a non-new item is used.
            item.setTier(shopItem.getTier());
            item.setQuantity(shopItem.getQuantity());
            list.add(item);
         }
      }

      Vector displayItems = ItemInventory.getInstance().getDisplayItems();

      for(Iterator iterator = displayItems.iterator(); iterator.hasNext();) {
         ShopItem shopItem = (ShopItem)iterator.next();
         Item2 item = this.findItemById(shopItem.getItemId());
         if (item != null) {
            item.setName(shopItem.getName());
            // The new flag makes update send the use to the server (state 3) rather than to the
            // local inventory.
            item.setNew(true);
            item.setQuantity(shopItem.getQuantity());
            list.add(item);
         }
      }

      return list;
   }

   // 1 when at least two pointers move inside the preview (pinch), otherwise 0
   private int countMoveEvents() {
      // The returned count covers touchNames entries, which come in pairs of part name and event,
      // so the loop steps by 2.
      int count = NativeUImanager.updateTouchParts(FILES[0]);
      int index = 0;

      int moves;
      for(moves = 0; index < count; index += 2) {
         String part = NativeUImanager.touchNames[index];
         if (NativeUImanager.touchNames[index + 1].equals("MOVE") && part.equals(TOUCH_PARTS[4])) {
            ++moves;
         }
      }

      if (moves >= 2) {
         return 1;
      } else {
         return 0;
      }
   }

   /**
    * Builds the avatar snapshot on its first call after onStart; later calls only put the saved
    * parts back on the existing copy, which is how reset works.
    */
   private void layoutPreview() {
      if (this.renderer == null) {
         this.renderer = PlayerActor.getInstance2().body.copy();
         this.renderer.copyItemsFrom(PlayerActor.getInstance2().body);
         if (GameConfig.specialFlagsMode == 1) {
            this.renderer.updateSpecialFlags();
         }

         int[] snapshot = this.renderer.getSnapshot();
         // Snapshot entries 10, 11 and 9 supply the part values for slots 0, 1 and 2.
         int[] snapshotSlots = new int[]{10, 11, 9};

         for(int slot = 0; slot < 3; ++slot) {
            // The slot number is used as the category, so each value is matched within its own
            // category.
            Item2 item = this.findItemBySlot(slot, snapshot[snapshotSlots[slot]]);
            if (item != null) {
               // A copy keeps the current part's name and fields apart from the table entries that
               // buildItemList later changes.
               this.currentParts[slot] = item.copy();
               // Replaces the name with the one from the item category data when it is available.
               ItemCategory info = NativeConnection.getItemCategory(this.currentParts[slot].getKey().getItemId());
               if (info != null) {
                  this.currentParts[slot].setName(info.name);
               }
            } else {
               // Placeholder with category -1, which applyPart ignores; reset still reapplies its
               // part value 0 through the else branch.
               this.currentParts[slot] = new Item2(0, -1, 0);
            }
         }

         int[] bounds = NativeUImanager.getPartsPosition(FILES[0], TOUCH_PARTS[4]);
         this.viewport[0] = bounds[0];
         // The layout bounds are measured from the top; for a 720-high screen and a bottom edge of
         // 500, the viewport y is 220.
         this.viewport[1] = GlTextRenderer.getScreenHeight() - bounds[3];
         this.viewport[2] = bounds[2] - bounds[0];
         this.viewport[3] = bounds[3] - bounds[1];
         // Camera, pointers, model position and tilt start from fixed values for every new
         // snapshot.
         this.angle = 0.0F;
         this.camera.x = 0.0F;
         this.camera.y = 2.0F;
         this.camera.z = 1.25F;

         for(int index = 0; index < 2; ++index) {
            this.touchPoints[index].x = 0.0F;
            this.touchPoints[index].y = 0.0F;
         }

         this.modelPosition.x = 0.0F;
         this.modelPosition.y = 0.0F;
         this.modelPosition.z = 0.0F;
         this.tilt = 0.0F;
      } else {
         // Slot 2 goes to hair style, slot 0 to dress and slot 1 to face variant, as in applyPart.
         this.renderer.setHairStyle(this.currentParts[2].getKey().getPartValue());
         this.renderer.setDressId(this.currentParts[0].getKey().getPartValue());
         this.renderer.setFaceVariant(this.currentParts[1].getKey().getPartValue());
      }

   }

   private void loadResources() {
      // Each layout is loaded with the first texture, given the other two, and set to frame 1
      // before its part positions are read.
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, FILES[0], TEXTURES[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, FILES[0], TEXTURES[1]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, FILES[0], TEXTURES[2]);
      NativeUImanager.gotoFrame(FILES[0], 1);
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, FILES[1], TEXTURES[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, FILES[1], TEXTURES[1]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, FILES[1], TEXTURES[2]);
      NativeUImanager.gotoFrame(FILES[1], 1);

      int index;
      int[] position;
      // Stores the x and y of each button part so draw can place text without asking the layout
      // every frame.
      for(index = 0; index < 9; ++index) {
         position = NativeUImanager.getPartsPosition(FILES[0], BUTTON_PARTS[index]);
         this.buttonPositions[index][0] = position[0];
         this.buttonPositions[index][1] = position[1];
      }

      for(index = 0; index < 2; ++index) {
         position = NativeUImanager.getPartsPosition(FILES[1], SCROLL_PARTS[index]);
         this.partPositions[index][0] = position[0];
         this.partPositions[index][1] = position[1];
      }

      // Recomputed from the close button's top and bottom edges to get the row text height.
      position = NativeUImanager.getPartsPosition(FILES[0], BUTTON_PARTS[0]);
      this.buttonHeight = position[3] - position[1];
   }

   /**
    * Restores the category's saved row, refilters, and scrolls so the chosen row appears as the
    * third visible row; with index 5 and a row size of 60, the scroll target is 180.
    */
   private void updateSelection() {
      this.selectedIndex = this.savedIndexes[this.category];
      this.categoryItems = this.filterByCategory(this.filteredItems, this.category);
      this.scrollList.handleTouchFull(this.categoryItems.size());
      int scrollPosition = (this.selectedIndex - 2) * this.scrollList.getItemSize();
      this.scrollList.scrollTo(scrollPosition);
      this.scrollList.setInitialSelection(this.selectedIndex);
   }

   /**
    * Returns an empty list when the zip entry is missing, empty, fails to decode or is not UTF-8
    * text.
    */
   private Vector loadItemList() {
      Vector list = new Vector();
      byte[] zipped = NativeUnzip.getZipedFile("common.zip", PART_HEAD_PATH);
      if (zipped == null) {
         return list;
      } else if (zipped.length == 0) {
         return list;
      } else {
         byte[] decoded;
         try {
            // The bytes pass through NativeConnection.XORConversion before being read as text.
            decoded = NativeConnection.XORConversion(zipped);
         } catch (Exception e) {
            e.printStackTrace();
            return list;
         }

         String[] lines;
         try {
            lines = (new String(decoded, "UTF-8")).split("\n");
         } catch (Exception e) {
            e.printStackTrace();
            return list;
         }

         for(int index = 0; index < lines.length; ++index) {
            try {
               // Each line is item id, category and part value; lines without exactly three
               // columns are skipped, and a parse error drops only that line.
               String[] columns = lines[index].split(",");
               if (columns.length == 3) {
                  int itemId = Integer.parseInt(columns[0]);
                  int category = Integer.parseInt(columns[1]);
                  int partValue = Integer.parseInt(columns[2]);
                  Item2 item = new Item2(itemId, category, partValue);
                  list.add(item);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return list;
      }
   }

   /**
    * Dresses the preview in the chosen item; any category outside 0 to 2 leaves the avatar
    * unchanged.
    */
   private void applyPart(Item2 item) {
      int category = item.getKey().getCategory();
      int partValue = item.getKey().getPartValue();
      switch(category) {
      case 0:
         this.renderer.setDressId(partValue);
         break;
      case 1:
         this.renderer.setFaceVariant(partValue);
         break;
      case 2:
         this.renderer.setHairStyle(partValue);
      }

   }

   @Override
   public void onStart() {
      // Clears any leftover loading indicator, drops the avatar copy so the next open snapshots it
      // again, and unloads both layouts through onStop; open has to reload them.
      if (ISFramework.isLoadingVisible()) {
         ISFramework.hideLoading();
      }

      this.renderer = null;
      if (this.dialog != null) {
         this.dialog.onStart();
      }

      this.onStop();
   }

   @Override
   public void onStop() {
      // Frees both layouts; draw and handleTouch must not run again before open loads them.
      String[] files = FILES;
      int count = files.length;

      for(int index = 0; index < count; ++index) {
         String file = files[index];
         NativeUImanager.deleteSsaFile(file);
      }

   }

   /**
    * Draws the 2D layout and labels, then the list rows clipped to the scroll viewport, then the
    * avatar in its own viewport, and finally the dialog in 2D on top.
    */
   public void draw() {
      GlTextRenderer.setTextColor(-1);
      NativeUImanager.drawSsaOne(FILES[0]);
      ISFramework.BatteryReceiver.drawGauge();
      NativeUImanager.drawSsaOne(ISFramework.BatteryReceiver.batteryFile);
      ISFramework.TimeReceiver.drawTime();
      String text = ISFramework.getString("appearance_back");
      GlTextRenderer.drawTextCentered(text, this.buttonPositions[2][0], this.buttonPositions[2][1]);
      text = ISFramework.getString("appearance_reset");
      GlTextRenderer.drawTextCentered(text, this.buttonPositions[8][0], this.buttonPositions[8][1]);
      text = HAIR_LABELS[this.category];
      GlTextRenderer.drawTextCentered(text, this.buttonPositions[4][0], this.buttonPositions[4][1]);
      String name;
      // Shows the previewed row's name when one is chosen, otherwise the part currently worn in
      // this category.
      if (this.selectedIndex >= 0) {
         name = ((Item2)this.categoryItems.get(this.selectedIndex)).getName();
      } else {
         name = this.currentParts[this.category].getName();
      }

      text = String.format(HAIR_CURRENT_LABELS[this.category], name);
      GlTextRenderer.drawText(text, this.buttonPositions[5][0], this.buttonPositions[5][1]);
      int itemSize = this.scrollList.getItemSize();
      int scrollOffset = this.scrollList.getScrollOffset();
      int itemCount = this.categoryItems.size();
      int row = this.scrollList.getScrollIndex();
      // Six row templates are drawn starting at the first visible index; rows past itemCount draw
      // only the empty template.
      int lastRow = row + 6;
      GlTextRenderer.setupViewportRect(this.scrollList.getViewBounds());

      for(; row < lastRow; ++row) {
         int rowY = row * itemSize;
         // Each row is shifted by its offset minus the scroll offset, scaled to the screen; row 3
         // with a size of 60 and an offset of 150 lands at 30 before scaling.
         NativeUImanager.setPosition(FILES[1], (int)(0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)(rowY - scrollOffset) * GlTextRenderer.getScreenInfo().getScaleY()));
         NativeUImanager.drawSsaOne(FILES[1]);
         if (row < itemCount) {
            // The previewed row is drawn in a different color from the others.
            if (row == this.selectedIndex) {
               GlTextRenderer.setTextColor(-16711681);
            } else {
               GlTextRenderer.setTextColor(-6515564);
            }

            String format = ISFramework.getString("appearance_item_name");
            text = String.format(format, ((Item2)this.categoryItems.get(row)).getName(), ((Item2)this.categoryItems.get(row)).getQuantity());
            GlTextRenderer.drawText(text, this.partPositions[0][0], this.partPositions[0][1] + rowY - scrollOffset);
         } else if (row == 0 && GameConfig.emptyListNotice == 1) {
            GlTextRenderer.setTextColor(-6515564);
            text = String.format(ISFramework.getString("do_not_have"), HAIR_LABELS[this.category]);
            GlTextRenderer.drawText(text, this.partPositions[0][0], this.partPositions[0][1]);
         }
      }

      GlTextRenderer.refreshLayout();
      // The preview uses a near plane of 0.1, and it is set back to 1.0 once the model is drawn.
      GlTextRenderer.nearPlane = 0.1F;
      // Screens with a display cutout use the combined viewport and perspective setup; others set
      // the viewport and perspective separately.
      if (ISFramework.hasDisplayCutout()) {
         GlTextRenderer.setupViewportPerspective(this.viewport);
      } else {
         GlTextRenderer.setupViewportRect(this.viewport);
         GlTextRenderer.setupPerspective();
      }

      GlTextRenderer.getGl().glMatrixMode(5888);
      GlTextRenderer.getGl().glLoadIdentity();
      // Drags can push camera.y past its range, so it is clamped here before use.
      this.camera.y = Math.max(this.camera.y, 0.5F);
      this.camera.y = Math.min(this.camera.y, 2.5F);
      // Eye and target share the same height, so the camera looks straight along the z axis from
      // camera.z toward the model.
      GLU.gluLookAt(GlTextRenderer.getGl(), 0.0F, this.camera.y, this.camera.z, 0.0F, this.camera.y, 0.0F, 0.0F, 1.0F, 0.0F);
      // With tilt 0.25 and a frame delta of 16, modelPosition.y falls by 4 this frame.
      float lowerClamped = Math.max(this.tilt, -0.25F);
      float clampedTilt = Math.min(lowerClamped, 0.25F);
      this.tilt = clampedTilt;
      this.modelPosition.y = (float)((double)this.modelPosition.y - (double)clampedTilt * FrameTimer.getFrameDelta());
      this.angle += (float)(45.0D * FrameTimer.getFrameDelta() / 100.0D);
      this.renderer.updateFrame();
      // Clears the GL buffer selected by 256 so the model is drawn over the 2D layout without
      // leftover values.
      GlTextRenderer.getGl().glClear(256);
      this.renderer.renderWithItem(Vector3.ORIGIN, this.modelPosition, Vector3.UP_VECTOR, -1, this.angle, 1);
      GlTextRenderer.nearPlane = 1.0F;
      // Decay means a released drag fades out, for example 0.25 becomes 0.245 on the next frame.
      this.tilt *= 0.98F;
      GlTextRenderer.refreshLayout();
      // Switches back to 2D so the dialog is drawn over the preview.
      GlTextRenderer.setupOrtho2D();
      this.dialog.draw();
   }

   /**
    * Linear search of the full table; returns the first matching entry itself, or null.
    */
   Item2 findItemById(int itemId) {
      Iterator iterator = this.items.iterator();

      Item2 item;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         item = (Item2)iterator.next();
      } while(item.getKey().getItemId() != itemId);

      return item;
   }

   /**
    * Needs both the part value and the category to match, because the same part value can appear
    * in several categories.
    */
   Item2 findItemBySlot(int category, int partValue) {
      Iterator iterator = this.items.iterator();

      Item2 item;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         item = (Item2)iterator.next();
      } while(item.getKey().getPartValue() != partValue || item.getKey().getCategory() != category);

      return item;
   }

   /**
    * Order matters: resources come before the font size that uses buttonHeight, and the table
    * loads before layoutPreview searches it.
    */
   public void open() {
      this.loadResources();
      GlTextRenderer.setFontSize(this.buttonHeight);
      this.scrollList.setParts(FILES[0], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_bar_bg", "scroll_bar_hit");
      this.scrollList.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
      this.category = 0;
      this.selectedIndex = -1;

      for(int index = 0; index < 3; ++index) {
         this.savedIndexes[index] = -1;
      }

      // state is forced to 0 so that setState(1) below really enters state 1 and sends the list
      // request.
      this.state = 0;
      this.items = this.loadItemList();
      this.filteredItems = new Vector();
      this.categoryItems = new Vector();
      this.layoutPreview();
      this.dialog.reset();
      this.dialog.loadResources();
      this.closeRequested = false;

      for(int index = 0; index < 2; ++index) {
         // Sentinel positions stop the first drag from jumping the camera.
         this.touchPoints[index].x = -9999999.0F;
         this.touchPoints[index].y = -9999999.0F;
      }

      this.touchTime = 0.0F;
      this.prevTouchState = 0;
      this.setState(1);
   }

   /**
    * Only sets the flag; it takes effect the next time state 2 is entered.
    */
   public void requestClose() {
      this.closeRequested = true;
   }

   public void update() {
      switch(this.state) {
      case 0:
         // Keeps the scroll list's item count in step with the current category.
         this.scrollList.onItemCountChanged(this.categoryItems.size());
         break;
      case 1:
         // Status 0 is treated as the list having arrived; the list is then built and the saved
         // selection is restored.
         if (NativeConnection.getChargeItemNetStatus() == 0) {
            NativeConnection.finishChargeItemList();
            this.filteredItems = this.buildItemList();
            this.updateSelection();
            this.setState(0);
         } else {
            // At a 16 ms frame delta, 5000 runs out after about 313 frames and moves to state 4.
            this.timeout = (int)(this.timeout - FrameTimer.getFrameDelta());
            if (this.timeout < 0) {
               this.setState(4);
            }
         }
         break;
      case 2:
         this.dialog.update();
         // After a close request any answer returns to browsing; otherwise result 0 goes on to use
         // the selected item and any other result returns to state 0.
         if (this.dialog.isFinished()) {
            if (this.closeRequested) {
               this.setState(0);
            } else if (this.dialog.getResult() == 0) {
               Item2 item = (Item2)this.categoryItems.get(this.selectedIndex);
               // New items are used through the server in state 3; owned items go through the
               // inventory using their tier.
               if (item.isNew()) {
                  this.setState(3);
               } else {
                  ItemInventory.getInstance().useItem(item.getTier());
                  ChatSender.send(0);
               }
            } else {
               this.setState(0);
            }
         }
         break;
      case 3:
         this.dialog.update();
         // Status 0 logs a use message with the item's name to the chat log, -1 ends without a
         // message, and anything else keeps counting down.
         if (NativeConnection.getChargeItemNetStatus() == 0) {
            Item2 item = (Item2)this.categoryItems.get(this.selectedIndex);
            String message = ISFramework.getString("appearance_format_use_charge_item");
            message = String.format(message, item.getName());
            ChatLogView.getInstance().addMessage(11, 0, message);
            ChatSender.send(0);
         } else if (NativeConnection.getChargeItemNetStatus() == -1) {
            ChatSender.send(0);
         } else {
            this.timeout = (int)(this.timeout - FrameTimer.getFrameDelta());
            if (this.timeout < 0) {
               this.setState(4);
            }
         }
         break;
      case 4:
         this.dialog.update();
         // Waits for the timeout message to be dismissed before calling ChatSender.send(0).
         if (this.dialog.isFinished()) {
            ChatSender.send(0);
         }
      }

   }

   public void handleTouch() {
      // An open dialog takes every touch; list, camera and buttons respond only in state 0.
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      } else {
         switch(this.state) {
         case 0:
            this.scrollList.handleTouchFull(this.categoryItems.size());
            if (this.scrollList.isChanged()) {
               // Tapping the already previewed row opens the dialog; tapping another row previews
               // it on the avatar.
               if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                  this.setState(2);
               } else {
                  this.selectedIndex = this.scrollList.getSelectedIndex();
                  this.applyPart((Item2)this.categoryItems.get(this.selectedIndex));
               }
            }

            int moveMode = this.countMoveEvents();
            if (moveMode == 0) {
               // The 100 ms window after a pinch clears touchTime; the frame right after a pinch
               // sets it, so a lifted second finger does not count as a drag.
               if ((float)FrameTimer.getCurrentTimeMs() - this.touchTime > 100.0F) {
                  this.touchTime = 0.0F;
               }

               if (this.prevTouchState == 1) {
                  this.touchTime = (float)FrameTimer.getCurrentTimeMs();
               }

               // Forgets the last pinch distance so the next pinch measures from its own start.
               this.pinchDistance = -1.0F;
            } else if (moveMode == 1) {
               this.tilt = 0.0F;
            }

            // Reads touches again; pointerCount counts the positions stored in touchPoints this
            // frame, at most two.
            int count = NativeUImanager.updateTouchParts(FILES[0]);
            int index = 0;

            for(int pointerCount = 0; index < count; index += 2) {
               String part = NativeUImanager.touchNames[index];
               if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
                  // Return button: marks the touched part, calls ChatSender.send(3) and sets the
                  // main screen's banner mode to 4.
                  if (part.equals(TOUCH_PARTS[1])) {
                     ISFramework.moveToPart(index);
                     ChatSender.send(3);
                     IslandMainScreen.setBannerMode(4);
                  } else if (part.equals(TOUCH_PARTS[6])) {
                     ISFramework.moveToPart(index);
                     this.layoutPreview();

                     for(int slot = 0; slot < 3; ++slot) {
                        this.savedIndexes[slot] = -1;
                        this.selectedIndex = -1;
                     }
                  } else if (!part.equals(TOUCH_PARTS[2]) && !part.equals(TOUCH_PARTS[3])) {
                     // A press in the preview records up to two pointer positions and stops any
                     // ongoing tilt.
                     if (part.equals(TOUCH_PARTS[4])) {
                        if (pointerCount < 2) {
                           this.touchPoints[pointerCount].x = (float)NativeUImanager.touchPositions[index];
                           this.touchPoints[pointerCount].y = (float)NativeUImanager.touchPositions[index + 1];
                           ++pointerCount;
                        }

                        this.tilt = 0.0F;
                     }
                  } else {
                     // Saves the row before switching; the +3 keeps the result positive, so
                     // category 0 with -1 gives 2 and category 2 with +1 gives 0.
                     ISFramework.moveToPart(index);
                     byte direction;
                     if (part.equals(TOUCH_PARTS[2])) {
                        direction = -1;
                     } else {
                        direction = 1;
                     }

                     this.savedIndexes[this.category] = this.selectedIndex;
                     this.category = (this.category + 3 + direction) % 3;
                     this.updateSelection();
                  }
               } else if (NativeUImanager.touchNames[index + 1].equals("MOVE") && part.equals(TOUCH_PARTS[4])) {
                  if (moveMode == 0) {
                     // single pointer drag: move the camera height and spin the model
                     if (this.touchPoints[0].x != -9999999.0F && this.touchTime == 0.0F) {
                        // Moving from y 300 to y 200 in a 400-high viewport lowers camera.y by 100
                        // / 400 * 0.8 = 0.2; the horizontal move adds its fraction of the viewport
                        // width to tilt.
                        this.camera.y -= (this.touchPoints[0].y - (float)NativeUImanager.touchPositions[index + 1]) / (float)this.viewport[3] * 0.8F;
                        this.tilt += (this.touchPoints[0].x - (float)NativeUImanager.touchPositions[index]) / (float)this.viewport[2];
                     }

                     // Stores the latest position so the next frame measures only the new
                     // movement.
                     this.touchPoints[0].x = (float)NativeUImanager.touchPositions[index];
                     this.touchPoints[0].y = (float)NativeUImanager.touchPositions[index + 1];
                  } else if (moveMode == 1 && pointerCount < 2) {
                     // During a pinch, MOVE events fill the two pointer slots for the distance
                     // check below.
                     this.touchPoints[pointerCount].x = (float)NativeUImanager.touchPositions[index];
                     this.touchPoints[pointerCount].y = (float)NativeUImanager.touchPositions[index + 1];
                     ++pointerCount;
                  }
               }
            }

            // pinch: zoom the camera by the change of the squared pointer distance
            if (moveMode == 1) {
               float firstX = this.touchPoints[0].x;
               if (firstX != -9999999.0F) {
                  float secondX = this.touchPoints[1].x;
                  if (secondX != -9999999.0F) {
                     float dx = secondX - firstX;
                     float dy = this.touchPoints[1].y - this.touchPoints[0].y;
                     float distanceSq = dx * dx + dy * dy;
                     // On the first pinch frame the reference equals the current distance, so the
                     // zoom does not jump.
                     if (this.pinchDistance < 0.0F) {
                        this.pinchDistance = distanceSq;
                     }

                     // Fingers moving together give a positive delta and move the camera away;
                     // going from 40000 to 30000 adds 10000 / 65536, about 0.15, then z is kept
                     // within 1.25..3.5.
                     float delta = this.pinchDistance - distanceSq;
                     this.camera.z = Math.max(this.camera.z + delta / 65536.0F, 1.25F);
                     this.camera.z = Math.min(this.camera.z, 3.5F);
                     this.pinchDistance = distanceSq;
                  }
               }
            }

            // Lets the next call detect a pinch that ended on this frame.
            this.prevTouchState = moveMode;
         }

      }
   }

   static {
      // The table path uses the platform separator between its folders.
      String separator = File.separator;
      PART_HEAD_PATH = "common" + separator + "preview" + separator + "preview_head.bin";
      // Both label arrays are indexed by category, matching the order in applyPart.
      HAIR_LABELS = new String[]{ISFramework.getString("appearance_hair"), ISFramework.getString("appearance_hair_color"), ISFramework.getString("appearance_face")};
      HAIR_CURRENT_LABELS = new String[]{ISFramework.getString("appearance_current_hair"), ISFramework.getString("appearance_current_hair_color"), ISFramework.getString("appearance_current_face")};
   }

   /**
    * Sizes the position, pointer and saved-index arrays; open fills in their values.
    */
   public AppearanceMenu() {
      this.buttonPositions = new int[9][2];
      this.partPositions = new int[2][2];
      this.touchPoints = new TouchPoint[2];

      for(int index = 0; index < 2; ++index) {
         this.touchPoints[index] = new TouchPoint();
      }

      this.savedIndexes = new int[3];
   }

   /**
    * One table entry: an ItemKey holding item id, category and part value, plus the name, tier,
    * quantity and new flag filled in from the shop data.
    */
   private class Item2 {
      private int tier;
      private ItemKey part;
      private String name;
      private boolean isNew;
      private int quantity;

      /**
       * Starts with an empty name, quantity 0, tier 0 and not new, until buildItemList or copy
       * sets them.
       */
      public Item2(int itemId, int category, int partValue) {
         this.part = new ItemKey(itemId, category, partValue);
         this.name = "";
         this.isNew = false;
         this.quantity = 0;
      }

      /**
       * Builds a new key from the same three values and copies the name text only when it is
       * non-null.
       */
      public Item2 copy() {
         Item2 item = new Item2(this.part.getItemId(), this.part.getCategory(), this.part.getPartValue());
         if (this.name != null) {
            item.setName(new String(this.name));
         }

         item.setNew(this.isNew);
         item.setTier(this.tier);
         item.setQuantity(this.quantity);
         return item;
      }

      public int getQuantity() {
         return this.quantity;
      }

      public ItemKey getKey() {
         return this.part;
      }

      public boolean isNew() {
         return this.isNew;
      }

      public String getName() {
         return this.name;
      }

      public int getTier() {
         return this.tier;
      }

      public void setQuantity(int quantity) {
         this.quantity = quantity;
      }

      public void setNew(boolean isNew) {
         this.isNew = isNew;
      }

      public void setName(String name) {
         this.name = name;
      }

      public void setTier(int tier) {
         this.tier = tier;
      }
   }
}
