/*
 * Manages a shortcut bar made of rows of five slots, one extra row (index 3) placed from its own
 * layout parts, and an optional auto item slot; each slot holds a type, id and count that decide
 * its icon, label and action. The single instance is created at class load, and initialize reads
 * layout part positions, builds the rows and fills them from a local per-job file, the server, or
 * defaults. After that, update, draw and the touch handlers run each frame, moving rows between
 * two x positions and selecting or using slots. Slot contents are written by sendShortcutData as a
 * versioned byte block that loadShortcutData reads back, converting older versions as it goes.
 * setSlot and swapSlots only mark saveRequested, and processPendingUpdates does the save and send
 * on a later update; rows, positions, rowActive, pageIndex, selectedSlot and currentSlot are
 * static or shared state used by both the manager and the nested row and slot classes.
 */
package app.ui2;

import app.ui2.ChatCommandSender;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.input.TouchInput;
import app.island.IslandManager2;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.pet2.PetManager;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.MotionManager;
import app.player.PlayerActor;
import app.skill.AutoItemLoader;
import app.skill.BattleState;
import app.skill.BuffSlotInfo;
import app.skill.CharacterStats;
import app.skill.GuildInfo;
import app.skill.IconCache;
import app.skill.ItemCategoryTable;
import app.skill.ItemInventory;
import app.skill.OnlineStatusManager;
import app.skill.PlacementRegistry;
import app.skill.PromptRegistry;
import app.skill.ShopItem;
import app.skill.StanceController;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.BattleCharacter;
import game.battle.MobCache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShortcutManager {
   /**
    * Index into ssaFiles of the layout file that positions the page rows; under the new layout
    * setStage picks 0 for stages 0 and 1 and 1 for stages 2 to 4.
    */
   private static int activeSsaIndex;
   /**
    * Index into ssaFiles used for the extra row 3; updateSsaFile sets it to 1 in sub mode 2 and to
    * 0 otherwise, and reloads positions only when it changes.
    */
   private static int exRowSsaIndex;
   /**
    * Version byte of the last block read by loadShortcutData; ShortcutSlot.assign reads it to
    * convert type 8 slots from versions up to 6.
    */
   private static byte dataVersion;
   /**
    * Vertical distance between rows, 11/8 of the icon size; a 64 pixel icon gives rows 88 pixels
    * apart.
    */
   private static int slotWidth;
   /**
    * Row whose slot or area was last claimed by onTouchDown; onTouchUp and onTouchUp2 act on that
    * row, and refresh leaves it unscrolled while any touch is in state 3.
    */
   private static int hitSlotIndex;
   /**
    * The two x positions a row slides between: [0] from the sc5_hit part and [1] from the hit part
    * of the current stage. scrollRow and dragRow clamp row x into this range with [0] as the lower
    * bound.
    */
   private static int[] positions;
   /**
    * Midpoint of positions[0] and positions[1]; dragRow snaps and releaseRow flips a row when its
    * x comes within one slotSpacing of it.
    */
   private static int centerX;
   /**
    * True while the auto item slot is held after touch-down; dragRow leaves rows still meanwhile
    * and onTouchUp2 clears it.
    */
   private static boolean dragging;
   /**
    * Flat slot index (row * 5 + column) pressed in the current gesture, or -1; set by tryDragSlot
    * and tryDropRow3, cleared when a drag snaps, a page changes or a release selects nothing.
    */
   public static int selectedSlot;
   /**
    * Flat index row * 5 + column of the active slot, which gets the highlight; 19 also stands for
    * the auto item slot being current.
    */
   public static int currentSlot;
   /**
    * 1 asks processPendingUpdates to serialize, save and send the slots on the next update;
    * setSlot and swapSlots set it.
    */
   private static int saveRequested;
   /**
    * 1 asks processPendingUpdates to send the auto item slot on the next update, if the auto item
    * feature is on.
    */
   private static int sendRequested;
   /**
    * Visible page. Page p shows rows 3p+1 to 3p+3, except that page 0 shows rows 0 to 2, because
    * (row - 1) / 3 truncates -1 / 3 to 0 in Java.
    */
   public static int pageIndex;
   /**
    * Mode of extra row 3: 0 hides it, 1 shows up to two slots, 2 shows up to
    * MenuConfig.shortCutIconType slots under the new layout and none otherwise. It is saved with
    * the slots.
    */
   private static int subMode;
   /**
    * Bar stage from 0 to 4; setStage reads the sc(stage + 1)_hit part for it, and without the new
    * layout only 0 and 1 are kept.
    */
   private static int stage;
   /**
    * Layout files the bar reads positions from; initialize loads index 1 only under the new
    * layout, and each load is followed by reading part positions and deleting the file again.
    */
   private static final String[] ssaFiles = new String[]{"/ui/shortcut.dat", "/ui/shortcut_ver2.dat"};
   /**
    * Three rows per page plus the extra row 3: with two pages this is 7 rows and 35 slots. It is
    * declared before instance because the constructor sizes rows from it, and static fields
    * initialize in textual order.
    */
   public static final int ROW_COUNT = GameConfig.pageCount * 3 + 1;
   /**
    * Visibility flag read and written only through isVisible and setVisible in this class.
    */
   private static boolean shown = false;
   /**
    * Created during class initialization, after ssaFiles, ROW_COUNT and shown are set; scale and
    * dragEnabled, declared below, are assigned after the constructor has run.
    */
   private static final ShortcutManager instance = new ShortcutManager();
   public static final Boolean FALSE = Boolean.FALSE;
   /**
    * Largest horizontal move dragRow accepts in one touch event: 200/640 of the screen width, so
    * 400 pixels on a 1280 pixel wide screen.
    */
   private static final float scale = GlTextRenderer.getScreenWidth() * 200 / 640.0F;
   /**
    * Together with GameConfig.quickUse, makes a first tap on a slot make it current and a second
    * tap use it.
    */
   private static boolean dragEnabled = false;
   /**
    * Background loader created and started by startAutoItemLoad; applyAutoItem consumes its loaded
    * flag.
    */
   private AutoItemLoader autoItemLoader;
   /**
    * Slot kept outside the rows, created in initialize only when the auto item feature is on, so
    * it is null otherwise.
    */
   private ShortcutRow.ShortcutSlot autoItemSlot;
   /**
    * Target last copied into the auto item slot. It starts as a fresh object that no target
    * equals, so the first refresh with the feature on requests a send even when the target is
    * null.
    */
   private ShopItem lastSkill = new ShopItem();
   private final int headerSize;
   private final int rowSize;
   /**
    * Directory of the local shortcut file, under ReportConfig.reportDir.
    */
   private final String dirPath;
   /**
    * Text file with one line per job id: the id first, then the signed byte values of that job's
    * block, comma separated.
    */
   private final String filePath;
   private final ShortcutRow[] rows;
   /**
    * Version byte written at the front of every saved block; loadShortcutData reads it back as the
    * version.
    */
   private byte layoutType;

   /**
    * Sets only sizes, paths and the layout version; the row array stays filled with nulls until
    * initialize builds the rows.
    */
   private ShortcutManager() {
      this.headerSize = 38;
      this.rowSize = 105;
      this.dirPath = ReportConfig.reportDir + "/shortcut";
      this.filePath = this.dirPath + "/shortcut.bin";
      positions = new int[2];
      this.rows = new ShortcutRow[ROW_COUNT];
      subMode = 0;
      // Fixed phrase mode wins over the alternate layout when both are on, giving version 7.
      if (GameConfig.fixedPhraseMode == 1) {
         this.layoutType = 7;
      } else if (GameConfig.altLayout == 1) {
         this.layoutType = 6;
      } else {
         this.layoutType = 4;
      }
   }

   /**
    * Acts once per finished load of autoItemLoader: the loaded flag is cleared first, so later
    * frames do nothing until another load completes.
    */
   private void applyAutoItem() {
      AutoItemLoader loader = this.autoItemLoader;
      if (loader != null && loader.loaded) {
         loader.loaded = false;
         // A non-zero loader mode fills the slot from the loader, unless the slot already holds
         // type 11; otherwise the slot is reset to a labelled type 11 entry with id 17 and count
         // 1.
         if (loader.getMode() != 0 && this.autoItemSlot.type != 11) {
            this.autoItemSlot.assign(
               this.autoItemLoader.getMode(),
               this.autoItemLoader.getSlotIndex(),
               this.autoItemLoader.getItemId()
            );
         } else {
            this.autoItemSlot.label = ISFramework.getString("auto_item_icon");
            this.autoItemSlot.assign(11, 17, 1);
            // assign(11, ...) set the system icon; it is replaced here by item icon 9001, which is
            // then sized to the slot itself because assign does not see the replacement.
            this.autoItemSlot.icon = IconCache.getInstance().getItemIcon(9001);
            this.autoItemSlot
               .icon
               .setSize(ShortcutRow.ShortcutSlot.getSize()[0], ShortcutRow.ShortcutSlot.getSize()[1]);
         }

         // Points the StanceController target at the first inventory item matching the slot's
         // targetId, or clears it when none is held.
         getInstance().updateSkillSlot();
      }
   }

   /**
    * Draws the auto item slot unless setting 45 is 2 or the player is excluded as a target; when
    * it is current (19) the highlight is drawn under it first.
    */
   private void updateAutoItemPosition() {
      if (this.autoItemSlot != null
         && SettingsManager.getInstance().readSetting(45) != 2
         && !PlayerActor.getInstance2().isTargetExcluded()) {
         if (currentSlot == 19) {
            int x = ShortcutRow.ShortcutSlot.getPosition(this.autoItemSlot)[0];
            int y = ShortcutRow.ShortcutSlot.getPosition(this.autoItemSlot)[1];
            // Centers the larger highlight on the slot: the back layer is 18/16 of the slot, so a
            // 64 pixel slot gives (72 - 64) / 2 = 4 pixels of offset up and left.
            int offset = (ShortcutRow.ShortcutSlot.backLayer.getWidth() - ShortcutRow.ShortcutSlot.iconLayer.getWidth()) / 2;
            ShortcutRow.ShortcutSlot.backLayer.setOffset(x - offset, y - offset);
            ShortcutRow.ShortcutSlot.backLayer.draw();
         }

         this.autoItemSlot.drawAtPosition();
      }
   }

   /**
    * Handles a release over the auto item slot in the same way trySelectSlot handles a row slot,
    * with 19 as its index. With quick use a first tap makes it current and, for types 0 to 5,
    * passes its skill data to EffectTarget; a second tap activates it.
    */
   private void handleSlotTouch(int touchIdx) {
      // isTapped needs the slot enabled and, on a hit, also calls ISFramework.moveTo with the
      // touch point.
      if (this.autoItemSlot.isTapped(touchIdx)) {
         if (dragEnabled && GameConfig.quickUse == 1) {
            if (currentSlot == 19) {
               this.autoItemSlot.activate();
               return;
            }

            ShortcutRow.ShortcutSlot slot = this.autoItemSlot;
            switch (slot.type) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
                  EffectTarget.getInstance3().handleEvent(NativeConnection.getSkillData(slot.id));
                  break;
               default:
                  break;
            }

            currentSlot = 19;
            return;
         }

         currentSlot = 19;
         this.autoItemSlot.activate();
      }
   }

   public static ShortcutManager getInstance() {
      return instance;
   }

   public static int getPageIndex() {
      return pageIndex;
   }

   /**
    * Maps a flat index to row index / 5 and column index % 5, so 17 gives row 3 column 2; out of
    * range it returns null through getSlot.
    */
   private ShortcutRow.ShortcutSlot getSlotByIndex(int index) {
      return this.getSlot(index / 5, index % 5);
   }

   /**
    * Both branches set every row's rowActive to 1, so rows slide toward positions[1]; in field
    * mode the screen opens through ChatSender, elsewhere through the island screens.
    */
   private static void openMenuScreen(int screenId) {
      if (NativeConnection.isFieldMode()) {
         ShortcutRow.markAllRowsVisible();
         ChatSender.openScreen(screenId);
      } else {
         ShortcutRow.markAllRowsVisible();
         IslandDetailScreen.setMode(2);
         IslandDetailScreen.setPendingMode(2);
         IslandMainScreen.setBannerMode(screenId);
      }
   }

   /**
    * Returns null when the file is missing, otherwise one integer array per non-empty line. A
    * field that fails to parse ends that line's array at the values before it, and a read error
    * ends the list early; both show a toast only in release mode 1.
    */
   private List<Integer[]> readShortcutFile() {
      File file = new File(this.filePath);
      if (!file.exists()) {
         return null;
      } else {
         List<Integer[]> entries = new ArrayList<>();
         BufferedReader bufferedReader = null;
         Reader fileReader = null;

         try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
               if (!line.equals("")) {
                  String[] fields = line.split(",");
                  List<Integer> values = new ArrayList<>();

                  try {
                     for (String field : fields) {
                        values.add(Integer.valueOf(Integer.parseInt(field)));
                     }
                  } catch (NumberFormatException e) {
                     if (ReportConfig.getReleaseMode() == 1) {
                        ISFramework.showToast(String.valueOf(e));
                     }
                  }

                  // Added even after a parse error, so an entry can be short or empty; both
                  // callers check its length before reading entry[0].
                  entries.add(values.toArray(new Integer[0]));
               }
            }
         } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
               ISFramework.showToast(String.valueOf(e));
            }
         }

         // Closing happens after the try so the readers are closed whether reading finished or
         // failed.
         try {
            if (bufferedReader != null) {
               bufferedReader.close();
            }

            if (fileReader != null) {
               fileReader.close();
            }
         } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
               ISFramework.showToast(String.valueOf(e));
            }
         }

         return entries;
      }
   }

   static int getExRowSsaIndex() {
      return exRowSsaIndex;
   }

   static float getScale() {
      return scale;
   }

   static String[] getSsaFiles() {
      return ssaFiles;
   }

   static boolean isDragging() {
      return dragging;
   }

   static boolean isDragEnabled() {
      return dragEnabled;
   }

   static byte getDataVersion() {
      return dataVersion;
   }

   static int getMenuStage() {
      return stage;
   }

   static int getCenterX() {
      return centerX;
   }

   /**
    * Returns the live array, so callers see later changes made by setStage and loadSlotPositions.
    */
   static int[] getPositions() {
      return positions;
   }

   /**
    * Sets the page without clearing selectedSlot or moving currentSlot, unlike handlePage.
    */
   public static void setPageIndex(int pageIndex) {
      if (pageIndex != ShortcutManager.pageIndex) {
         ShortcutManager.pageIndex = pageIndex;
      }
   }

   /**
    * Recomputes positions, slotSpacing and centerX from the active layout file, which must be
    * loaded; setStage calls this between loadSsaFile and deleteSsaFiles.
    */
   private void loadSlotPositions() {
      int[] farPosition = NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc5_hit");
      positions[0] = farPosition[0];
      // Spacing between neighbouring slots is the x gap between the sc4 and sc5 hit parts.
      ShortcutRow.slotSpacing =
         NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc4_hit")[0] - farPosition[0];
      int[] nearPosition = NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc1_hit");
      positions[1] = nearPosition[0];
      centerX = (positions[0] + positions[1]) / 2;
   }

   /**
    * Reads a block that starts with the payload length, then the version byte, then 7 bytes per
    * slot row by row (type, 4-byte id, 2-byte count), then stage and sub mode from version 2 on.
    * Returns false for an unknown version, more rows than ROW_COUNT, or any read error; slots
    * assigned before an error keep their new contents.
    */
   private boolean loadShortcutData(byte[] data) {
      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(byteStream);
         // 38 header bytes, then 105 bytes for every group of three rows
         int rowCount = (NativeConnection.readInt(input) - 38) / 105 * 3 + 1;
         // A block with more rows than this build has is rejected rather than cut short.
         if (rowCount > ROW_COUNT) {
            return false;
         } else {
            // dataVersion is set before any slot is assigned because assign reads it for type 8
            // slots.
            byte version = NativeConnection.readByte(input);
            dataVersion = version;
            switch (version) {
               case 1:
                  // Version 1 holds only rows 0 to 2 and no stage or sub mode, so those keep their
                  // current values.
                  for (int row = 0; row < 3; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  return true;
               case 2:
                  // Version 2 holds exactly four rows, whatever the length field says.
                  for (int row = 0; row < 4; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  subMode = NativeConnection.readByte(input);
                  return true;
               case 3:
                  for (int row = 0; row < rowCount; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        // Version 3 turns type 10 slots with id 0 into type 11 slots with id 0.
                        if (type == 10 && id == 0) {
                           type = 11;
                        }

                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  subMode = NativeConnection.readByte(input);
                  return true;
               case 4:
                  for (int row = 0; row < rowCount; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        int count = NativeConnection.readShort(input);
                        // Under the alternate layout, version 4 slots of type 8 with a count of 1
                        // to 3 are raised by one, so a count of 2 becomes 3.
                        if (GameConfig.altLayout == 1 && type == 8 && count > 0 && count <= 3) {
                           count++;
                        }

                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  subMode = NativeConnection.readByte(input);
                  return true;
               case 5:
                  for (int row = 0; row < rowCount; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  // Version 5 stored sub modes 0 and 1 the other way round, so they are exchanged;
                  // any other value is kept.
                  byte savedMode = NativeConnection.readByte(input);
                  subMode = savedMode;
                  if (savedMode == 1) {
                     subMode = 0;
                  } else if (savedMode == 0) {
                     subMode = 1;
                  }

                  // Reapplies row 3 positions for the loaded sub mode; updateSsaFile does nothing
                  // when the needed file index is already current.
                  if (GameConfig.newLayout == 1) {
                     this.updateSsaFile();
                  }

                  return true;
               case 6:
                  for (int row = 0; row < rowCount; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        // In layout 7, type 10 ids from FIXED_PHRASE's ordinal (6) up become type
                        // 14: id 6 becomes id 0 and id 9 becomes id 3, while lower ids stay type
                        // 10.
                        if (this.layoutType == 7 && type == 10) {
                           ShortcutCategory fixedPhrase = ShortcutCategory.FIXED_PHRASE;
                           if (id == fixedPhrase.ordinal()) {
                              id = 0;
                              type = 14;
                           } else if (id > fixedPhrase.ordinal()) {
                              id -= fixedPhrase.ordinal();
                              type = 14;
                           }
                        }

                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  subMode = NativeConnection.readByte(input);
                  if (GameConfig.newLayout == 1) {
                     this.updateSsaFile();
                  }

                  return true;
               case 7:
                  for (int row = 0; row < rowCount; row++) {
                     for (int col = 0; col < 5; col++) {
                        byte type = NativeConnection.readByte(input);
                        int id = NativeConnection.readInt(input);
                        short count = NativeConnection.readShort(input);
                        this.rows[row].slots[col].assign(type, id, count);
                     }
                  }

                  this.setStage(NativeConnection.readByte(input));
                  subMode = NativeConnection.readByte(input);
                  if (GameConfig.newLayout == 1) {
                     this.updateSsaFile();
                  }

                  return true;
               default:
                  return false;
            }
         }
      } catch (Exception e) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("setShortCutData " + e);
         }

         return false;
      }
   }

   /**
    * Rewrites the whole file: the current job's line first with the given bytes, then every
    * earlier line whose first value is another job id, so each job keeps one line.
    */
   private void saveShortcutData(byte[] data) {
      File dir = new File(this.dirPath);
      if (!dir.exists()) {
         dir.mkdirs();
      }

      // The old contents must be read before the FileOutputStream below truncates the file.
      List<Integer[]> entries = this.readShortcutFile();
      File file = new File(this.filePath);
      FileOutputStream outputStream = null;
      OutputStreamWriter streamWriter = null;
      PrintWriter printWriter = null;

      try {
         outputStream = new FileOutputStream(file);
         streamWriter = new OutputStreamWriter(outputStream, "UTF-8");
         printWriter = new PrintWriter(streamWriter);
         printWriter.print(PlayerActor.getInstance2().getJobId());

         for (byte value : data) {
            printWriter.print(",");
            // Bytes print as signed values from -128 to 127; tryLoadFromFile narrows them back
            // with byteValue.
            printWriter.print(value);
         }

         printWriter.println();
         if (entries != null) {
            for (Integer[] entry : entries) {
               // Skips empty entries and the current job's old line, which was just replaced.
               if (entry.length > 0 && entry[0].intValue() != PlayerActor.getInstance2().getJobId()) {
                  printWriter.print(entry[0]);

                  for (int i = 1; i < entry.length; i++) {
                     printWriter.print(",");
                     printWriter.print(entry[i]);
                  }

                  printWriter.println();
               }
            }
         }
      } catch (Exception e) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast(String.valueOf(e));
         }
      }

      try {
         if (printWriter != null) {
            printWriter.close();
         }

         if (streamWriter != null) {
            streamWriter.close();
         }

         if (outputStream != null) {
            outputStream.close();
         }
      } catch (IOException e) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast(String.valueOf(e));
         }
      }
   }

   /**
    * Polls the native store until it reports 1, then returns its block; if it reports -1 or 5000
    * ms pass, the store is reinitialized and reloaded and another attempt starts. After five
    * failed attempts it returns null, so one call can block for roughly 25 seconds.
    */
   private byte[] fetchShortcutData(int retryCount) {
      if (retryCount >= 5) {
         return null;
      } else {
         long startTime = System.currentTimeMillis();

         do {
            if (NativeConnection.clientDataBinChecknet() == 1) {
               return NativeConnection.getclientDataBin(100);
            }
         } while (5000L >= System.currentTimeMillis() - startTime
            && NativeConnection.clientDataBinChecknet() != -1);

         NativeConnection.clientDataBinInitialize();
         NativeConnection.clientDataBinLoad();
         return this.fetchShortcutData(retryCount + 1);
      }
   }

   /**
    * Returns an empty string for an index outside ssaFiles instead of throwing.
    */
   public static String getSsaFileName(int index) {
      return ssaFiles.length > index && index >= 0 ? ssaFiles[index] : "";
   }

   /**
    * Positions 0, 5 and 10 are column 0 of rows 0, 1 and 2; each setSlot marks a save, which
    * initialize clears afterwards.
    */
   public void initDefaultSlots() {
      this.setSlot(0, 0, 1, 1);
      this.setSlot(5, 3, 9001, 0);
      this.setSlot(10, 6, 0, 1);
   }

   /**
    * Per-frame step: reapply row 3 positions, slide each row toward its rowActive target, and keep
    * the auto item slot in step with the StanceController target.
    */
   public void refresh() {
      if (GameConfig.newLayout == 1) {
         this.updateSsaFile();
      }

      int draggedRow = -1;

      // Touch slots 0 to 14; if any is in state 3, the row pressed at touch-down is left to
      // dragRow instead of being scrolled.
      for (int touchIdx = 0; touchIdx < 15; touchIdx++) {
         if (VirtualKeypad.touchState[touchIdx] == 3) {
            draggedRow = hitSlotIndex;
         }
      }

      for (int row = 0; row < ROW_COUNT; row++) {
         // Row 3 is placed from layout parts and never scrolls.
         if (row != draggedRow && row != 3 && this.rows[row] != null) {
            this.rows[row].scrollRow(row);
         }
      }

      if (GameConfig.autoItemEnabled == 1) {
         this.applyAutoItem();
         ShopItem target = StanceController.getInstance().getTarget();
         // Compares by reference. A changed target requests a send; a non-null target is copied in
         // as a type 3 entry only while the slot has an icon, and lastSkill is updated only then,
         // so a target arriving while the icon is null requests a send every frame.
         if (target != this.lastSkill && this.autoItemSlot != null) {
            this.setSendRequested(1);
            if (target != null && this.autoItemSlot.icon != null) {
               this.autoItemSlot.label = "";
               this.autoItemSlot.assign(3, target.getItemId(), 1);
               this.lastSkill = target;
            } else if (target == null) {
               this.lastSkill = null;
            }
         }
      }
   }

   /**
    * Re-checks MotionManager for type 6 slots; slots of other types are left as they are.
    */
   public void refreshMotionSlots() {
      for (int row = 0; row < ROW_COUNT; row++) {
         if (this.rows[row] != null) {
            for (int col = 0; col < 5; col++) {
               if (this.rows[row].slots[col] != null && this.rows[row].slots[col].type == 6) {
                  ShortcutRow.ShortcutSlot.refreshEnabled(this.rows[row].slots[col]);
               }
            }
         }
      }
   }

   public boolean isVisible() {
      return shown;
   }

   public int getSubMode() {
      return subMode;
   }

   /**
    * Requires startAutoItemLoad to have run, since the loader is created there.
    */
   public boolean isAutoItemLoaded() {
      return this.autoItemLoader.loaded;
   }

   /**
    * currentSlot 19 maps to row 3 column 4, so this returns that row 3 slot, not the separate auto
    * item slot.
    */
   public ShortcutRow.ShortcutSlot getCurrentSlot() {
      return this.getSlotByIndex(currentSlot);
   }

   /**
    * Bounds-checks both indices and returns null outside them; the rows must already be built.
    */
   public ShortcutRow.ShortcutSlot getSlot(int row, int col) {
      if (row >= 0 && this.rows.length > row && col >= 0 && this.rows[row].slots.length > col) {
         return this.rows[row].slots[col];
      } else {
         return null;
      }
   }

   /**
    * Unlike getSlot, the indices are not checked here.
    */
   public Sprite getSlotIcon(int row, int col) {
      return this.rows[row].slots[col].icon;
   }

   public int getStage() {
      return stage;
   }

   /**
    * Tests only the current page's rows and row 3, in row order; the first that claims the touch
    * becomes hitSlotIndex. The auto item slot is tried last and, when claimed, sets dragging
    * instead of hitSlotIndex.
    */
   public boolean onTouchDown(int touchIdx) {
      for (int row = 0; row < ROW_COUNT; row++) {
         // With pageIndex 1, rows 4, 5 and 6 pass because (4 - 1) / 3 = 1; row 3 is handled only
         // by the branch below.
         if (row != 3 && (row - 1) / 3 == pageIndex) {
            if (this.rows[row].tryDragSlot(touchIdx, row)) {
               hitSlotIndex = row;
               return true;
            }
         } else if (row == 3 && this.rows[row].tryDropRow3(touchIdx, row)) {
            hitSlotIndex = row;
            return true;
         }
      }

      if (GameConfig.autoItemEnabled == 1) {
         if (SettingsManager.getInstance().readSetting(45) == 2) {
            return false;
         }

         if (this.autoItemSlot.isHitAt(touchIdx) && this.autoItemSlot.icon != null) {
            // State 3 marks the touch as held by the bar, and the start point is recorded so later
            // moves are measured from it.
            VirtualKeypad.touchState[touchIdx] = 3;
            VirtualKeypad.touchX[touchIdx] = TouchInput.getTouch(touchIdx).x;
            VirtualKeypad.touchY[touchIdx] = TouchInput.getTouch(touchIdx).y;
            dragging = true;
            return true;
         }
      }

      return false;
   }

   /**
    * Moves the row recorded by the last onTouchDown.
    */
   public void onTouchUp(int touchIdx) {
      this.rows[hitSlotIndex].dragRow(touchIdx, hitSlotIndex);
   }

   /**
    * On release the pressed row first settles through releaseRow, then selectedSlot is tried in
    * its own row, then the auto item slot is checked; a false result also clears selectedSlot.
    */
   public boolean onTouchUp2(int touchIdx) {
      this.rows[hitSlotIndex].releaseRow(touchIdx, hitSlotIndex);
      boolean selected;
      // Keeps -1 and out-of-range indices away from the rows; with 7 rows the valid indices are 0
      // to 34.
      if (selectedSlot >= 0 && selectedSlot < ROW_COUNT * 5) {
         int row = selectedSlot / 5;
         if (row != 3) {
            selected = this.rows[row].trySelectSlot(touchIdx, row);
         } else {
            selected = this.rows[row].trySelectSlotRow3(touchIdx, row);
         }
      } else {
         selected = false;
      }

      if (GameConfig.autoItemEnabled == 1) {
         dragging = false;
         // Skipped only when both hold: setting 45 is 2 and the player is excluded as a target.
         if (SettingsManager.getInstance().readSetting(45) != 2 || !PlayerActor.getInstance2().isTargetExcluded()) {
            this.handleSlotTouch(touchIdx);
         }
      }

      if (selected) {
         return true;
      } else {
         selectedSlot = -1;
         return false;
      }
   }

   /**
    * Slots with a count of 0 or less cannot become current, except type 6 slots.
    */
   public void selectSlot(int row, int col) {
      if (this.rows[row].slots[col].count <= 0 && this.rows[row].slots[col].type != 6) {
         return;
      }

      currentSlot = row * 5 + col;
   }

   /**
    * Same emptiness rule as selectSlot before the slot acts.
    */
   public void useSlot(int row, int col) {
      if (this.rows[row].slots[col].count <= 0 && this.rows[row].slots[col].type != 6) {
         return;
      }

      this.rows[row].slots[col].activate();
   }

   /**
    * Asks the native side to load the data, then starts a loader whose loaded flag applyAutoItem
    * polls on each refresh.
    */
   public void startAutoItemLoad() {
      NativeConnection.loadAutoItemData();
      this.autoItemLoader = new AutoItemLoader();
      this.autoItemLoader.start();
   }

   /**
    * Sources in order: the local file when persistence is on, then the server, then defaults. The
    * prompt counter rises only when persistence is on, neither source gave data, and the player is
    * not excluded.
    */
   public void loadShortcut() {
      if (GameConfig.persistEnabled != 1 || !this.tryLoadFromFile()) {
         if (!this.loadFromServer()) {
            this.initDefaultSlots();
            if (GameConfig.persistEnabled == 1 && !PlayerActor.getInstance2().isTargetExcluded()) {
               PromptRegistry.getInstance()
                  .copy(PromptRegistry.Prompt.READ_SHORTCUT_DIALOG)
                  .increment();
            }
         }
      }
   }

   /**
    * Uses the first line for the current job whose block loads; a line that fails is passed over
    * for a later line of the same job.
    */
   private boolean tryLoadFromFile() {
      List<Integer[]> entries = this.readShortcutFile();
      if (entries != null) {
         for (Integer[] entry : entries) {
            if (entry.length > 0 && entry[0].intValue() == PlayerActor.getInstance2().getJobId()) {
               // skip the character id and the four leading header bytes
               byte[] data = new byte[entry.length - 5];

               for (int i = 5; i < entry.length; i++) {
                  // Each value is narrowed back to a byte, so -12 written by saveShortcutData
                  // becomes the same byte again.
                  data[i - 5] = entry[i].byteValue();
               }

               if (this.loadShortcutData(data)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Sends the auto item slot's type as a byte and count as a short, with the StanceController
    * bounds, charges and counter.
    */
   public void sendAutoItemChange() {
      ShortcutRow.ShortcutSlot slot = this.autoItemSlot;
      NativeConnection.sendChangeAutoItemData(
         (byte)slot.type,
         slot.id,
         (short)slot.count,
         StanceController.getInstance().getMinX(),
         StanceController.getInstance().getMaxX(),
         StanceController.getInstance().getMinY(),
         StanceController.getInstance().getMaxY(),
         (byte)StanceController.getInstance().getCharges(),
         (byte)StanceController.getInstance().getCounter()
      );
   }

   /**
    * The save request is handled before the send request, and each flag is cleared after its work
    * so it runs once.
    */
   public void processPendingUpdates() {
      if (saveRequested == 1) {
         this.sendShortcutData();
         this.setSaveRequested(0);
      }

      if (sendRequested == 1) {
         if (GameConfig.autoItemEnabled == 1) {
            this.sendAutoItemChange();
         }

         this.setSendRequested(0);
      }
   }

   /**
    * Builds 4 bytes of the constant 100, 4 bytes of payload length, the layout version byte, 7
    * bytes per slot row by row, then stage and sub mode. With 7 rows that is 245 slot bytes, a
    * payload of 248 and 4 + 4 + 1 + 245 + 2 = 256 bytes; the same array goes to the local file
    * when persistence is on and to the native store.
    */
   public boolean sendShortcutData() {
      NativeConnection.clientDataBinInitialize();
      // 35 bytes per row: five slots of a type byte, a 4-byte id and a 2-byte count.
      int slotBytes = this.rows.length * 35;
      // The length field counts the layout byte, the slot bytes, stage and sub mode: slotBytes +
      // 3.
      int payloadLength = slotBytes + 3;
      byte[] data = new byte[slotBytes + 11];
      int pos = 0;

      for (int i = 0; i < 4; i++) {
         // Big-endian: for i = 0 the shift is 24 bits, so the highest byte comes first.
         data[pos++] = (byte)(100 >>> (3 - i) * 8 & 0xFF);
      }

      for (int i = 0; i < 4; i++) {
         data[pos++] = (byte)(payloadLength >>> (3 - i) * 8 & 0xFF);
      }

      data[pos++] = this.layoutType;

      for (int row = 0; row < this.rows.length; row++) {
         for (int col = 0; col < 5; col++) {
            // Type is stored in one byte and count in two, so both must stay within those ranges
            // to load back unchanged.
            byte type = (byte)this.rows[row].slots[col].type;
            int id = this.rows[row].slots[col].id;
            short count = (short)this.rows[row].slots[col].count;
            data[pos++] = type;

            for (int i = 0; i < 4; i++) {
               data[pos++] = (byte)(id >>> (3 - i) * 8 & 0xFF);
            }

            for (int i = 0; i < 2; i++) {
               data[pos++] = (byte)(count >>> (1 - i) * 8 & 0xFF);
            }
         }
      }

      data[pos] = (byte)stage;
      data[pos + 1] = (byte)subMode;
      if (GameConfig.persistEnabled == 1) {
         this.saveShortcutData(data);
      }

      // The native store is initialized before the block is built and again after saving.
      NativeConnection.setclientDataBin(data);
      NativeConnection.clientDataBinSave();
      NativeConnection.clientDataBinInitialize();
      return true;
   }

   public void setVisible(boolean visible) {
      shown = visible;
   }

   /**
    * Requires a non-null StanceController target.
    */
   public void refreshSlotState() {
      ShopItem target = StanceController.getInstance().getTarget();
      this.autoItemSlot.assign(3, target.getItemId(), 1);
   }

   /**
    * Takes the first matching inventory item; an empty result clears the target.
    */
   public void updateSkillSlot() {
      Vector items = ItemInventory.getInstance().getItemsById(this.autoItemSlot.targetId);
      if (items.size() != 0) {
         StanceController.getInstance().setTarget((ShopItem)items.get(0));
         return;
      }

      StanceController.getInstance().setTarget(null);
   }

   public void setSendRequested(int value) {
      sendRequested = value;
   }

   public void setSaveRequested(int value) {
      saveRequested = value;
   }

   /**
    * Applies a stage: picks the layout file, reads the hit part for stage + 1, moves every page
    * row to it and marks all rows active, then moves currentSlot off hidden empty slots. The
    * layout file is loaded and deleted within the call.
    */
   public void setStage(int nextStage) {
      stage = nextStage;
      if (GameConfig.newLayout == 1) {
         switch (getInstance().getStage()) {
            case 0:
               activeSsaIndex = 0;
               break;
            case 1:
               activeSsaIndex = 0;
               break;
            case 2:
               activeSsaIndex = 1;
               break;
            case 3:
               activeSsaIndex = 1;
               break;
            case 4:
               activeSsaIndex = 1;
         }
      } else if (stage > 1) {
         stage = 0;
         nextStage = 0;
      }

      int visibleCount = nextStage + 1;
      // A stage outside 0 to 4 is stored but changes no positions or currentSlot.
      if (visibleCount >= 1 && 5 >= visibleCount) {
         NativeUImanager.loadSsaFile(ReportConfig.reportDir, ssaFiles[activeSsaIndex], "/ui/parts01.dat", 2.0F);
         NativeUImanager.gotoFrame(ssaFiles[activeSsaIndex], 1);
         if (GameConfig.newLayout == 1) {
            // loadSlotPositions also sets positions[1] from sc1_hit, which the next lines replace
            // with the stage's own part.
            this.loadSlotPositions();
         }

         int[] hitPosition = NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc" + visibleCount + "_hit");
         positions[1] = hitPosition[0];

         for (int row = 0; row < ROW_COUNT; row++) {
            if (row != 3) {
               this.rows[row].position[0] = hitPosition[0];
               ShortcutRow.rowActive[row] = 1;
            }
         }

         centerX = (positions[0] + positions[1]) / 2;
         int row = currentSlot / 5;
         int col = currentSlot % 5;
         if (GameConfig.newLayout == 1) {
            // Under the new layout currentSlot moves right in its row to the first slot with an
            // icon, stopping at the last visible column: with 3 visible columns and column 0
            // empty, slot 5 becomes 6 if column 1 has an icon, else 7. A column already at or past
            // the visible count is left alone.
            for (; col < visibleCount; col++) {
               if (this.rows[row].slots[col].icon != null || col + 1 == visibleCount) {
                  currentSlot = row * 5 + col;
                  break;
               }
            }
         } else if (stage == 1 && col == 0 && this.rows[row].slots[col].icon == null) {
            currentSlot = 1;
         } else {
            currentSlot = 0;
         }

         this.deleteSsaFiles();
      }
   }

   public void setSubMode(int mode) {
      subMode = mode;
   }

   public void setDragEnabled(boolean enabled) {
      dragEnabled = enabled;
   }

   /**
    * Reloads and repositions row 3 only when the needed file index changes, so calling it every
    * frame from refresh costs a comparison when nothing changed.
    */
   public void updateSsaFile() {
      int index;
      switch (this.getSubMode()) {
         case 2:
            index = 1;
            break;
         default:
            index = 0;
      }

      if (exRowSsaIndex != index) {
         exRowSsaIndex = index;
         NativeUImanager.loadSsaFile(ReportConfig.reportDir, ssaFiles[exRowSsaIndex], "/ui/parts01.dat", 2.0F);
         NativeUImanager.gotoFrame(ssaFiles[exRowSsaIndex], 1);

         for (int col = 0; col < 5; col++) {
            int[] partsPosition = NativeUImanager.getPartsPosition(ssaFiles[exRowSsaIndex], "exsc" + col + "_hit");
            // Row 3 columns take the positions of the exsc0_hit to exsc4_hit parts.
            this.rows[3].slots[col].setPosition(partsPosition[0], partsPosition[1]);
         }

         this.deleteSsaFiles();
      }
   }

   /**
    * pos is a flat index: 12 sets row 2 column 2.
    */
   public void setSlot(int pos, int type, int id, int count) {
      int row = pos / 5;
      int col = pos % 5;
      this.rows[row].slots[col].assign(type, id, count);
      this.setSaveRequested(1);
   }

   /**
    * Refreshes types 1 and 2, then counts and availability for types 3 to 5 and the auto item
    * slot, then type 12.
    */
   public void reloadAll() {
      this.prepareSlots();
      this.updateSlotsState();
      this.updateSlotEnabled();
   }

   public void updateSlotsState() {
      for (int row = 0; row < ROW_COUNT; row++) {
         for (int col = 0; col < 5; col++) {
            ShortcutRow.ShortcutSlot.refreshStatus(this.rows[row].slots[col]);
         }
      }

      if (GameConfig.autoItemEnabled == 1) {
         ShortcutRow.ShortcutSlot.refreshStatus(this.autoItemSlot);
      }
   }

   public void prepareSlots() {
      for (int row = 0; row < ROW_COUNT; row++) {
         for (int col = 0; col < 5; col++) {
            ShortcutRow.ShortcutSlot.refreshPartyState(this.rows[row].slots[col]);
            ShortcutRow.ShortcutSlot.refreshIconState(this.rows[row].slots[col]);
         }
      }
   }

   public void updateSlotEnabled() {
      for (int row = 0; row < ROW_COUNT; row++) {
         for (int col = 0; col < 5; col++) {
            ShortcutRow.ShortcutSlot.refreshLevel(this.rows[row].slots[col]);
         }
      }
   }

   /**
    * Frees the shared layers, every row's icons and the auto item icon and resets currentSlot; the
    * layers are recreated only by initialize.
    */
   public void resetState() {
      this.deleteSsaFiles();
      if (ShortcutRow.ShortcutSlot.iconLayer != null) {
         ShortcutRow.ShortcutSlot.iconLayer.release();
      }

      if (ShortcutRow.ShortcutSlot.backLayer != null) {
         ShortcutRow.ShortcutSlot.backLayer.release();
      }

      currentSlot = 0;
      if (this.rows != null) {
         for (int row = 0; row < ROW_COUNT; row++) {
            if (this.rows[row] != null) {
               this.rows[row].releaseSlots();
            }
         }
      }

      if (GameConfig.autoItemEnabled == 1 && this.autoItemSlot != null) {
         this.autoItemSlot.release();
      }
   }

   /**
    * Frees index 1 only under the new layout and index 0 in every case.
    */
   public void deleteSsaFiles() {
      if (GameConfig.newLayout == 1) {
         NativeUImanager.deleteSsaFile(ssaFiles[1]);
      }

      NativeUImanager.deleteSsaFile(ssaFiles[0]);
   }

   /**
    * Draws the highlight under currentSlot, then every row, which drawRow filters by page, then
    * the auto item slot.
    */
   public void moveCameraToSlot() {
      int row = currentSlot / 5;
      int col = currentSlot % 5;
      // In new layout stages 2 to 4 the highlight goes only under a slot with an icon, and not on
      // row 3 while sub mode 0 hides it.
      if (GameConfig.newLayout == 1
         && (
            getInstance().getStage() == 2
               || getInstance().getStage() == 3
               || getInstance().getStage() == 4
         )) {
         if (this.rows[row] != null
            && this.rows[row].slots[col] != null
            && this.rows[row].slots[col].icon != null
            && (row != 3 || this.getSubMode() != 0)) {
            int x = ShortcutRow.ShortcutSlot.getPosition(this.rows[row].slots[col])[0];
            int y = ShortcutRow.ShortcutSlot.getPosition(this.rows[row].slots[col])[1];
            int offset = (ShortcutRow.ShortcutSlot.backLayer.getWidth() - ShortcutRow.ShortcutSlot.iconLayer.getWidth()) / 2;
            ShortcutRow.ShortcutSlot.backLayer.setOffset(x - offset, y - offset);
            ShortcutRow.ShortcutSlot.backLayer.draw();
         }
      } else if ((
            row == 3
               || stage != 1
               || col != 0
               || this.rows[row] == null
               || this.rows[row].slots[col] == null
               || this.rows[row].slots[col].icon != null
         )
         && (row != 3 || this.getSubMode() != 0)) {
         if (this.rows[row] != null && this.rows[row].slots[col] != null) {
            int x = ShortcutRow.ShortcutSlot.getPosition(this.rows[row].slots[col])[0];
            int y = ShortcutRow.ShortcutSlot.getPosition(this.rows[row].slots[col])[1];
            int offset = (ShortcutRow.ShortcutSlot.backLayer.getWidth() - ShortcutRow.ShortcutSlot.iconLayer.getWidth()) / 2;
            ShortcutRow.ShortcutSlot.backLayer.setOffset(x - offset, y - offset);
            ShortcutRow.ShortcutSlot.backLayer.draw();
         }
      }

      for (int i = 0; i < ROW_COUNT; i++) {
         this.rows[i].drawRow(i);
      }

      if (GameConfig.autoItemEnabled == 1) {
         this.updateAutoItemPosition();
      }
   }

   /**
    * Exchanges the two slot objects and their screen positions, so each object is drawn where the
    * other was, then marks a save.
    */
   public void swapSlots(int srcPos, int destPos) {
      // The source position is copied first because getPosition returns the live array that the
      // next setPosition overwrites.
      int[] srcPosition = new int[2];
      int srcRow = srcPos / 5;
      int srcCol = srcPos % 5;
      int destRow = destPos / 5;
      int destCol = destPos % 5;
      ShortcutRow.ShortcutSlot src = this.rows[srcRow].slots[srcCol];
      ShortcutRow.ShortcutSlot dest = this.rows[destRow].slots[destCol];
      srcPosition[0] = ShortcutRow.ShortcutSlot.getPosition(src)[0];
      srcPosition[1] = ShortcutRow.ShortcutSlot.getPosition(src)[1];
      src.setPosition(ShortcutRow.ShortcutSlot.getPosition(dest)[0], ShortcutRow.ShortcutSlot.getPosition(dest)[1]);
      dest.setPosition(srcPosition[0], srcPosition[1]);
      this.rows[srcRow].slots[srcCol] = dest;
      this.rows[destRow].slots[destCol] = src;
      this.setSaveRequested(1);
   }

   /**
    * Must run before drawing or touch handling: it loads the layout files, sizes icons and rows
    * from the sc5_hit and sc1_hit parts, builds the rows, fills the slots and frees the files. The
    * save and send flags are cleared last so that filling the slots, defaults through setSlot
    * included, schedules nothing.
    */
   public void initialize() {
      stage = 0;
      subMode = 0;
      if (GameConfig.newLayout == 1) {
         NativeUImanager.loadSsaFile(ReportConfig.reportDir, ssaFiles[1], "/ui/parts01.dat", 2.0F);
         NativeUImanager.gotoFrame(ssaFiles[1], 1);
      }

      NativeUImanager.loadSsaFile(ReportConfig.reportDir, ssaFiles[0], "/ui/parts01.dat", 2.0F);
      NativeUImanager.gotoFrame(ssaFiles[0], 1);
      pageIndex = 0;
      selectedSlot = -1;
      activeSsaIndex = 0;
      exRowSsaIndex = 0;
      // Part positions are used as left, top, right, bottom: the row touch area runs from the
      // part's left edge to the screen edge and is as tall as the part.
      int[] farPosition = NativeUImanager.getPartsPosition(ssaFiles[0], "sc5_hit");
      positions[0] = farPosition[0];
      ShortcutRow.slotSize[0] = GlTextRenderer.getScreenWidth() - farPosition[0];
      ShortcutRow.slotSize[1] = farPosition[3] - farPosition[1];
      int iconSize = farPosition[2] - farPosition[0];
      // Caps the icon at a tenth of the screen height in compact layout when preference 56 is 0,
      // otherwise at a ninth in immersive mode; on a 720 pixel high screen that is 72 or 80.
      if (GameConfig.compactLayout == 1
         && SettingsManager.getInstance().readIntPrefDefault1(SettingsManager.KEYS[56]) == 0) {
         iconSize = Math.min(iconSize, GlTextRenderer.getScreenHeight() / 10);
      } else if (ISFramework.immersiveMode) {
         iconSize = Math.min(iconSize, GlTextRenderer.getScreenHeight() / 9);
      }

      // Must be set before slots are filled and the layers are loaded, since both size sprites
      // from it.
      ShortcutRow.ShortcutSlot.slotSize[1] = iconSize;
      ShortcutRow.ShortcutSlot.slotSize[0] = iconSize;
      slotWidth = iconSize * 11 / 8;
      // slotSpacing must be set before the rows are built, because the ShortcutRow constructor
      // places slots at x + slotSpacing * col.
      ShortcutRow.slotSpacing =
         NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc4_hit")[0] - farPosition[0];
      int[] nearPosition = NativeUImanager.getPartsPosition(ssaFiles[activeSsaIndex], "sc1_hit");
      positions[1] = nearPosition[0];

      for (int row = 0; row < ROW_COUNT; row++) {
         // rows after the extra row reuse the three line positions of each page
         int line = row > 3 ? (row - 1) % 3 : row;
         this.rows[row] = new ShortcutRow(row, nearPosition[0], nearPosition[1] + slotWidth * line);
      }

      centerX = (positions[0] + positions[1]) / 2;
      ShortcutRow.ShortcutSlot.loadIconLayer("/icon/38.dat");
      ShortcutRow.ShortcutSlot.loadBackLayer("/icon/38se.dat");
      if (GameConfig.autoItemEnabled == 1) {
         // The auto item position is read from the second layout file.
         int[] autoItemPosition = NativeUImanager.getPartsPosition(ssaFiles[1], "autoitem_hit");
         this.autoItemSlot = new ShortcutRow.ShortcutSlot(autoItemPosition[0], autoItemPosition[1]);
      }

      this.loadShortcut();
      // Frees the layout files loaded at the start of this method.
      this.deleteSsaFiles();
      this.setSaveRequested(0);
      this.setSendRequested(0);
   }

   /**
    * When persistence is on, a block fetched from the server is also saved locally with 4 bytes of
    * 100 in front, the same front as blocks from sendShortcutData, so tryLoadFromFile can skip the
    * same five values.
    */
   public boolean loadFromServer() {
      byte[] data;
      if (GameConfig.persistEnabled == 1) {
         data = this.fetchShortcutData(0);
      } else {
         data = NativeConnection.getclientDataBin(100);
      }

      if (data == null) {
         return false;
      } else if (!this.loadShortcutData(data)) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("setShortCutData failed");
         }

         return false;
      } else {
         if (GameConfig.persistEnabled == 1) {
            // Four extra bytes: the copy loop carries on from i = 4 and reads data[i - 4].
            int length = data.length + 4;
            byte[] fileData = new byte[length];

            int i = 0;
            for (; i < 4; i++) {
               fileData[i] = (byte)(100 >>> (3 - i) * 8 & 255);
            }

            for (; i < length; i++) {
               fileData[i] = data[i - 4];
            }

            this.saveShortcutData(fileData);
         }

         return true;
      }
   }

   /**
    * Moves currentSlot to the first slot of the current page: page 0 gives 0, page 1 gives 20 (row
    * 4 column 0), page 2 gives 35. Slots 15 and 16, and 19 when the auto item is on, are left as
    * they are.
    */
   public void resetPage() {
      if (GameConfig.autoItemEnabled != 1 || currentSlot != 19) {
         if (currentSlot != 15 && currentSlot != 16) {
            if (pageIndex == 0) {
               currentSlot = 0;
               return;
            }

            currentSlot = pageIndex * 15 + 5;
         }
      }
   }

   /**
    * Recomputes availability of type 5 slots only.
    */
   public void resetSlotStates() {
      for (int row = 0; row < ROW_COUNT; row++) {
         for (int col = 0; col < 5; col++) {
            this.rows[row].slots[col].refreshSelection();
         }
      }
   }

   /**
    * Five slots sharing one x position that slides between positions[0] and positions[1]; row 3
    * instead places each slot at its own layout part and does not scroll.
    */
   public static class ShortcutRow {
      /**
       * Horizontal gap between slots, shared by every row.
       */
      static int slotSpacing;
      /**
       * x limit at 63/64 of the target width; when slot 1 lies beyond it, drawRow draws the frame
       * sprite at this x.
       */
      static int snapLimit;
      /**
       * Row touch area: width to the screen edge and height of the hit part.
       */
      static int[] slotSize = new int[2];
      /**
       * Per row, the entry of positions the row slides toward: 1 or 0.
       */
      static int[] rowActive = new int[ShortcutManager.ROW_COUNT];
      /**
       * Row [x, y]; x moves, y stays.
       */
      int[] position;
      private final ShortcutSlot[] slots;
      /**
       * Set once a drag brings the row within slotSpacing of centerX, or by releaseRow in new
       * layout stages 2 to 4; cleared when scrollRow clamps the row to either end.
       */
      boolean snapped;

      /**
       * Row 3 reads its slot positions from the row 3 layout file, which must be loaded while the
       * row is built.
       */
      public ShortcutRow(int index, int x, int y) {
         this.position = new int[]{x, y};
         this.slots = new ShortcutSlot[5];

         for (int col = 0; col < 5; col++) {
            if (index != 3) {
               this.slots[col] = new ShortcutSlot(slotSpacing * col + x, y);
            } else {
               int[] partsPosition = NativeUImanager.getPartsPosition(
                  ShortcutManager.getSsaFiles()[ShortcutManager.getExRowSsaIndex()], "exsc" + col + "_hit"
               );
               this.slots[col] = new ShortcutSlot(partsPosition[0], partsPosition[1]);
            }
         }

         rowActive[index] = 1;
         this.snapped = false;
         // Recomputed by every row built, with the same result.
         snapLimit = GlTextRenderer.getTargetWidth() * 63 / 64;
      }

      public static void markAllRowsVisible() {
         for (int row = 0; row < ShortcutManager.ROW_COUNT; row++) {
            rowActive[row] = 1;
         }
      }

      public void releaseSlots() {
         if (this.slots != null) {
            for (int col = 0; col < 5; col++) {
               ShortcutSlot slot = this.slots[col];
               if (slot != null) {
                  slot.release();
               }
            }
         }
      }

      /**
       * Draws only the current page's rows and row 3; other rows are skipped.
       */
      public void drawRow(int index) {
         if (index != 3 && (index - 1) / 3 == ShortcutManager.pageIndex) {
            boolean leadingEmpty = true;

            for (int col = 0; col < 5; col++) {
               if (GameConfig.newLayout == 1) {
                  // New layout: among the first stage-count columns, leading empty slots are
                  // skipped; with stage 2 and column 0 empty, drawing starts at column 1, and once
                  // one slot is drawn later empty slots are drawn too.
                  if (col < ShortcutManager.getMenuStage() && leadingEmpty && this.slots[col].icon == null) {
                     continue;
                  }

                  leadingEmpty = false;
               } else if (ShortcutManager.getMenuStage() == 1 && col == 0 && this.slots[col].icon == null) {
                  continue;
               }

               this.slots[col].drawAtPosition();
            }

            // When slot 1 lies past snapLimit, the frame sprite is drawn at snapLimit on the row's
            // y.
            if (snapLimit < ShortcutSlot.getPosition(this.slots[1])[0]) {
               ShortcutSlot.moveLayerTo(snapLimit, this.position[1]);
            }
         } else if (index == 3) {
            // Visible count for row 3: 2 in sub mode 1, MenuConfig.shortCutIconType in sub mode 2
            // under the new layout, otherwise 0; columns at or past shortCutIconType are skipped
            // too.
            int mode = ShortcutManager.getInstance().getSubMode();
            int visibleCount = 2;
            if (mode == 1 || ShortcutManager.getInstance().getSubMode() == 2) {
               int currentMode = ShortcutManager.getInstance().getSubMode();
               if (currentMode != 1) {
                  visibleCount = currentMode != 2 || GameConfig.newLayout != 1 ? 0 : MenuConfig.shortCutIconType;
               }

               for (int col = 0; col < visibleCount; col++) {
                  if (ShortcutManager.getInstance().getSubMode() != 0 && col < MenuConfig.shortCutIconType) {
                     if (GameConfig.newLayout == 1) {
                        ShortcutSlot slot = this.slots[col];
                        // Under the new layout empty row 3 slots are not drawn.
                        if (slot.icon != null) {
                           slot.drawAtPosition();
                        }
                     } else {
                        this.slots[col].drawAtPosition();
                     }

                     if (snapLimit < ShortcutSlot.getPosition(this.slots[1])[0]) {
                        ShortcutSlot.moveLayerTo(snapLimit, this.position[1]);
                     }
                  }
               }
            }
         }
      }

      /**
       * Moves the row a fixed share of the whole range per elapsed frame, toward positions[1] when
       * rowActive is 1 and toward positions[0] when 0, then clamps and lays out the slots.
       */
      public void scrollRow(int index) {
         // move toward the position selected by rowActive, scaled by the frame time
         this.position[0] += (int)(
            (ShortcutManager.getPositions()[rowActive[index]] - ShortcutManager.getPositions()[rowActive[index] ^ 1])
               * FrameTimer.getElapsedFrames()
               / 200.0
         );
         // Example: positions 100 and 500, 10 elapsed frames, rowActive 1 gives a step of 400 * 10
         // / 200 = 20 pixels, so crossing the range takes 200 elapsed frames whatever its width;
         // the cast drops a step under one pixel. Reaching either end clears snapped.
         if (this.position[0] < ShortcutManager.getPositions()[0]) {
            this.position[0] = ShortcutManager.getPositions()[0];
            this.snapped = false;
         } else if (ShortcutManager.getPositions()[1] < this.position[0]) {
            this.position[0] = ShortcutManager.getPositions()[1];
            this.snapped = false;
         }

         for (int col = 0; col < 5; col++) {
            this.slots[col].setPosition(this.position[0] + slotSpacing * col, this.position[1]);
         }
      }

      /**
       * Claims a touch inside the row's area and returns true even when no slot is hit, so the row
       * can still be dragged; selectedSlot is set only for a visible, enabled slot under the
       * touch.
       */
      public boolean tryDragSlot(int touchIdx, int index) {
         int skipped = 0;
         // New layout stages 2 to 4: each leading empty slot among the first stage-count columns
         // moves the left edge of the area right by one slotSpacing.
         if (GameConfig.newLayout == 1
            && (
               ShortcutManager.getInstance().getStage() == 2
                  || ShortcutManager.getInstance().getStage() == 3
                  || ShortcutManager.getInstance().getStage() == 4
            )) {
            for (int col = 0; col < ShortcutManager.getMenuStage() && this.slots[col].icon == null; col++) {
               skipped++;
            }
         }

         // The right edge is position[0] + slotSize[0], which meets the screen edge when the row
         // is at positions[0], since slotSize[0] was measured from the sc5_hit part.
         if (this.position[0] + skipped * slotSpacing < TouchInput.getTouch(touchIdx).x
            && TouchInput.getTouch(touchIdx).x < this.position[0] + slotSize[0]
            && this.position[1] < TouchInput.getTouch(touchIdx).y
            && TouchInput.getTouch(touchIdx).y < this.position[1] + slotSize[1]) {
            VirtualKeypad.touchState[touchIdx] = 3;
            VirtualKeypad.touchX[touchIdx] = TouchInput.getTouch(touchIdx).x;
            VirtualKeypad.touchY[touchIdx] = TouchInput.getTouch(touchIdx).y;

            for (int col = 0; col < 5; col++) {
               boolean visible;
               if (GameConfig.newLayout == 1
                  && (
                     ShortcutManager.getInstance().getStage() == 2
                        || ShortcutManager.getInstance().getStage() == 3
                        || ShortcutManager.getInstance().getStage() == 4
                  )) {
                  visible = this.slots[col].icon != null;
               } else {
                  // Otherwise column 0 counts as hidden only when it is empty in stage 1, matching
                  // drawRow.
                  visible = ShortcutManager.getMenuStage() != 1 || col != 0 || this.slots[col].icon != null;
               }

               if (visible && this.slots[col].isHitAt(touchIdx)) {
                  ShortcutManager.selectedSlot = index * 5 + col;
                  return true;
               }
            }

            return true;
         } else {
            return false;
         }
      }

      /**
       * Tries row 3 columns left to right, giving up at the first column at or past
       * MenuConfig.shortCutIconType, in sub mode 0, or under the new layout past the visible
       * count; under the new layout only slots with icons can be pressed.
       */
      public boolean tryDropRow3(int touchIdx, int index) {
         int visibleCount = 2;
         if (ShortcutManager.getInstance().getSubMode() != 1) {
            visibleCount = ShortcutManager.getInstance().getSubMode() == 2 ? MenuConfig.shortCutIconType : 0;
         }

         for (int col = 0; col < 5; col++) {
            if (col >= MenuConfig.shortCutIconType) {
               return false;
            }

            if (ShortcutManager.getInstance().getSubMode() == 0) {
               return false;
            }

            if (GameConfig.newLayout == 1) {
               if (col >= visibleCount) {
                  return false;
               }

               if (this.slots[col].isHitAt(touchIdx) && this.slots[col].icon != null) {
                  VirtualKeypad.touchState[touchIdx] = 3;
                  VirtualKeypad.touchX[touchIdx] = TouchInput.getTouch(touchIdx).x;
                  VirtualKeypad.touchY[touchIdx] = TouchInput.getTouch(touchIdx).y;
                  ShortcutManager.selectedSlot = index * 5 + col;
                  return true;
               }
            } else if (this.slots[col].isHitAt(touchIdx)) {
               VirtualKeypad.touchState[touchIdx] = 3;
               VirtualKeypad.touchX[touchIdx] = TouchInput.getTouch(touchIdx).x;
               VirtualKeypad.touchY[touchIdx] = TouchInput.getTouch(touchIdx).y;
               ShortcutManager.selectedSlot = index * 5 + col;
               return true;
            }
         }

         return false;
      }

      /**
       * Follows the finger horizontally for page rows, but not while the auto item slot is held. A
       * move of scale or more in one event is dropped without updating the recorded point, so the
       * next event is measured from the old point.
       */
      public void dragRow(int touchIdx, int index) {
         if (index != 3 && (GameConfig.autoItemEnabled != 1 || !ShortcutManager.isDragging())) {
            float deltaX = TouchInput.getTouch(touchIdx).x - VirtualKeypad.touchX[touchIdx];
            if (Math.abs(deltaX) >= ShortcutManager.getScale()) {
               return;
            }

            this.position[0] = (int)(this.position[0] + deltaX);
            this.position[0] = Math.max(this.position[0], ShortcutManager.getPositions()[0]);
            this.position[0] = Math.min(this.position[0], ShortcutManager.getPositions()[1]);
            // Outside new layout stages 2 to 4, the first time the row comes within slotSpacing of
            // centerX it is marked snapped and selectedSlot is cleared, so the release selects no
            // row slot.
            if (!this.snapped
               && (
                  GameConfig.newLayout != 1
                     || ShortcutManager.getInstance().getStage() != 2
                        && ShortcutManager.getInstance().getStage() != 3
                        && ShortcutManager.getInstance().getStage() != 4
               )
               && Math.abs(this.position[0] - ShortcutManager.getCenterX()) < slotSpacing) {
               this.snapped = true;
               ShortcutManager.selectedSlot = -1;
            }

            for (int col = 0; col < 5; col++) {
               this.slots[col].setPosition(this.position[0] + slotSpacing * col, this.position[1]);
            }

            // Recording the new point makes the next delta relative to this event.
            VirtualKeypad.touchX[touchIdx] = TouchInput.getTouch(touchIdx).x;
            VirtualKeypad.touchY[touchIdx] = TouchInput.getTouch(touchIdx).y;
         }
      }

      /**
       * Decides where the released row settles by setting rowActive, which scrollRow then follows:
       * a row heading to positions[1] flips to 0 when left far enough left, and a row at 0 flips
       * back to 1 when moved far enough right.
       */
      public void releaseRow(int touchIdx, int index) {
         if (rowActive[index] == 1) {
            if (GameConfig.newLayout == 1
               && (
                  ShortcutManager.getInstance().getStage() == 2
                     || ShortcutManager.getInstance().getStage() == 3
                     || ShortcutManager.getInstance().getStage() == 4
               )) {
               // New layout stages 2 to 4: flips once the row is at least one slotSpacing left of
               // positions[1]; every row is set to 1 first, so this row alone heads to
               // positions[0].
               if (this.position[0] - ShortcutManager.getPositions()[1] <= -slotSpacing) {
                  for (int row = 0; row < ShortcutManager.ROW_COUNT; row++) {
                     rowActive[row] = 1;
                  }

                  rowActive[index] = 0;
                  this.snapped = true;
                  ShortcutManager.selectedSlot = -1;
               }
            } else if (this.position[0] - ShortcutManager.getCenterX() < slotSpacing) {
               for (int row = 0; row < ShortcutManager.ROW_COUNT; row++) {
                  rowActive[row] = 1;
               }

               rowActive[index] = 0;
            }
         } else if (GameConfig.newLayout == 1
            && (
               ShortcutManager.getInstance().getStage() == 2
                  || ShortcutManager.getInstance().getStage() == 3
                  || ShortcutManager.getInstance().getStage() == 4
            )) {
            // Returns to 1 once the row is at least one slotSpacing right of positions[0].
            if (ShortcutManager.getPositions()[0] - this.position[0] <= -slotSpacing) {
               rowActive[index] = 1;
               this.snapped = true;
               ShortcutManager.selectedSlot = -1;
            }
         } else if (ShortcutManager.getCenterX() - this.position[0] < slotSpacing) {
            rowActive[index] = 1;
         }
      }

      /**
       * The column is selectedSlot % 5, so selectedSlot must lie in this row, which onTouchUp2
       * ensures by taking the row from it. Returns true whenever the touch is inside the row area,
       * whether or not a slot was used.
       */
      public boolean trySelectSlot(int touchIdx, int index) {
         if (this.position[0] < TouchInput.getTouch(touchIdx).x
            && TouchInput.getTouch(touchIdx).x < this.position[0] + slotSize[0]
            && this.position[1] < TouchInput.getTouch(touchIdx).y
            && TouchInput.getTouch(touchIdx).y < this.position[1] + slotSize[1]) {
            // In new layout stages 2 to 4 an empty slot cannot be tapped; isTapped also requires
            // the slot to be enabled.
            if ((
                  GameConfig.newLayout == 0
                     || ShortcutManager.getMenuStage() != 2
                        && ShortcutManager.getMenuStage() != 3
                        && ShortcutManager.getMenuStage() != 4
                     || this.slots[ShortcutManager.selectedSlot % 5].icon != null
               )
               && this.slots[ShortcutManager.selectedSlot % 5].isTapped(touchIdx)) {
               // Quick use: tapping the current slot activates it; tapping another slot makes it
               // current and, for types 0 to 5, passes its skill data to EffectTarget without
               // activating it.
               if (ShortcutManager.isDragEnabled() && GameConfig.quickUse == 1) {
                  if (ShortcutManager.currentSlot == ShortcutManager.selectedSlot) {
                     this.slots[ShortcutManager.currentSlot % 5].activate();
                  } else {
                     ShortcutSlot slot = this.slots[ShortcutManager.selectedSlot % 5];
                     switch (slot.type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                           EffectTarget.getInstance3().handleEvent(NativeConnection.getSkillData(slot.id));
                           break;
                        default:
                     }

                     ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                  }
               } else {
                  // Without quick use one tap both makes the slot current and activates it.
                  ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                  this.slots[ShortcutManager.selectedSlot % 5].activate();
               }
            }

            return true;
         } else {
            return false;
         }
      }

      /**
       * Row 3 counterpart of trySelectSlot with no row area test; it returns true only when the
       * slot itself is tapped.
       */
      public boolean trySelectSlotRow3(int touchIdx, int index) {
         if (this.slots[ShortcutManager.selectedSlot % 5].isTapped(touchIdx)) {
            if (ShortcutManager.isDragEnabled() && GameConfig.quickUse == 1) {
               if (ShortcutManager.currentSlot == ShortcutManager.selectedSlot) {
                  this.slots[ShortcutManager.currentSlot % 5].activate();
               } else {
                  ShortcutSlot slot = this.slots[ShortcutManager.selectedSlot % 5];
                  switch (slot.type) {
                     case 0:
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                        EffectTarget.getInstance3().handleEvent(NativeConnection.getSkillData(slot.id));
                        break;
                     default:
                  }

                  ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
               }
            } else {
               ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
               this.slots[ShortcutManager.selectedSlot % 5].activate();
            }

            return true;
         } else {
            return false;
         }
      }

      /**
       * One shortcut: type decides how id and count are read, which icon and text are drawn and
       * what activate does, and -1 or an unknown type is an empty slot. Sprites, panels, name
       * tables and the phrase list are static and shared by every slot.
       */
      public static class ShortcutSlot {
         /**
          * Frame drawn behind every slot at slot size; moveLayerTo also draws it at snapLimit.
          */
         static Sprite iconLayer;
         /**
          * Highlight sprite at 18/16 of the slot size, drawn centered under the current slot.
          */
         static Sprite backLayer;
         /**
          * Panel behind level and count numbers.
          */
         static ColorPolygon dimPanel;
         /**
          * Panel behind text labels, resized for each line.
          */
         static ColorPolygon labelPanel;
         /**
          * Set to 1 by type 11 id 0 and to 2 by type 11 id 6.
          */
         public static int pendingMenu;
         /**
          * Built once by the first slot created; its positions are type 10 ids, and ids past its
          * end stand for fixed phrases.
          */
         private static List<SlotMenuItem> phrases;
         /**
          * Icon width and height in pixels, set by initialize.
          */
         static int[] slotSize = new int[2];
         /**
          * Type 7 texts by id; index 0 is a dash placeholder and indexes 6 and 7 share a text.
          */
         private static final String[] islandTitles = new String[]{
            "---------",
            ISFramework.getString("island_t_put"),
            ISFramework.getString("island_t_select"),
            ISFramework.getString("island_t_select_r"),
            ISFramework.getString("island_t_picup"),
            ISFramework.getString("island_t_move"),
            ISFramework.getString("island_t_height"),
            ISFramework.getString("island_t_height"),
            ISFramework.getString("island_t_undo"),
            ISFramework.getString("island_t_redo")
         };
         /**
          * Type 11 texts by id; getMenuName replaces some entries from current state.
          */
         private static final String[] menuNames = new String[]{
            ISFramework.getString("format_system_menu_screen_shot_a"),
            ISFramework.getString("to_island"),
            ISFramework.getString("item_equip"),
            ISFramework.getString("quest"),
            ISFramework.getString("product_production"),
            ISFramework.getString("han_shortcut"),
            ISFramework.getString("format_system_menu_screen_shot_b"),
            ISFramework.getString("system"),
            ISFramework.getString("black_list_han"),
            ISFramework.getString("filter_han"),
            ISFramework.getString("item"),
            ISFramework.getString("log_on"),
            ISFramework.getString("log_on"),
            ISFramework.getString("dash"),
            ISFramework.getString("log_on"),
            ISFramework.getString("shortcut_status"),
            ISFramework.getString("shortcut_shop"),
            "",
            ISFramework.getString("shortcut_party_lottery_shortcut_icon")
         };
         /**
          * Type 0 texts by id.
          */
         private static final String[] targetNames = new String[]{
            "",
            ISFramework.getString("attack"),
            "",
            ISFramework.getString("target_enemy_change_icon"),
            ISFramework.getString("target_player_change_icon"),
            ISFramework.getString("target_vicinage_change_icon")
         };
         /**
          * Type 13 texts by id.
          */
         private static final String[] statusNames = new String[]{
            ISFramework.getString("online_status_shortcut_none"),
            ISFramework.getString("online_status_shortcut_party"),
            ISFramework.getString("online_status_shortcut_busy"),
            ISFramework.getString("online_status_shortcut_away"),
            ISFramework.getString("online_status_shortcut_guild"),
            ISFramework.getString("online_status_shortcut_group"),
            ISFramework.getString("online_status_shortcut_coop"),
            ISFramework.getString("online_status_shortcut_friend"),
            ISFramework.getString("online_status_shortcut_lineup")
         };
         /**
          * Slot icon; null for an empty slot or when none was found.
          */
         Sprite icon;
         /**
          * Whether the slot can be hit or tapped; draw dims the icon when false.
          */
         boolean enabled;
         /**
          * Inventory item id used by types 3 and 4, which can differ from id when the item was
          * matched by variant.
          */
         public int targetId;
         /**
          * Text drawn in place of the type text when not empty; set for the auto item slot.
          */
         public String label = "";
         private final int[] position;
         public int id;
         /**
          * Meaning depends on type: item units for 3 and 4, a base level for 1 and 2, flag bits
          * for 5 under the trade list, and for type 8 the page in data up to version 6.
          */
         public int count;
         /**
          * -1 until assigned.
          */
         public int type;

         public ShortcutSlot(int x, int y) {
            this.position = new int[]{x, y};
            this.id = 0;
            this.count = 0;
            this.type = -1;
            this.initMenu();
         }

         /**
          * These name getters return a placeholder text for indexes outside their table.
          */
         private static String getIslandTitle(int index) {
            return index >= 0 && index < islandTitles.length ? islandTitles[index] : "--";
         }

         private static String getOnlineStatusName(int index) {
            return index >= 0 && index < statusNames.length ? statusNames[index] : "--";
         }

         /**
          * Some ids show the log-off text while their feature is off: 11 while the player cannot
          * move, 12 while VicinageManager is not passive, 14 while the camera is disabled; id 0
          * has its own text when productSelect is 0.
          */
         private static String getMenuName(int index) {
            if (index >= 0 && index < menuNames.length) {
               if (GameConfig.productSelect == 0 && index == 0) {
                  return ISFramework.getString("format_system_menu_screen_shot");
               } else if (index == 11 && !PlayerActor.getInstance2().isCanMove()) {
                  return ISFramework.getString("log_off");
               } else if (index == 12 && !VicinageManager.getInstance().isPassive()) {
                  return ISFramework.getString("log_off");
               } else {
                  return index == 14 && !CameraManager.getInstance().isEnabled()
                     ? ISFramework.getString("log_off")
                     : menuNames[index];
               }
            } else {
               return "--";
            }
         }

         public static int[] getSize() {
            return slotSize;
         }

         /**
          * Returns the live array, so writing to it moves the slot.
          */
         static int[] getPosition(ShortcutSlot slot) {
            return slot.position;
         }

         /**
          * These static wrappers let the manager call the private per-type refresh methods.
          */
         static void refreshStatus(ShortcutSlot slot) {
            slot.refreshMenuState();
         }

         static void refreshPartyState(ShortcutSlot slot) {
            slot.refreshTransformState();
         }

         static void refreshIconState(ShortcutSlot slot) {
            slot.refreshTypeState();
         }

         static void refreshLevel(ShortcutSlot slot) {
            slot.refreshSkillState();
         }

         static void refreshEnabled(ShortcutSlot slot) {
            slot.refreshUnlocks();
         }

         /**
          * Recomputes count and enabled for types 3, 4 and 5; other types are left unchanged.
          */
         private void refreshMenuState() {
            int slotType = this.type;
            boolean available = false;
            if (slotType != 3 && slotType != 4) {
               if (slotType == 5) {
                  // Trade list mode keeps bit 1 of count and recomputes bit 0: set when an
                  // equipment item (category 3) has this id as its variant.
                  if (GameConfig.tradeList == 1) {
                     this.count &= ~1;
                     Vector equipment = ItemInventory.getInstance().getItemsByCategory(3);
                     boolean equipped = false;

                     for (int i = 0; i < equipment.size(); i++) {
                        ShopItem item = (ShopItem)equipment.get(i);
                        if (this.id == item.getVariant()) {
                           this.count |= 1;
                           equipped = true;
                           break;
                        }
                     }

                     // Each later rule can withdraw availability: a tradeable item without a
                     // craftable ingredient, a tradeable or skill-category item whose part code
                     // differs from the equipped weapon's, that item being the equipped weapon, or
                     // a restricted item that is the sub weapon.
                     if (equipped) {
                        ShopItem item = ItemInventory.getInstance().findItem(this.id);
                        if (item != null && this.isTradeable(item) && !ItemInventory.getInstance().hasCraftableIngredient(item)) {
                           equipped = false;
                        }
                     }

                     if (equipped) {
                        ShopItem item = ItemInventory.getInstance().findItem(this.id);
                        if (item != null && this.isMenuActive(item)) {
                           ShopItem weapon = ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getWeaponId());
                           if (weapon != null && weapon.getPartCode() != item.getPartCode()) {
                              equipped = false;
                           }
                        }
                     }

                     if (equipped) {
                        ShopItem item = ItemInventory.getInstance().findItem(this.id);
                        if (item != null && this.isMenuActive(item) && this.id == PlayerActor.getInstance2().getWeaponId()) {
                           equipped = false;
                        }
                     }

                     ShopItem item;
                     if (!equipped
                        || (item = ItemInventory.getInstance().findItem(this.id)) == null
                        || !this.isRestricted(item)
                        || this.id != PlayerActor.getInstance2().getSubWeaponId()) {
                        available = equipped;
                     }

                     // assign resets enabled to true and reloads the icon, so the computed value
                     // is stored after it, and only when it changed.
                     if (this.enabled != available) {
                        this.assign(this.type, this.id, this.count);
                        this.enabled = available;
                     }

                     return;
                  }

                  // Without the trade list, count becomes 1 when an equipment item has this id as
                  // its variant and 0 otherwise.
                  this.count = 0;
                  Vector equipment = ItemInventory.getInstance().getItemsByCategory(3);

                  for (int i = 0; i < equipment.size(); i++) {
                     ShopItem item = (ShopItem)equipment.get(i);
                     if (this.id == item.getVariant()) {
                        this.count = 1;
                        available = true;
                        break;
                     }
                  }

                  if (this.enabled != available) {
                     this.assign(this.type, this.id, this.count);
                     this.enabled = available;
                  }
               }

               return;
            }

            // Types 3 and 4: units of all items with this id are summed, so stacks of 5 and 3 give
            // a count of 8.
            Vector items = ItemInventory.getInstance().getItemsById(this.id);
            if (items.size() != 0) {
               this.targetId = this.id;
               int total = 0;

               for (ShopItem item : (Vector<ShopItem>)items) {
                  total += item.getSlotNum();
               }

               this.count = total;
               if (total > 0) {
                  this.enabled = true;
                  return;
               }
            } else {
               // No item with this id: category type - 3 (0 for type 3, 1 for type 4) is searched
               // for an item whose variant is id or whose id is the remembered targetId, and the
               // slot is rebound to that item's id; the search stops at the first such item that
               // has units.
               Vector candidates = ItemInventory.getInstance().getItemsByCategory(this.type - 3);

               for (int i = 0; i < candidates.size(); i++) {
                  ShopItem item = (ShopItem)candidates.get(i);
                  if (this.id == item.getVariant() || this.targetId == item.getItemId()) {
                     this.targetId = item.getItemId();
                     this.id = item.getItemId();
                     this.count = item.getSlotNum();
                     if (item.getSlotNum() > 0) {
                        this.enabled = true;
                        return;
                     }
                  }
               }
            }

            // No matching item with units: count 0 and disabled.
            this.count = 0;
            this.enabled = false;
         }

         /**
          * Type 1 only: id 1 becomes type 0 id 1. Otherwise the slot is enabled only when
          * BattleState lists an effect whose limit equals id, it is not in the first group, and
          * count does not exceed its rarity.
          */
         private void refreshTransformState() {
            if (this.type == 1) {
               if (this.id == 1) {
                  this.assign(0, 1, 1);
                  return;
               }

               Vector effects = BattleState.getInstance().getEffects2();

               for (int i = 0; i < effects.size(); i++) {
                  CharacterStats stats = (CharacterStats)effects.get(i);
                  if (this.id == stats.getLimit()) {
                     if (stats.isFirstGroup()) {
                        this.enabled = false;
                     } else if (this.count <= stats.getRarity()) {
                        this.enabled = true;
                     } else {
                        this.enabled = false;
                     }

                     return;
                  }
               }

               this.enabled = false;
            }
         }

         /**
          * Type 2 counterpart of refreshTransformState, checking BattleState items instead of
          * effects.
          */
         private void refreshTypeState() {
            if (this.type == 2) {
               if (this.id == 1) {
                  this.assign(0, 1, 1);
                  return;
               }

               Vector items = BattleState.getInstance().getItems();

               for (int i = 0; i < items.size(); i++) {
                  CharacterStats stats = (CharacterStats)items.get(i);
                  if (this.id == stats.getLimit()) {
                     if (stats.isFirstGroup()) {
                        this.enabled = false;
                     } else if (this.count <= stats.getRarity()) {
                        this.enabled = true;
                     } else {
                        this.enabled = false;
                     }

                     return;
                  }
               }

               this.enabled = false;
            }
         }

         /**
          * Type 12: id 0 is always enabled; other ids need a PlacementRegistry entry for id and
          * count.
          */
         private void refreshSkillState() {
            if (this.type == 12) {
               if (this.id == 0) {
                  this.enabled = true;
                  return;
               }

               if (PlacementRegistry.getInstance().contains(this.id, this.count)) {
                  this.enabled = true;
               } else {
                  this.enabled = false;
               }
            }
         }

         public static void moveLayerTo(int x, int y) {
            iconLayer.setOffset(x, y);
            iconLayer.draw();
         }

         /**
          * Also builds the two panels, so slotSize must be set first: the dim panel is a third of
          * the slot and the label panel starts empty and is resized per line.
          */
         public static void loadIconLayer(String path) {
            iconLayer = new Sprite();
            iconLayer.loadFromZip("ui.zip", "ui" + path);
            iconLayer.setSize(slotSize[0], slotSize[1]);
            dimPanel = new ColorPolygon(0, 0, slotSize[0] / 3, slotSize[1] / 3);
            dimPanel.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
            labelPanel = new ColorPolygon(0, 0, 0, 0);
            labelPanel.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
         }

         public static void loadBackLayer(String path) {
            backLayer = new Sprite();
            backLayer.loadFromZip("ui.zip", "ui" + path);
            // 18/16 of the slot: 72 pixels for a 64 pixel slot.
            backLayer.setSize(slotSize[0] * 18 / 16, slotSize[1] * 18 / 16);
         }

         /**
          * Type 6 availability comes from MotionManager.
          */
         private void refreshUnlocks() {
            if (this.type == 6) {
               this.enabled = MotionManager.getInstance().isAllowed(this.id);
            }
         }

         /**
          * Draws the label centered under the icon in the lower third, using the icon width, so a
          * labelled slot needs an icon; returns false when there is no label so draw shows the
          * type text instead.
          */
         private boolean drawLabelPart(int x, int y) {
            if (this.label == "") {
               return false;
            } else {
               GlTextRenderer.setFontSize(slotSize[1] / 3);
               int textWidth = (int)GlTextRenderer.measureTextWidth(this.label);
               labelPanel.setSize(textWidth, slotSize[1] / 3);
               int halfWidth = textWidth / 2;
               labelPanel.setPosition(this.icon.getWidth() / 2 + x - halfWidth, slotSize[1] * 2 / 3 + y);
               labelPanel.draw();
               GlTextRenderer.setTextColor(-1);
               GlTextRenderer.drawText(this.label, x + this.icon.getWidth() / 2 - halfWidth, y + slotSize[1] * 2 / 3);
               return true;
            }
         }

         /**
          * Runs in every constructor but fills the list once. Categories are added in order, fixed
          * phrase only in fixed phrase mode 0 and online status only when enabled, so with fixed
          * phrases off online status takes position 6.
          */
         private void initMenu() {
            if (phrases == null) {
               phrases = new ArrayList<>();
               phrases.add(new SlotMenuItem(ShortcutCategory.PARTY, ISFramework.getString("han_party")));
               phrases.add(new SlotMenuItem(ShortcutCategory.GUILD, ISFramework.getString("guild")));
               phrases.add(new SlotMenuItem(ShortcutCategory.FRIEND_LIST, ISFramework.getString("han_friend_list")));
               phrases.add(new SlotMenuItem(ShortcutCategory.GROUP, ISFramework.getString("group")));
               phrases.add(new SlotMenuItem(ShortcutCategory.POST, ISFramework.getString("post")));
               phrases.add(new SlotMenuItem(ShortcutCategory.TARGET, ISFramework.getString("han_target")));
               if (GameConfig.fixedPhraseMode == 0) {
                  phrases.add(new SlotMenuItem(ShortcutCategory.FIXED_PHRASE, ISFramework.getString("fixed_phrase")));
               }

               if (GameConfig.onlineStatusEnabled == 1) {
                  phrases.add(new SlotMenuItem(ShortcutCategory.ONLINE_STATUS, ISFramework.getString("online_status")));
               }
            }
         }

         private static String getTargetName(int index) {
            return index >= 0 && index < targetNames.length ? targetNames[index] : "--";
         }

         /**
          * ids below the list size name a category; in fixed phrase mode 0 larger ids name phrase
          * id - list size, cut to 6 characters in region 1 and 4 elsewhere, or a numbered fallback
          * text when no such phrase exists.
          */
         private String getPhraseName(int index) {
            if (index >= 0 && index < phrases.size()) {
               return phrases.get(index).getTitle();
            }

            if (GameConfig.fixedPhraseMode == 0) {
               int phraseIndex = index - phrases.size();
               if (FixedPhraseScreen.getInstance().hasPhrase(phraseIndex)) {
                  String phrase = FixedPhraseScreen.getInstance().getPhrase(phraseIndex);
                  int maxLength;
                  if (ReportConfig.getRegion() == 1) {
                     maxLength = 6;
                  } else {
                     maxLength = 4;
                  }

                  return phrase.length() > maxLength ? phrase.substring(0, maxLength) : phrase;
               }

               return ISFramework.getString("fixed_phrase") + (index - phrases.size());
            }

            return "--";
         }

         /**
          * Prefers the player's current motion name when its id matches; otherwise the first
          * motion of the set.
          */
         private static String getMotionName(int motionId) {
            if (PlayerActor.getInstance2().motionState.getMotionId() == motionId) {
               return PlayerActor.getInstance2().motionState.getMotion().name;
            }

            MotionManager.MotionSet motionSet = MotionManager.getInstance().getMotionSet(motionId);
            if (motionSet != null && motionSet.get(0) != null) {
               return motionSet.get(0).name;
            }

            return "--";
         }

         /**
          * Type 14 names: id 0 is the fixed phrase title and id n names phrase n - 1.
          */
         private String getPhraseFallback(int index) {
            if (index == 0) {
               return ISFramework.getString("fixed_phrase");
            }

            FixedPhraseScreen screen = FixedPhraseScreen.getInstance();
            int phraseIndex = index - 1;
            if (screen.hasPhrase(phraseIndex)) {
               String phrase = FixedPhraseScreen.getInstance().getPhrase(phraseIndex);
               int maxLength;
               if (ReportConfig.getRegion() == 1) {
                  maxLength = 6;
               } else {
                  maxLength = 4;
               }

               return phrase.length() > maxLength ? phrase.substring(0, maxLength) : phrase;
            }

            return ISFramework.getString("fixed_phrase") + phraseIndex;
         }

         /**
          * True for a tradeable item or a skill-category item; null gives false.
          */
         public boolean isMenuActive(ShopItem item) {
            if (item == null) {
               return false;
            } else {
               return this.isTradeable(item) || this.isSkillCategory(item);
            }
         }

         public boolean isSkillCategory(ShopItem item) {
            if (item == null) {
               return false;
            } else {
               // Uses the low four bits of the category, so 24 % 16 = 8 counts.
               return item.getCategory() % 16 == 8;
            }
         }

         public boolean isTradeable(ShopItem item) {
            if (item == null) {
               return false;
            } else {
               // Category low bits 3 with count bit 1 set; isRestricted is the same with bit 1
               // clear, so a category 3 item is exactly one of the two.
               return item.getCategory() % 16 == 3 && (this.count & 2) == 2;
            }
         }

         public boolean isRestricted(ShopItem item) {
            if (item == null) {
               return false;
            } else {
               return item.getCategory() % 16 == 3 && (this.count & 2) == 0;
            }
         }

         /**
          * Hit test of the slot rectangle with the edges excluded; a disabled slot gives false.
          */
         public boolean isHitAt(int touchIdx) {
            if (this.enabled
               && this.position[0] < TouchInput.getTouch(touchIdx).x
               && TouchInput.getTouch(touchIdx).x < this.position[0] + slotSize[0]
               && this.position[1] < TouchInput.getTouch(touchIdx).y
               && TouchInput.getTouch(touchIdx).y < this.position[1] + slotSize[1]) {
               return true;
            } else {
               return false;
            }
         }

         /**
          * Same test as isHitAt, and on a hit also calls ISFramework.moveTo with the touch point.
          */
         public boolean isTapped(int touchIdx) {
            if (this.enabled
               && this.position[0] < TouchInput.getTouch(touchIdx).x
               && TouchInput.getTouch(touchIdx).x < this.position[0] + slotSize[0]
               && this.position[1] < TouchInput.getTouch(touchIdx).y
               && TouchInput.getTouch(touchIdx).y < this.position[1] + slotSize[1]) {
               ISFramework.moveTo(
                  (int)TouchInput.getTouch(touchIdx).x, (int)TouchInput.getTouch(touchIdx).y
               );
               return true;
            } else {
               return false;
            }
         }

         /**
          * Stores the contents and resolves the icon and any derived count per type; enabled is
          * reset to true, so callers that compute availability set it afterwards. Found icons are
          * sized to slotSize.
          */
         public void assign(int slotType, int slotId, int slotCount) {
            this.type = slotType;
            this.id = slotId;
            this.count = slotCount;
            this.enabled = true;
            int total = 0;
            switch (slotType) {
               case 0:
                  // Type 0 picks icons for ids 1 to 5; for other ids the icon field is left as it
                  // was.
                  if (slotId == 1) {
                     this.icon = IconCache.getInstance().getEffectIcon();
                  } else if (slotId == 2) {
                     this.icon = IconCache.getInstance().getIconById(49);
                  } else if (slotId == 3) {
                     this.icon = IconCache.getInstance().getEffectIcon();
                  } else if (slotId == 4) {
                     this.icon = IconCache.getInstance().getIconById(157);
                  } else if (slotId == 5) {
                     this.icon = IconCache.getInstance().getIconById(41);
                  }

                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 1:
               case 2:
                  this.icon = IconCache.getInstance().getIconById(slotId);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 3: {
                  // Falls back to a generic icon when the item has none.
                  if ((this.icon = IconCache.getInstance().getItemIcon(this.id)) == null) {
                     this.icon = IconCache.getInstance().getIcon07();
                  }

                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }

                  // Count is recomputed from inventory whatever count was passed: the units summed
                  // over items with this id, or the found item's units, or 0 when there is none.
                  Vector items = ItemInventory.getInstance().getItemsById(this.id);
                  if (items.size() == 0) {
                     ShopItem item = ItemInventory.getInstance().findItem(this.id);
                     if (item == null) {
                        this.count = 0;
                        return;
                     }

                     this.targetId = item.getItemId();
                     this.count = item.getSlotNum();
                     return;
                  }

                  this.targetId = this.id;

                  for (ShopItem item : (Vector<ShopItem>)items) {
                     total += item.getSlotNum();
                  }

                  this.count = total;
                  return;
               }
               case 4: {
                  if ((this.icon = IconCache.getInstance().getItemIcon(this.id)) == null) {
                     this.icon = IconCache.getInstance().getFallbackItemIcon();
                  }

                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }

                  Vector items = ItemInventory.getInstance().getItemsById(this.id);
                  if (items.size() == 0) {
                     ShopItem item = ItemInventory.getInstance().findItem(this.id);
                     if (item == null) {
                        this.count = 0;
                        return;
                     }

                     this.targetId = item.getItemId();
                     this.count = item.getSlotNum();
                     return;
                  }

                  this.targetId = this.id;

                  for (ShopItem item : (Vector<ShopItem>)items) {
                     total += item.getSlotNum();
                  }

                  this.count = total;
                  return;
               }
               case 5: {
                  // Trade list mode: bit 1 of count chooses between the item's type icon and a
                  // category 24 shortcut icon, a missing item gets the transform icon, and count
                  // keeps its flag bits.
                  if (GameConfig.tradeList == 1) {
                     // Requests the item list when inventory is empty, before looking the item up.
                     if (ItemInventory.getInstance().getItemCount() == 0) {
                        NativeConnection.loadItemList();
                     }

                     ShopItem item = ItemInventory.getInstance().findItem(this.id);
                     if (item != null) {
                        int flags = this.count;
                        if ((flags & 2) == 0) {
                           this.icon = item.getTypeInfo().getIcon();
                        } else if ((flags & 2) == 2) {
                           ItemCategoryTable.CategoryInfo category = ItemCategoryTable.getInstance().getCategory(24);
                           this.icon = IconCache.getInstance().getShortcutIcon(category);
                        }
                     } else {
                        this.icon = IconCache.getInstance().getTransformIcon();
                     }

                     if (this.icon != null) {
                        this.icon.setSize(slotSize[0], slotSize[1]);
                     }
                     break;
                  }

                  if (ItemInventory.getInstance().getItemCount() == 0) {
                     NativeConnection.loadItemList();
                  }

                  ShopItem item = ItemInventory.getInstance().findItem(this.id);
                  if (item != null) {
                     this.icon = item.getTypeInfo().getIcon();
                  } else {
                     this.icon = IconCache.getInstance().getTransformIcon();
                  }

                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }

                  // Without the trade list, count is forced to 1.
                  this.count = 1;
                  return;
               }
               case 6:
                  this.icon = IconCache.getInstance().getSkillIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }

                  this.count = 1;
                  return;
               case 7:
                  this.icon = IconCache.getInstance().getIslandIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 8:
                  // data up to version 6 kept the page number in the count field
                  if (ShortcutManager.getDataVersion() <= 6) {
                     this.id = this.count;
                  }

                  this.icon = IconCache.getInstance().getKiriIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 9:
                  this.icon = IconCache.getInstance().getPetIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 10:
                  // ids past the phrase list are fixed phrases and share one icon.
                  if (phrases.size() <= this.id) {
                     this.icon = IconCache.getInstance().getChatTypeIcon(ShortcutCategory.FIXED_PHRASE);
                  } else {
                     this.icon = IconCache.getInstance().getChatTypeIcon(phrases.get(this.id).getType());
                  }

                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 11:
                  this.icon = IconCache.getInstance().getSystemIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 12:
                  this.icon = IconCache.getInstance().getTransformIconById(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 13:
                  this.icon = IconCache.getInstance().getOnlineStatusIcon(this.id);
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               case 14:
                  this.icon = IconCache.getInstance().getFallbackIcon();
                  if (this.icon != null) {
                     this.icon.setSize(slotSize[0], slotSize[1]);
                  }
                  break;
               // Unknown types, -1 included, clear the slot; enabled stays true as set above.
               default:
                  this.icon = null;
                  this.id = 0;
                  this.count = 0;
            }
         }

         /**
          * Records the slot with ChatCommandSender first, then acts by type. Types 1 to 4 and 9,
          * and type 0 id 2, do nothing while NativeConnection reports busy.
          */
         public void activate() {
            ChatCommandSender.getInstance().recordPosition(this.type, this.id, this.count);
            switch (this.type) {
               case 0:
                  // Type 0: id 1 changes transform to 1 when EffectTarget accepts action 1, id 2
                  // starts a capture session; with the extended menu, ids 3, 4 and 5 set an
                  // EffectTarget target.
                  if (this.id == 1) {
                     if (EffectTarget.getInstance3().handleAction(1)) {
                        PlayerActor.getInstance2().changeTransform(1, 1);
                     }
                  } else if (this.id == 2) {
                     if (NativeConnection.getBusyState() != 0) {
                        break;
                     }

                     CaptureController.getInstance().getSession().start();
                  }

                  if (GameConfig.extendedMenu == 1) {
                     if (this.id == 3) {
                        BattleCharacter target = EffectTarget.getInstance3().findNearestItem();
                        if (target != null) {
                           EffectTarget.getInstance3().setTarget(target.getTargetIdValue(), 1);
                           return;
                        }
                        break;
                     }

                     if (this.id == 4) {
                        EffectTarget.getInstance3().setTarget(PlayerActor.getInstance2().getJobId(), 10);
                        return;
                     }

                     if (this.id == 5) {
                        FieldCharacter target = EffectTarget.getInstance3().findNearestMonster();
                        if (target != null) {
                           EffectTarget.getInstance3().setTarget(target.getCharId(), 2);
                        }
                     }
                  }
                  break;
               case 1:
                  if (NativeConnection.getBusyState() != 0) {
                     break;
                  }

                  if (this.id == 1) {
                     if (EffectTarget.getInstance3().handleAction(1)) {
                        PlayerActor.getInstance2().changeTransform(1, 1);
                     }
                     break;
                  }

                  if (this.enabled && EffectTarget.getInstance3().handleEvent(NativeConnection.getSkillData(this.id))) {
                     PlayerActor.getInstance2().changeTransform(this.id, this.count);
                  }
                  break;
               case 2:
                  if (NativeConnection.getBusyState() == 0
                     && this.enabled
                     && EffectTarget.getInstance3().handleEvent(NativeConnection.getSkillData(this.id))) {
                     PlayerActor.getInstance2().changeTransform(this.id, this.count);
                  }
                  break;
               case 3:
               case 4:
                  // Types 3 and 4 use the first held item with this id through its variant, or id
                  // itself when none is held; they need enabled and skip id 10385.
                  if (NativeConnection.getBusyState() == 0 && this.id != 10385 && this.enabled) {
                     PlayerActor.getInstance2().clearSkillState();
                     if (EffectTarget.getInstance3().handleAction(7)) {
                        Vector items = ItemInventory.getInstance().getItemsById(this.id);
                        if (items.size() != 0) {
                           ItemInventory.getInstance().useItem(((ShopItem)items.get(0)).getVariant());
                        } else {
                           ItemInventory.getInstance().useItem(this.id);
                        }

                        EffectTarget.getInstance3().setActive(false);
                     }
                  }
                  break;
               case 5:
                  // Type 5 under the trade list: restricted items and items that are neither call
                  // equipItem, tradeable items call tryEquipItem; EffectTarget must accept action
                  // 7 first.
                  if (this.enabled) {
                     if (GameConfig.tradeList == 1) {
                        if (EffectTarget.getInstance3().handleAction(7)) {
                           ShopItem item = ItemInventory.getInstance().findItem(this.id);
                           if (item != null) {
                              if (this.isRestricted(item)) {
                                 PlayerActor.getInstance2().equipItem(this.id);
                                 EffectTarget.getInstance3().setActive(false);
                              } else if (this.isTradeable(item)) {
                                 PlayerActor.getInstance2().tryEquipItem(this.id);
                                 EffectTarget.getInstance3().setActive(false);
                              } else {
                                 PlayerActor.getInstance2().equipItem(this.id);
                                 EffectTarget.getInstance3().setActive(false);
                              }
                           }
                        }
                     } else if (EffectTarget.getInstance3().handleAction(7)) {
                        PlayerActor.getInstance2().equipItem(this.id);
                        EffectTarget.getInstance3().setActive(false);
                     }
                  }
                  break;
               case 6:
                  if (this.enabled) {
                     PlayerActor.getInstance2().useSkill(this.id, true, true);
                  }
                  break;
               case 7:
                  IslandManager2.getInstance().setMode(this.id);
                  break;
               case 8:
                  // Type 8 changes the page through handlePage.
                  this.handlePage(this.id);
                  break;
               case 9:
                  if (NativeConnection.getBusyState() != 0) {
                     break;
                  }

                  // Type 9 ids 0 to 2 summon, cycle the instruction and switch to the next pet;
                  // other ids do nothing.
                  switch (this.id) {
                     case 0:
                        PetManager.getInstance().summonPet();
                        break;
                     case 1:
                        PetManager.getInstance().cycleInstruct();
                        break;
                     case 2:
                        PetManager.getInstance().switchNext();
                        break;
                     default:
                        break;
                  }
                  break;
               case 10:
                  // Type 10 ids past the phrase list speak fixed phrase id - list size.
                  if (phrases.size() <= this.id) {
                     if (GameConfig.fixedPhraseMode == 0) {
                        FixedPhraseScreen.getInstance().speak(this.id - phrases.size());
                     }
                     break;
                  }

                  switch (phrases.get(this.id).getType()) {
                     case PARTY:
                        // The party screen opens when partyCheck is not 0 or at least two
                        // applicants are listed; otherwise a message is logged.
                        if (GameConfig.partyCheck == 0
                           && GuildInfo.getInstance().getInviteList().getApplicantList().size() < 2) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("independents_party"));
                        } else {
                           ShortcutManager.openMenuScreen(41);
                        }
                        break;
                     case GUILD:
                        // With no guild id, guild info is requested and the id checked again right
                        // away; the screen opens only if an id is then set.
                        if (GuildInfo.getInstance().getGuildId() == 0) {
                           NativeConnection.requestGuildInfo();
                           if (GuildInfo.getInstance().getGuildId() == 0) {
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("independents_guild"));
                           } else {
                              ShortcutManager.openMenuScreen(42);
                           }
                        } else {
                           ShortcutManager.openMenuScreen(42);
                        }
                        break;
                     case FRIEND_LIST:
                        ShortcutManager.openMenuScreen(43);
                        break;
                     case GROUP:
                        if (FileSizeTable.getInstance().isMuted()) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                        } else {
                           ShortcutManager.openMenuScreen(44);
                        }
                        break;
                     case POST:
                        ShortcutManager.openMenuScreen(49);
                        break;
                     case TARGET:
                        ShortcutManager.openMenuScreen(47);
                        break;
                     case FIXED_PHRASE:
                        if (GameConfig.fixedPhraseMode == 0) {
                           ShortcutManager.openMenuScreen(56);
                        }
                        break;
                     case ONLINE_STATUS:
                        ShortcutManager.openMenuScreen(153);
                        break;
                     default:
                        if (GameConfig.fixedPhraseMode == 0) {
                           FixedPhraseScreen.getInstance().speak(this.id - phrases.size());
                        }
                        break;
                  }
                  break;
               case 11:
                  // Type 11 ids open screens or toggle features; 0 and 6 only set pendingMenu, and
                  // 1 logs out in the field outside trial mode when no mob is active.
                  switch (this.id) {
                     case 0:
                        pendingMenu = 1;
                        break;
                     case 1:
                        if (NativeConnection.isFieldMode()) {
                           FileSizeTable.getInstance();
                           if (!FileSizeTable.isTrialMode()) {
                              if (MobCache.getInstance().hasActiveMob()) {
                                 ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                              } else {
                                 ChatSender.logout();
                              }
                           }
                        }
                        break;
                     case 2:
                        ShortcutManager.openMenuScreen(33);
                        break;
                     case 3:
                        ShortcutManager.openMenuScreen(34);
                        break;
                     case 4:
                        // id 4 opens only in field mode on a normal field with no live mobs and an
                        // equip slot of -1; otherwise one of two messages is logged.
                        if (NativeConnection.isFieldMode()) {
                           if (MapManager.getInstance().isNormalField()) {
                              if (!MobCache.getInstance().hasLiveMobs() && PlayerActor.getInstance2().getEquipSlot() == -1) {
                                 ShortcutManager.openMenuScreen(35);
                              } else {
                                 ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
                              }
                           } else {
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_area_error"));
                           }
                        }
                        break;
                     case 5:
                        ShortcutManager.openMenuScreen(55);
                        break;
                     case 6:
                        if (GameConfig.productSelect == 1) {
                           pendingMenu = 2;
                        } else {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_select"));
                        }
                        break;
                     case 7:
                        ShortcutManager.openMenuScreen(52);
                        break;
                     case 8:
                        ShortcutManager.openMenuScreen(53);
                        break;
                     case 9:
                        ShortcutManager.openMenuScreen(54);
                        break;
                     case 10:
                        ShortcutManager.openMenuScreen(71);
                        break;
                     case 11:
                        PlayerActor.getInstance2().toggleLogOff();
                        break;
                     case 12:
                        VicinageManager.getInstance().toggleActive();
                        break;
                     case 13:
                        PlayerActor.getInstance2().useAttackSkill();
                        break;
                     case 14:
                        CameraManager.getInstance().toggle();
                        break;
                     case 15:
                        ShortcutManager.openMenuScreen(31);
                        break;
                     case 16:
                        FileSizeTable.getInstance();
                        if (FileSizeTable.isTrialMode()) {
                           break;
                        }

                        if (NativeConnection.isFieldMode()) {
                           ShortcutManager.openMenuScreen(18);
                        } else {
                           ShortcutManager.openMenuScreen(9);
                        }
                        break;
                     case 17:
                        ShortcutManager.openMenuScreen(80);
                        break;
                     case 18:
                        // id 18 needs the player's name to pass VicinageManager.isGm and
                        // FileSizeTable.checkStreamer to accept a stored preference value.
                        if (!VicinageManager.getInstance().isGm(PlayerActor.getInstance2().getName())) {
                           break;
                        }

                        ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                        if (!FileSizeTable.checkStreamer(
                           ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "")
                        )) {
                           break;
                        }

                        ShortcutManager.openMenuScreen(81);
                        break;
                     default:
                        break;
                  }
                  break;
               case 12:
                  // Type 12: a registered id and count toggles; when already in that form it is
                  // turned off if getSubWeaponId2 exceeds 1, otherwise it turns on only on a
                  // normal field with PlacementRegistry available. An unregistered id 0 turns the
                  // form off during a guild battle.
                  if (PlacementRegistry.getInstance().contains(this.id, this.count)) {
                     if (PlayerActor.getInstance2().getWeaponId2() == this.id
                        && PlayerActor.getInstance2().getArmorId() == this.count) {
                        if (PlayerActor.getInstance2().getSubWeaponId2() > 1) {
                           NativeConnection.sendTransformOffPackete();
                        }
                        break;
                     }

                     if (!MapManager.getInstance().isNormalField()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("transform_cant_trans_field"));
                        break;
                     }

                     if (PlacementRegistry.getInstance().isAvailable()) {
                        NativeConnection.sendTransformOnPackete(this.id, this.count);
                     }
                     break;
                  }

                  if (this.id == 0 && PlayerActor.getInstance2().isGuildBattle()) {
                     NativeConnection.sendTransformOffPackete();
                  }
                  break;
               case 13:
                  // Type 13: id 8 logs the lineup info while idle; other ids send the status, then
                  // commit and log it when the current one is not yet committed.
                  if (this.id != 8) {
                     OnlineStatusManager.Status status = OnlineStatusManager.getInstance().statusFromId(this.id);
                     OnlineStatusManager.getInstance().sendStatus(status);
                     if (!OnlineStatusManager.getInstance().isCurrentCommitted()) {
                        OnlineStatusManager.getInstance().commitStatus();
                        String message = OnlineStatusManager.getInstance().getStatusInfo(this.id);
                        ChatLogView.getInstance().addMessage(7, 0, message);
                     }
                     break;
                  }

                  if (OnlineStatusManager.getInstance().isIdle()) {
                     String message = OnlineStatusManager.getInstance().getLineupInfo();
                     ChatLogView.getInstance().addMessage(7, 0, message);
                  }
                  break;
               case 14:
                  // Type 14: id 0 opens the phrase screen and id n speaks phrase n - 1.
                  if (this.id != 0) {
                     FixedPhraseScreen.getInstance().speak(this.id - 1);
                  } else {
                     ShortcutManager.openMenuScreen(56);
                  }
                  break;
               default:
                  break;
            }
         }

         public void release() {
            if (this.icon != null) {
               this.icon.release();
            }
         }

         public void drawAtPosition() {
            this.draw(this.position[0], this.position[1]);
         }

         /**
          * Skipped when x is past the target width. Draws the frame, the icon at alpha 255 when
          * enabled and 96 when not, then the label or else the type's text.
          */
         public void draw(int x, int y) {
            if (GlTextRenderer.getTargetWidth() >= x) {
               iconLayer.setOffset(x, y);
               iconLayer.draw();
               if (this.icon != null) {
                  if (this.enabled) {
                     this.icon.setAlpha(255);
                  } else {
                     this.icon.setAlpha(96);
                  }

                  this.icon.setOffset(x, y);
                  this.icon.draw();
               }

               if (!this.drawLabelPart(x, y)) {
                  float lineScale = 1.0F;
                  switch (this.type) {
                     case 0:
                        // List texts draw one line per split part, each half of two thirds of the
                        // slot lower than the last: with a 60 pixel slot, y offsets 40, 60 and 80.
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(getTargetName(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 1:
                     case 2: {
                        // The shown level is count plus the player's skill delay for this id,
                        // clamped by CharacterStats; the panel is 1/5 of the slot per digit, at
                        // least two digits, centred at 4/6 of the width, so level 105 on a 60
                        // pixel slot gives 3 * 60 / 5 = 36 pixels.
                        int skillId = this.id;
                        int bonus = PlayerActor.getInstance2().getSkillDelay(skillId);
                        int level = CharacterStats.clampToMaxValue(this.count + bonus);
                        int digits = String.valueOf(level).length();
                        digits = digits < 2 ? 2 : digits;
                        int panelWidth = digits * slotSize[0] / 5;
                        int halfWidth = panelWidth / 2;
                        dimPanel.setPosition(slotSize[0] * 4 / 6 + x - halfWidth, slotSize[1] * 2 / 3 + y);
                        dimPanel.setSize(panelWidth, slotSize[1] / 3);
                        dimPanel.draw();
                        // One text color marks a disabled slot and another a positive bonus.
                        if (!this.enabled) {
                           GlTextRenderer.setTextColor(-65536);
                        } else if (bonus > 0) {
                           GlTextRenderer.setTextColor(-3966);
                        } else {
                           GlTextRenderer.setTextColor(-1);
                        }

                        GlTextRenderer.setFontSize(slotSize[1] / 3);
                        // Pads to two characters, so 7 is drawn with a leading space.
                        String text = String.format("%1$2d", Integer.valueOf(level));
                        GlTextRenderer.drawText(text, x + slotSize[0] * 4 / 6 - halfWidth, y + slotSize[1] * 2 / 3);
                        return;
                     }
                     case 3:
                     case 4: {
                        // Same panel layout for the item count.
                        int digits = String.valueOf(this.count).length();
                        digits = digits < 2 ? 2 : digits;
                        int panelWidth = digits * slotSize[0] / 5;
                        int halfWidth = panelWidth / 2;
                        dimPanel.setPosition(slotSize[0] * 4 / 6 + x - halfWidth, slotSize[1] * 2 / 3 + y);
                        dimPanel.setSize(panelWidth, slotSize[1] / 3);
                        dimPanel.draw();
                        if (!this.enabled) {
                           GlTextRenderer.setTextColor(-65536);
                        } else {
                           GlTextRenderer.setTextColor(-1);
                        }

                        GlTextRenderer.setFontSize(slotSize[1] / 3);
                        String text = String.format("%1$2d", Integer.valueOf(this.count));
                        GlTextRenderer.drawText(text, x + slotSize[0] * 4 / 6 - halfWidth, y + slotSize[1] * 2 / 3);
                        return;
                     }
                     case 6:
                        for (String line : ISFramework.splitStrings(getMotionName(this.id))) {
                           GlTextRenderer.setFontSize(slotSize[1] / 3);
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           if (this.enabled) {
                              GlTextRenderer.setTextColor(-1);
                           } else {
                              GlTextRenderer.setTextColor(-65536);
                           }

                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 7:
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(getIslandTitle(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 8: {
                        int menuBase = MenuConfig.getMenuBase();
                        // Under the alternate layout, page slots from menuBase up show the page
                        // number id - menuBase + 1, drawn twice at the same point with two sizes
                        // and colors.
                        if (GameConfig.altLayout == 1 && this.id >= menuBase) {
                           String pageLabel = String.valueOf(this.id - menuBase + 1);
                           GlTextRenderer.setFontSize((int)(slotSize[1] / 1.8F));
                           GlTextRenderer.setTextColor(-16777216);
                           int size = slotSize[1];
                           GlTextRenderer.drawText(pageLabel, size / 3 + x, size / 4 + y);
                           GlTextRenderer.setFontSize(slotSize[1] / 2);
                           GlTextRenderer.setTextColor(-203408);
                           GlTextRenderer.drawText(pageLabel, x + slotSize[1] / 3, y + slotSize[1] / 4);
                           return;
                        }
                        break;
                     }
                     case 10:
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(this.getPhraseName(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 11:
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(getMenuName(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 12: {
                        GlTextRenderer.setFontSize(slotSize[1] / 3);
                        // id 0 shows the release text; other ids format the transform info's slotD
                        // plus count, or show nothing when no info exists.
                        int transformId = this.id;
                        String text;
                        if (transformId == 0) {
                           text = ISFramework.getString("transform_release");
                        } else {
                           BuffSlotInfo info = NativeConnection.getTransformInfo(transformId);
                           if (info != null) {
                              text = String.format(
                                 ISFramework.getString("transform_shortcut_icon"), Integer.valueOf(info.slotD + this.count)
                              );
                           } else {
                              text = "";
                           }
                        }

                        int textWidth = (int)GlTextRenderer.measureTextWidth(text);
                        labelPanel.setSize(textWidth, slotSize[1] / 3);
                        labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * 1.0F) + y);
                        labelPanel.draw();
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawText(text, x, y + (int)(slotSize[1] * 2 / 3 * 1.0F));
                        return;
                     }
                     case 13:
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(getOnlineStatusName(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     case 14:
                        GlTextRenderer.setFontSize(slotSize[1] / 3);

                        for (String line : ISFramework.splitStrings(this.getPhraseFallback(this.id))) {
                           int textWidth = (int)GlTextRenderer.measureTextWidth(line);
                           labelPanel.setSize(textWidth, slotSize[1] / 3);
                           labelPanel.setPosition(x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           labelPanel.draw();
                           GlTextRenderer.setTextColor(-1);
                           GlTextRenderer.drawText(line, x, (int)(slotSize[1] * 2 / 3 * lineScale) + y);
                           lineScale += 0.5F;
                        }
                        break;
                     default:
                        break;
                  }
               }
            }
         }

         public void setPosition(int x, int y) {
            this.position[0] = x;
            this.position[1] = y;
         }

         /**
          * Page 0 steps to the next page, wrapping to 0; page 1 under the alternate layout steps
          * back, wrapping to the last; any other value selects page - menuBase if it is below
          * pageCount and not current. Each change clears selectedSlot, resets currentSlot and
          * marks rows active.
          */
         public void handlePage(int page) {
            if (page != 0) {
               if (page != 1 || GameConfig.altLayout != 1) {
                  int target = page - MenuConfig.getMenuBase();
                  if (GameConfig.pageCount > target && ShortcutManager.pageIndex != target) {
                     ShortcutManager.pageIndex = target;
                     ShortcutManager.selectedSlot = -1;
                     ShortcutManager.getInstance().resetPage();
                     ShortcutRow.markAllRowsVisible();
                  }

                  return;
               }

               if (--ShortcutManager.pageIndex < 0) {
                  ShortcutManager.pageIndex = GameConfig.pageCount - 1;
               }

               ShortcutManager.selectedSlot = -1;
               ShortcutManager.getInstance().resetPage();
               ShortcutRow.markAllRowsVisible();
               return;
            }

            // With 3 pages and pageIndex 2 the step gives 3, which wraps to 0.
            if (++ShortcutManager.pageIndex >= GameConfig.pageCount) {
               ShortcutManager.pageIndex = 0;
            }

            ShortcutManager.selectedSlot = -1;
            ShortcutManager.getInstance().resetPage();
            ShortcutRow.markAllRowsVisible();
         }

         /**
          * Type 5: weapon part or multi-slot items are enabled unless tradeable without a
          * craftable ingredient; other items keep their state.
          */
         public void refreshSelection() {
            if (this.type == 5) {
               ShopItem item = ItemInventory.getInstance().findItem(this.id);
               if (item != null && (item.isWeaponPart() || item.isMultiSlot())) {
                  this.enabled = true;
                  if (this.isTradeable(item) && !ItemInventory.getInstance().hasCraftableIngredient(item)) {
                     this.enabled = false;
                  }
               }
            }
         }

         /**
          * Pairs a category with its shown title in the phrase list.
          */
         private class SlotMenuItem {
            private ShortcutCategory category;
            private String title;

            public SlotMenuItem(ShortcutCategory category, String title) {
               this.category = category;
               this.title = title;
            }

            public String getTitle() {
               return this.title;
            }

            public ShortcutCategory getType() {
               return this.category;
            }
         }
      }
   }

   /**
    * The version 6 conversion compares saved type 10 ids with FIXED_PHRASE's ordinal, and the
    * phrase list adds categories in this order, so reordering changes how saved slots load.
    */
   public enum ShortcutCategory {
      PARTY,
      GUILD,
      FRIEND_LIST,
      GROUP,
      POST,
      TARGET,
      FIXED_PHRASE,
      ONLINE_STATUS
   }

   // The names the field scene calls the shortcut bar by.
   public void load() {
      this.initialize();
   }

   /**
    * Frees the row icons and layout files, but not the shared layers or the auto item icon, which
    * resetState frees.
    */
   public void release() {
      for (int row = 0; row < ROW_COUNT; row++) {
         if (this.rows[row] != null) {
            this.rows[row].releaseSlots();
         }
      }
      this.deleteSsaFiles();
   }

   // Marks the bar for saving on the next update, or clears the mark.
   public void setUpdated(boolean updated) {
      this.setSaveRequested(updated ? 1 : 0);
   }

   /**
    * Re-runs every per-type availability check.
    */
   public void sync() {
      this.reloadAll();
   }

   public boolean handleTouchDown(int touchIdx) {
      return this.onTouchDown(touchIdx);
   }

   /**
    * Forwards a touch move to the pressed row.
    */
   public void drag(int touchIdx) {
      this.onTouchUp(touchIdx);
   }

   // A frame of the bar: rows scroll, the auto item follows its target, and marked changes
   // are saved or sent.
   public void update() {
      this.refresh();
      this.processPendingUpdates();
   }

   // Draws the bar: the highlight under the current slot, the rows and the auto item slot.
   public void draw() {
      this.moveCameraToSlot();
   }

   /**
    * Runs the auto item load step outside update.
    */
   public void refreshAutoItemSlot() {
      this.applyAutoItem();
   }
}
