/*
 * Runs a daily raid information screen. The constructor loads the UI file and asks the native side
 * to open the raid UI. loadLayout caches part positions and labels, and update then polls
 * readRaidData until a packed byte array arrives and is parsed into three RaidEntry slots. The
 * state field gates everything: update polls for data in states 0, 1, 3 and 4, draw runs in states
 * 2 and 4, and touches and the dialog are handled only in state 2. Touches and dialog answers
 * become a code in result, which callers read through update or getResult.
 */
package app.renbetra;

import app.config.CrashReporter;
import app.config.ReportConfig;
import app.skill.ItemCategory;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.MiniMailSettings;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

public class RaidInfoScreen {
   private static final String[] uiFiles = new String[]{"/ui/raid_ui.dat"};
   private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts03.dat", "/ui/parts_icon01.dat"};
   /**
    * 0 after construction, 1 after loadLayout, 2 once data is parsed, 3 after a failed or
    * timed-out read, 4 after a setting change while the data is fetched again.
    */
   private int state;
   /**
    * -2 means nothing chosen yet, 0 means return or failure, 1 to 3 are the three buttons, and 4
    * means the reopen prompt was accepted.
    */
   private int result;
   /**
    * 1 means anonymous is on and 0 means off; the field is static, so every instance shares it.
    */
   private static int anonymousSetting = 0;
   private ColorPolygon panel;
   private int[][] buttonPositions;
   /**
    * Tells update how to read the dialog's answer: 0 for none, 1 for the reopen prompt, 2 for the
    * anonymous setting dialog.
    */
   private int pendingAction;
   /**
    * Indexed 0 to 2 by both RaidEntry.timeIndex and the hour bucket in ElectedInfo.load.
    */
   private String[] timeLabels;
   private int titleHeight;
   private int returnHeight;
   private DialogWidget menu;
   /**
    * Six entries, in the order of the part lookups in loadLayout.
    */
   private int[][] labelPositions;
   /**
    * Three entries per row, holding time, count and percent at i*3, i*3+1 and i*3+2.
    */
   private int[][] rowPositions;
   /**
    * Same three-per-row layout as rowPositions, holding elected time, player name and prize item.
    */
   private int[][] electedPositions;
   /**
    * Filled with fresh entries on each successful readRaidData; draw reads them in reverse order.
    */
   private RaidInfoScreen.RaidEntry[] slots;
   /**
    * Counts consecutive null reads and is cleared by a successful parse.
    */
   private int retryCount;

   public static void setAnonymousSetting(int value) {
      anonymousSetting = value;
   }

   /**
    * Loads the UI file with one parts file, adds the other two, shows frame 1 and requests the
    * raid UI from the native side; loadLayout must still run before the screen can draw.
    */
   public RaidInfoScreen() {
      this.labelPositions = new int[6][2];
      this.rowPositions = new int[9][2];
      this.buttonPositions = new int[3][2];
      this.electedPositions = new int[9][2];
      this.slots = new RaidInfoScreen.RaidEntry[3];
      this.timeLabels = new String[3];
      this.menu = new DialogWidget();
      this.result = -2;
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFiles[0], partFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, uiFiles[0], partFiles[1]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, uiFiles[0], partFiles[2]);
      NativeUImanager.gotoFrame(uiFiles[0], 1);
      NativeConnection.DailyRaidOpenUI();
      this.state = 0;
      this.retryCount = 0;
      this.panel = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
      // Giving all four corners the same value makes a uniform fill that is drawn behind the
      // dialog.
      this.panel.setColors(-805306368, -805306368, -805306368, -805306368);
   }

   /**
    * Only when the native side reports new information (value 1) does it open a one-button message
    * and set pendingAction to 1. On a true return, the caller skips its own action.
    */
   public boolean showReopenPrompt() {
      if (NativeConnection.DailyRaidGetNewInformation() == 1) {
         String[] message = ISFramework.getStringArray("raid_information_reopen");
         String okLabel = ISFramework.getString("yes");
         this.menu.setupMessage(message, okLabel);
         this.pendingAction = 1;
         return true;
      } else {
         return false;
      }
   }

   public void releaseUi() {
      NativeUImanager.deleteSsaFile(uiFiles[0]);
   }

   /**
    * Draws nothing in states 0, 1 and 3, so the slots are read only after a successful parse.
    */
   public void draw() {
      if (this.state != 0 && this.state != 3 && this.state != 1) {
         NativeUImanager.drawSsaOne(uiFiles[0]);
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.titleHeight);
         String title = ISFramework.getString("raid_information_title");
         GlTextRenderer.drawTextCentered(title, this.labelPositions[0][0], this.labelPositions[0][1]);
         GlTextRenderer.setFontSize(this.returnHeight);
         // While the dialog is open, handleInput sends touches to the dialog, so the return and
         // setting labels are hidden.
         if (!this.menu.isShown()) {
            title = ISFramework.getString("raid_information_return");
            GlTextRenderer.drawTextCentered(title, this.labelPositions[1][0], this.labelPositions[1][1]);
            title = ISFramework.getString("raid_information_setting");
            GlTextRenderer.drawTextCentered(title, this.labelPositions[3][0], this.labelPositions[3][1]);
         }

         title = ISFramework.getString("raid_information_elected_player");
         GlTextRenderer.drawTextCentered(title, this.labelPositions[2][0], this.labelPositions[2][1]);
         title = ISFramework.getString("raid_information_participate");
         GlTextRenderer.drawTextCentered(title, this.labelPositions[4][0], this.labelPositions[4][1]);
         title = ISFramework.getString("raid_information_parcent");
         GlTextRenderer.drawTextCentered(title, this.labelPositions[5][0], this.labelPositions[5][1]);
         title = ISFramework.getString("raid_information_participate_group");
         GlTextRenderer.drawTextCentered(title, this.buttonPositions[0][0], this.buttonPositions[0][1]);
         title = ISFramework.getString("raid_information_participate_guild");
         GlTextRenderer.drawTextCentered(title, this.buttonPositions[1][0], this.buttonPositions[1][1]);
         title = ISFramework.getString("raid_information_description");
         GlTextRenderer.drawTextCentered(title, this.buttonPositions[2][0], this.buttonPositions[2][1]);

         String msg;
         int i;
         // Row i shows slots[2 - i], which reverses the order. Row 0 shows slot 2, and row 2 shows
         // slot 0 in its own text color.
         for(i = 0; i < 3 && i < this.slots.length; ++i) {
            if (i == 2) {
               GlTextRenderer.setTextColor(-3966);
            } else {
               GlTextRenderer.setTextColor(-1);
            }

            msg = this.timeLabels[this.slots[2 - i].timeIndex];
            GlTextRenderer.drawTextCentered(msg, this.rowPositions[i * 3][0], this.rowPositions[i * 3][1]);
            msg = "" + this.slots[2 - i].stats.count;
            GlTextRenderer.drawTextCentered(msg, this.rowPositions[i * 3 + 1][0], this.rowPositions[i * 3 + 1][1]);
            msg = this.slots[2 - i].stats.percent + "%";
            GlTextRenderer.drawTextCentered(msg, this.rowPositions[i * 3 + 2][0], this.rowPositions[i * 3 + 2][1]);
            // Flag bit 4 hides the whole elected block for that row.
            if ((this.slots[2 - i].elected.flags & 4) == 0) {
               GlTextRenderer.setTextColor(-1);
               msg = this.slots[2 - i].elected.time;
               GlTextRenderer.drawText(msg, this.electedPositions[i * 3][0], this.electedPositions[i * 3][1]);
               // Bit 1 set with bit 2 clear is an elected player shown under the anonymous label;
               // that name gets a separate color.
               if ((this.slots[2 - i].elected.flags & 2) == 0 && (this.slots[2 - i].elected.flags & 1) != 0) {
                  GlTextRenderer.setTextColor(-65536);
                  msg = this.slots[2 - i].elected.playerName;
                  GlTextRenderer.drawText(msg, this.electedPositions[i * 3 + 1][0], this.electedPositions[i * 3 + 1][1]);
               } else {
                  msg = this.slots[2 - i].elected.playerName;
                  GlTextRenderer.drawText(msg, this.electedPositions[i * 3 + 1][0], this.electedPositions[i * 3 + 1][1]);
               }

               GlTextRenderer.setTextColor(-1);
               msg = ISFramework.getString("raid_information_prize");
               GlTextRenderer.drawTextRightAligned(msg, this.electedPositions[i * 3 + 2][0], this.electedPositions[i * 3 + 2][1]);
               this.slots[2 - i].elected.item.drawNameLabel(this.electedPositions[i * 3 + 2][0], this.electedPositions[i * 3 + 2][1]);
            }
         }

         GlTextRenderer.setTextColor(-1);
         // The panel is drawn with the viewport reset so it covers the full target. The viewport
         // is restored before the dialog draws on top.
         if (this.menu.isShown()) {
            GlTextRenderer.resetViewport();
            this.panel.draw();
            GlTextRenderer.updateViewport();
            this.menu.draw();
         }
      }

   }

   public int getResult() {
      return this.result;
   }

   /**
    * Caches positions and strings, resets the dialog and result, and sets state 1 so that update
    * starts polling for data.
    */
   public void loadLayout() {
      int[][] x = new int[][]{NativeUImanager.getPartsPosition(uiFiles[0], "title_center"), NativeUImanager.getPartsPosition(uiFiles[0], "raid_button_retrun_center"), NativeUImanager.getPartsPosition(uiFiles[0], "raiditem_elected_center"), NativeUImanager.getPartsPosition(uiFiles[0], "raid_button_setting_center"), NativeUImanager.getPartsPosition(uiFiles[0], "raid_participate_center"), NativeUImanager.getPartsPosition(uiFiles[0], "raid_parcent_center")};

      int i;
      for(i = 0; i < 6; ++i) {
         this.labelPositions[i][0] = x[i][0];
         this.labelPositions[i][1] = x[i][1];
      }

      // The font size is element 3 minus element 1 of the part's array; for example, [100, 40,
      // 300, 64] gives 24.
      int[] heightOf = x[0];
      this.titleHeight = heightOf[3] - heightOf[1];
      heightOf = x[1];
      this.returnHeight = heightOf[3] - heightOf[1];

      // Each row's three parts go into consecutive entries starting at i*3, matching the indexing
      // in draw.
      for(i = 0; i < 3; ++i) {
         int[][] parts = new int[][]{NativeUImanager.getPartsPosition(uiFiles[0], "raidtime_time_center" + i), NativeUImanager.getPartsPosition(uiFiles[0], "raidtime_count_center" + i), NativeUImanager.getPartsPosition(uiFiles[0], "raiditem_prize_parcent_center" + i)};
         this.rowPositions[i * 3][0] = parts[0][0];
         this.rowPositions[i * 3][1] = parts[0][1];
         this.rowPositions[i * 3 + 1][0] = parts[1][0];
         this.rowPositions[i * 3 + 1][1] = parts[1][1];
         this.rowPositions[i * 3 + 2][0] = parts[2][0];
         this.rowPositions[i * 3 + 2][1] = parts[2][1];
      }

      for(i = 0; i < 3; ++i) {
         heightOf = NativeUImanager.getPartsPosition(uiFiles[0], "raid_button_center" + i);
         this.buttonPositions[i][0] = heightOf[0];
         this.buttonPositions[i][1] = heightOf[1];
      }

      for(i = 0; i < 3; ++i) {
         int[][] parts = new int[][]{NativeUImanager.getPartsPosition(uiFiles[0], "elected_department_str" + i), NativeUImanager.getPartsPosition(uiFiles[0], "elected_playername_str" + i), NativeUImanager.getPartsPosition(uiFiles[0], "elected_itemname_center" + i)};
         this.electedPositions[i * 3][0] = parts[0][0];
         this.electedPositions[i * 3][1] = parts[0][1];
         this.electedPositions[i * 3 + 1][0] = parts[1][0];
         this.electedPositions[i * 3 + 1][1] = parts[1][1];
         this.electedPositions[i * 3 + 2][0] = parts[2][0];
         this.electedPositions[i * 3 + 2][1] = parts[2][1];
      }

      // Also used by ElectedInfo.load, which runs inside readRaidData, so these must be set before
      // data is parsed.
      this.timeLabels[0] = ISFramework.getString("raid_information_timetable1");
      this.timeLabels[1] = ISFramework.getString("raid_information_timetable2");
      this.timeLabels[2] = ISFramework.getString("raid_information_timetable3");
      this.menu.reset();
      this.menu.loadResources();
      this.result = -2;
      this.pendingAction = 0;
      this.state = 1;
      // The return value is ignored here; showReopenPrompt is what tests it against 1.
      NativeConnection.DailyRaidGetNewInformation();
   }

   /**
    * Returns true and sets state 2 only when a full array was read and parsed.
    */
   public boolean readRaidData() {
      try {
         byte[] data = NativeConnection.DailyRaidGetUIInformation();
         // Null means the data is not ready yet. After more than 100 straight null reads (the
         // 101st), the screen gives up with result 0.
         if (data == null) {
            ++this.retryCount;
            if (this.retryCount > 100) {
               this.state = 3;
               this.result = 0;
            }

            return false;
         }

         // Fresh entries stop old values from carrying over when the array holds fewer than three
         // items; uncovered entries keep their defaults.
         this.slots[0] = this.new RaidEntry();
         this.slots[1] = this.new RaidEntry();
         this.slots[2] = this.new RaidEntry();
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream stream = new DataInputStream(byteStream);
         int timeSlotCount;
         // The layout is an int count, then count pairs of count and percent. Next comes an int
         // elected count, then per entry two strings, an int, a short and a byte. A final int is
         // the rotate value. Counts above three throw inside the try block.
         timeSlotCount = NativeConnection.readInt(stream);

         int rotateValue;
         int percent;
         for(rotateValue = 0; rotateValue < timeSlotCount; ++rotateValue) {
            int count = NativeConnection.readInt(stream);
            percent = NativeConnection.readInt(stream);
            this.slots[rotateValue].stats.setValues(count, percent);
         }

         int electedCount = NativeConnection.readInt(stream);

         for(int i = 0; i < electedCount; ++i) {
            String time = NativeConnection.readString(stream);
            String name = NativeConnection.readString(stream);
            int itemId = NativeConnection.readInt(stream);
            short attack = NativeConnection.readShort(stream);
            byte flags = NativeConnection.readByte(stream);
            this.slots[i].elected.load(time, name, itemId, attack, flags);
         }

         // For a rotate value of 1, slots 0, 1 and 2 get time indices 1, 0 and 2. For 0, they get
         // 0, 2 and 1.
         rotateValue = NativeConnection.readInt(stream);
         this.slots[0].rotate(rotateValue);
         this.slots[1].rotate(rotateValue - 1);
         this.slots[2].rotate(rotateValue - 2);
         this.retryCount = 0;
         stream.close();
         byteStream.close();
      } catch (Exception e) {
         // Any parse error is reported and handled like a timeout, with state 3 and result 0.
         CrashReporter.report(e);
         this.state = 3;
         this.result = 0;
         return false;
      }

      this.state = 2;
      return true;
   }

   /**
    * Returns the current result on every call, so callers poll it each frame.
    */
   public int update() {
      if (this.state != 1 && this.state != 4 && this.state != 0 && this.state != 3) {
         this.menu.update();
         // Once the dialog finishes, its answer is read according to pendingAction, and the dialog
         // is reset for the next use.
         if (this.menu.isFinished()) {
            int menuResult = this.menu.getResult();
            switch(this.pendingAction) {
            case 1:
               // Answer 0 is the single button of the reopen message, and it yields result 4.
               if (menuResult == 0) {
                  this.result = 4;
               }

               this.pendingAction = 0;
               break;
            case 2:
               // Answer 0 (yes) turns anonymous on and answer 1 (no) turns it off. Only an actual
               // change calls the native side, reopens the UI and moves to state 4 to re-poll;
               // picking the current value changes nothing.
               if (menuResult == 0 && anonymousSetting != 1) {
                  anonymousSetting = 1;
                  NativeConnection.DailyRaidChangeSetting(true);
                  NativeConnection.DailyRaidOpenUI();
                  this.state = 4;
               } else if (menuResult == 1 && anonymousSetting != 0) {
                  anonymousSetting = 0;
                  NativeConnection.DailyRaidChangeSetting(false);
                  NativeConnection.DailyRaidOpenUI();
                  this.state = 4;
               }

               this.pendingAction = 0;
               break;
            default:
               this.pendingAction = 0;
            }

            this.menu.reset();
         }

         return this.getResult();
      } else {
         this.readRaidData();
         return this.getResult();
      }
   }

   public void handleInput() {
      // Does nothing outside state 2, and the dialog takes all touches while it is shown.
      if (this.state != 1 && this.state != 4 && this.state != 0 && this.state != 3) {
         if (this.menu.isShown()) {
            this.menu.processTouch();
         } else {
            int touchCount = NativeUImanager.updateTouchParts(uiFiles[0]);

            // touchNames holds name and event in pairs, so the loop steps by 2; only DOWN events
            // act.
            for(int i = 0; i < touchCount; i += 2) {
               String touchName = NativeUImanager.touchNames[i];
               if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                  if (touchName.equals("raid_button_retrun_hit")) {
                     ISFramework.moveToPart(i);
                     this.result = 0;
                  } else {
                     String msg;
                     String yes;
                     String no;
                     // Buttons 0 to 2 map to results 1 to 3, unless the reopen prompt opens. In
                     // that case the result is decided by the dialog instead.
                     if (touchName.equals("raid_button_hit0")) {
                        if (!this.showReopenPrompt()) {
                           ISFramework.moveToPart(i);
                           this.result = 1;
                        }
                     } else if (touchName.equals("raid_button_hit1")) {
                        if (!this.showReopenPrompt()) {
                           ISFramework.moveToPart(i);
                           this.result = 2;
                        }
                     } else if (touchName.equals("raid_button_hit2")) {
                        if (!this.showReopenPrompt()) {
                           ISFramework.moveToPart(i);
                           this.result = 3;
                        }
                     } else if (touchName.equals("raid_button_setting_hit")) {
                        ISFramework.moveToPart(i);
                        // The dialog body is the anonymous question plus the current on/off
                        // status, split into lines; update reads the answer under pendingAction 2.
                        msg = ISFramework.getString("raid_setting_anonymous");
                        String status = ISFramework.getString(anonymousSetting == 1 ? "raid_setting_on" : "raid_setting_off");
                        String[] body = ISFramework.splitStrings(msg + status);
                        yes = ISFramework.getString("yes");
                        no = ISFramework.getString("no");
                        this.menu.setupInputDialog(body, yes, no);
                        this.pendingAction = 2;
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * One raid time slot, holding its participation numbers, its elected player and the timeIndex
    * used to pick its time label.
    */
   public class RaidEntry {
      public RaidInfoScreen.RaidEntry.ParticipationStats stats = new ParticipationStats();
      public RaidInfoScreen.RaidEntry.ElectedInfo elected = new ElectedInfo();
      public int timeIndex = 0;

      RaidEntry() {
      }

      /**
       * Adding 3 maps n from -3 upward into 0 to 2; for example, -1 gives 2 and -2 gives 1.
       */
      void rotate(int n) {
         this.timeIndex = (n + 3) % 3;
      }

      public class ParticipationStats {
         public int count;
         public int percent;

         void setValues(int c, int p) {
            this.count = c;
            this.percent = p;
         }
      }

      /**
       * Flag bits: 4 means no entry, 1 means someone was elected, and 2 means the name may be
       * shown.
       */
      public class ElectedInfo {
         public String time;
         public String playerName;
         public ShopItem item = new ShopItem();
         public byte flags = 0;

         void load(String time, String name, int itemId, short attack, byte flags) {
            this.flags = flags;
            // An empty entry gets blank strings and a default item, which draw never shows.
            if ((flags & 4) != 0) {
               this.time = "";
               this.playerName = "";
               this.item = new ShopItem();
            } else {
               Calendar timeObj = MiniMailSettings.parseTime(time);
               // Calendar fields 1, 2, 5 and 11 are year, zero-based month (hence the +1), day and
               // hour of day. Hour / 8 picks label 0 to 2; for example, hour 17 gives 2.
               this.time = String.valueOf(timeObj.get(1)) + "/" + String.valueOf(timeObj.get(2) + 1) + "/" + String.valueOf(timeObj.get(5) + ":" + RaidInfoScreen.this.timeLabels[timeObj.get(11) / 8]);
               // Bit 1 clear means nobody was elected: the none label is used and the item is
               // empty.
               if ((this.flags & 1) == 0) {
                  this.playerName = ISFramework.getString("raid_information_elected_none");
                  this.item = new ShopItem();
               } else {
                  // Bit 2 clear replaces the player's name with the anonymous label.
                  if ((this.flags & 2) == 0) {
                     this.playerName = ISFramework.getString("raid_information_elected_anonymous");
                  } else {
                     this.playerName = name;
                  }

                  // The prize item is built from the category looked up by id, then given the
                  // attack value.
                  ItemCategory category = NativeConnection.getItemCategory(itemId);
                  this.item = new ShopItem(category);
                  this.item.setAttack(attack);
               }

            }
         }
      }
   }
}
