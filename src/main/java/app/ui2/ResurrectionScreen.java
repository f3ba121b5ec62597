/*
 * Runs the on-death screen as a per-frame state machine. It counts down toward an automatic return
 * to town, shows rotating tips, and, when the resurrection item option is on, walks the player
 * through confirming, using or buying a resurrection ticket. Each update applies a requested
 * nextState, runs that state's one-time entry action (mostly PopupDialog setup), polls the active
 * state, then advances the seconds countdown and calls NativeConnection.respawn once it runs out.
 * draw and handleTouch read the same state, while handleTouch and the polling code write
 * nextState, so their state changes take effect on the following update. loadTips fills the shared
 * static tip list once, and selectTip picks from it by the player's power value.
 */
package app.ui2;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.Vector;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import audio.SePlayer;

public class ResurrectionScreen {
   /**
    * Layout part files: index 0 is loaded with the layout at scale 2.0, and index 1 is added as
    * its bitmap file.
    */
   private static final String[] partFiles;
   /**
    * Display texts resolved once, when the class loads, through ISFramework.getString. Indices 0
    * and 2 join two strings with "@@", the same separator drawTip splits tip lines on. Indices 0,
    * 3, 4 and 7 are format strings that update and draw fill in.
    */
   private static final String[] messageKeys;
   private String ssaPath = null;
   /**
    * x and y of nine layout parts read in loadResources: 0 is the button text, 1 to 3 are the
    * frame-1 dead texts, 4 to 6 are the frame-2 dead texts, and 7 and 8 are the dialog button
    * texts.
    */
   private int[][] partPositions;
   ColorPolygon hitRegion = null;
   int tipLineSpacing = 0;
   /**
    * Shared list of TipEntry objects. It stays null until parseTipData runs with tips enabled, and
    * each parse replaces it with a new Vector.
    */
   public static Vector tipEntries = null;
   private PopupDialog dialog;
   String tipText = "";
   private int buttonHeight;
   private int tipIndex = 0;
   private NoticeView2 reviveMenu;
   // The resurrection tickets (item 210571) owned, counted when the charge item list arrives.
   private int ticketCount;
   /**
    * Active state: 0 hidden while alive, 1000 a hidden lead-in after death, 1 the main dead
    * screen, 2 the go-to-town confirmation, 3 ticket use confirmation, 4 a message with a back
    * button, 5 waiting for the ticket result, 6 purchase offer, 7 purchase menu, 8 waiting for the
    * refreshed item list.
    */
   private int state;
   /**
    * Requested state. At its start, update compares it with state and, when they differ, runs the
    * entry action for nextState before copying it over.
    */
   private int nextState;
   /**
    * Accumulated frame delta; each 1000 of it takes one second off countdown.
    */
   private int frameTimer;
   /**
    * Seconds left before automatic respawn. A value of -1 makes the next whole-second tick call
    * respawn.
    */
   private int countdown;
   /**
    * countdown as captured on entering state 7. State 8 restores it only if the refreshed item
    * list shows at least one ticket, so time spent in the purchase menu is not lost once tickets
    * were obtained.
    */
   private int savedCountdown;
   /**
    * Seconds between tip changes. The default is 10, and a TIPS_INTERVAL_SEC line in the tip file
    * overrides it.
    */
   private static int tipInterval = 10;

   /**
    * The dialog's resources load first, and partPositions is allocated before loadResources
    * because loadResources writes into that array.
    */
   public ResurrectionScreen() {
      this.dialog = new PopupDialog();
      this.dialog.loadResources();
      this.partPositions = new int[9][2];
      this.loadResources();
   }

   /**
    * Parses lines of the form "start-end,text" into TipEntry objects, and a line containing
    * TIPS_INTERVAL_SEC as "KEY=seconds" into tipInterval. Example: "10-50,tip_a" gives
    * TipEntry(10, 50, "tip_a"), and "TIPS_INTERVAL_SEC=15" sets the interval to 15. Malformed
    * lines are skipped and logged only in test mode. Any other exception goes to CrashReporter and
    * leaves the entries parsed so far.
    */
   private static void parseTipData(String[] tipLines) {
      if (GameConfig.tipsEnabled != 0) {
         try {
            tipEntries = new Vector();
            tipEntries.clear();

            for(int line = 0; line < tipLines.length; ++line) {
               // The key is matched anywhere in the line, so such a line never becomes a tip.
               if (tipLines[line].contains("TIPS_INTERVAL_SEC")) {
                  try {
                     String[] intervalParts = tipLines[line].split("=");
                     if (intervalParts.length == 2) {
                        // Strips a carriage return left over when lines are split on a separator
                        // that excludes it.
                        String num = intervalParts[1].replace("\r", "");
                        tipInterval = Integer.parseInt(num);
                     } else if (ReportConfig.getTestMode() == 1) {
                        Log.e("mytest", "TIPS_INTERVAL ERR: " + tipLines[line]);
                     }
                  } catch (Exception intervalError) {
                     if (ReportConfig.getTestMode() == 1) {
                        Log.e("mytest", "TIPS_INTERVAL ERR: " + tipLines[line] + " exception: " + intervalError);
                     }
                  }
               } else {
                  tipLines[line] = tipLines[line].replace("\r", "");
                  // Limit 2 splits on the first comma only, so the text may itself contain commas:
                  // "5-9,a,b" yields the text "a,b".
                  String[] timeSplit = tipLines[line].split(",", 2);
                  if (timeSplit.length != 2) {
                     if (ReportConfig.getTestMode() == 1) {
                        Log.e("mytest", "AddTipsData 文字列split失敗 " + tipLines[line]);
                     }
                     continue;
                  }

                  // A negative bound is rejected here: "-5-9" splits into three parts.
                  String[] timeParts = timeSplit[0].split("-");
                  if (timeParts.length != 2) {
                     if (ReportConfig.getTestMode() == 1) {
                        Log.e("mytest", "AddTipsData split失敗 " + timeSplit[0]);
                     }
                     continue;
                  }

                  int startMin;
                  int endMin;
                  try {
                     startMin = Integer.parseInt(timeParts[0]);
                     endMin = Integer.parseInt(timeParts[1]);
                  } catch (Exception parseError) {
                     if (ReportConfig.getTestMode() == 1) {
                        Log.e("mytest", "AddTipsData parseInt失敗 " + timeSplit[0]);
                     }
                     continue;
                  }

                  String text = timeSplit[1];
                  tipEntries.add(new TipEntry(startMin, endMin, text));
               }
            }
         } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "Addtd error");
            if (ReportConfig.getTestMode() == 1) {
               ISFramework.showToast("AddTipsData失敗");
            }
         }
      }
   }

   /**
    * Draws the current tip centered horizontally over a backdrop sized to the text, with "@@" in
    * tipText starting a new line.
    */
   private void drawTip() {
      if (GameConfig.tipsEnabled != 0) {
         if (this.tipText.length() != 0) {
            int margin = this.tipLineSpacing;
            String[] lines = this.tipText.split("@@");
            GlTextRenderer.setFontSize(this.tipLineSpacing);
            GlTextRenderer.setTextColor(-1);
            int maxWidth = 0;

            for(int i = 0; i < lines.length; ++i) {
               int w = (int)GlTextRenderer.measureTextWidth(lines[i]);
               if (w > maxWidth) {
                  maxWidth = w;
               }
            }

            // The backdrop adds one margin to the widest line's width and a quarter margin to the
            // height. With spacing 20, two lines and a widest line of 200, it is 220 by 45.
            this.hitRegion.setSize(maxWidth + margin, lines.length * this.tipLineSpacing + margin / 4);
            int drawX = GlTextRenderer.getScreenWidth() / 2 - maxWidth / 2;
            // Scales y 60 of a 480-high layout to the real screen; at height 960 the text starts
            // at y 120.
            int drawY = (int)(GlTextRenderer.getScreenHeight() * 60.0F / 480.0F);
            // Shifts the backdrop half a margin left and an eighth of a margin up so it pads the
            // text; with margin 20 the offsets are 10 and 2 (integer division).
            this.hitRegion.setPosition(drawX - margin / 2, drawY - margin / 8);
            this.hitRegion.draw();

            for(int ix = 0; ix < lines.length; ++ix) {
               GlTextRenderer.drawText(lines[ix], drawX, drawY + this.tipLineSpacing * ix);
            }
         }
      }
   }

   /**
    * Reads the tip file from bin.zip, the DeadTips variant when deadTipsMode is 1, and hands its
    * lines to parseTipData. An empty file leaves tipEntries unchanged, and exceptions show only as
    * a toast and log in test mode.
    */
   public static void loadTips() {
      if (GameConfig.tipsEnabled != 0) {
         try {
            byte[] tipData;
            if (GameConfig.deadTipsMode == 1) {
               tipData = NativeUnzip.getZipedFile("bin.zip", "bin/DeadTips.dat");
            } else {
               tipData = NativeUnzip.getZipedFile("bin.zip", "bin/Tips.dat");
            }

            if (tipData.length > 0) {
               String tipText = new String(tipData);
               // new String decodes with the platform default charset.
               String[] lines = tipText.split(System.getProperty("line.separator"));
               parseTipData(lines);
            } else if (ReportConfig.getTestMode() == 1) {
               Log.i("mytest", "Tipsファイルがありません");
            }
         } catch (Exception e) {
            if (ReportConfig.getTestMode() == 1) {
               ISFramework.showToast("Tipsの読み込みに失敗した？ ");
               Log.e("mytest", "Tipsの読み込みに失敗した？ " + e);
            }
         }
      }
   }

   /**
    * Enters state 1 by setting both state and nextState, so update runs no entry action: no item
    * list request and no dialog setup. It also restarts the countdown at 180 and releases the
    * layout file.
    */
   public void resetState() {
      this.state = this.nextState = 1;
      this.frameTimer = 0;
      this.countdown = 180; // 3 minutes
      this.releaseSsa();
      if (this.reviveMenu != null) {
         this.reviveMenu.hide();
      }
   }

   /**
    * Deletes the loaded layout file; ssaPath itself keeps its value.
    */
   public void releaseSsa() {
      if (this.ssaPath != null) {
         NativeUImanager.deleteSsaFile(this.ssaPath);
      }
   }

   /**
    * States 0 and 1000 draw nothing. Every visible state draws the "totown" label at part 0, in
    * another color in states 2, 5, 7 and 8.
    */
   public void draw() {
      switch(this.state) {
      case 1:
         if (GameConfig.resurrectionItemEnabled == 1) {
            CloseButton.getInstance().draw();
         } else {
            NativeUImanager.drawSsaOne(this.ssaPath);
         }

         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String townText = ISFramework.getString("totown");
         GlTextRenderer.drawText(townText, this.partPositions[0][0], this.partPositions[0][1]);
         if (GameConfig.resurrectionItemEnabled == 1) {
            // Skipped while a transition is pending, so these texts do not overwrite the dialog
            // before the next update sets it up.
            if (this.state == this.nextState) {
               if (this.countdown > 0) {
                  // Rewritten every frame so the seconds count stays current.
                  String formatstr = String.format(messageKeys[0], this.countdown);
                  this.dialog.setTexts(ISFramework.splitStrings(formatstr));
                  this.dialog.drawWithInput();
               } else {
                  this.dialog.setTexts(ISFramework.splitStrings(messageKeys[2]));
                  this.dialog.drawWithInput();
               }
            }
         } else if (this.countdown > 0) {
            String estr = String.format(ISFramework.getString("format_sec_aft_to_town_auto"), this.countdown);
            GlTextRenderer.drawText(estr, this.partPositions[1][0], this.partPositions[1][1]);
            estr = ISFramework.getString("format_push_town_back");
            GlTextRenderer.drawText(estr, this.partPositions[2][0], this.partPositions[2][1]);
         } else {
            String estr = ISFramework.getString("format_back_home");
            GlTextRenderer.drawText(estr, this.partPositions[1][0], this.partPositions[1][1]);
         }

         this.drawTip();
         break;
      case 2:
         if (GameConfig.resurrectionItemEnabled == 1) {
            CloseButton.getInstance().draw();
         } else {
            NativeUImanager.drawSsaOne(this.ssaPath);
         }

         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.buttonHeight);
         GlTextRenderer.setTextColor(-8947849);
         String label = ISFramework.getString("totown");
         GlTextRenderer.drawText(label, this.partPositions[0][0], this.partPositions[0][1]);
         GlTextRenderer.setTextColor(-1);
         if (GameConfig.resurrectionItemEnabled == 1) {
            this.dialog.drawWithInput();
         } else {
            label = ISFramework.getString("last_visit_town_back");
            GlTextRenderer.drawText(label, this.partPositions[4][0], this.partPositions[4][1]);
            label = ISFramework.getString("are_you_ok");
            GlTextRenderer.drawText(label, this.partPositions[5][0], this.partPositions[5][1]);
            int[] pos = NativeUImanager.getPartsPosition(this.ssaPath, "dialogbutton_str0");
            // Centers the label within the part's horizontal extent: left 100, right 300 and text
            // width 60 give x = 100 + (200 - 60) / 2 = 170.
            pos[0] = (int)(pos[0] + (pos[2] - pos[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("yes"))) / 2.0F);
            GlTextRenderer.drawText(ISFramework.getString("yes"), pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(this.ssaPath, "dialogbutton_str1");
            pos[0] = (int)(pos[0] + (pos[2] - pos[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("no"))) / 2.0F);
            GlTextRenderer.drawText(ISFramework.getString("no"), pos[0], pos[1]);
         }
         break;
      case 3:
      case 4:
         CloseButton.getInstance().draw();
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String townButtonText = ISFramework.getString("totown");
         GlTextRenderer.drawText(townButtonText, this.partPositions[0][0], this.partPositions[0][1]);
         this.dialog.drawWithInput();
         break;
      case 5:
         CloseButton.getInstance().draw();
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String dialogText = ISFramework.getString("totown");
         GlTextRenderer.drawText(dialogText, this.partPositions[0][0], this.partPositions[0][1]);
         this.dialog.drawWithInput();
         break;
      case 6:
         CloseButton.getInstance().draw();
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String townLabel = ISFramework.getString("totown");
         GlTextRenderer.drawText(townLabel, this.partPositions[0][0], this.partPositions[0][1]);
         this.dialog.drawWithInput();
         break;
      case 7:
         CloseButton.getInstance().draw();
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String townLabelHighlight = ISFramework.getString("totown");
         GlTextRenderer.drawText(townLabelHighlight, this.partPositions[0][0], this.partPositions[0][1]);
         this.reviveMenu.draw();
         break;
      case 8:
         CloseButton.getInstance().draw();
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.setFontSize(this.buttonHeight);
         String townLabelMuted = ISFramework.getString("totown");
         GlTextRenderer.drawText(townLabelMuted, this.partPositions[0][0], this.partPositions[0][1]);
         this.dialog.drawWithInput();
      }

   }

   /**
    * Picks the layout file by log mode (modes 1, 3, 4 and 5 use dead_en.dat) and loads it. It
    * reads part rectangles from frames 1 and 2, then returns to frame 0 and state 0. The nine
    * reads follow the order partPositions is indexed by, so the two must stay aligned.
    */
   public void loadResources() {
      int ssaBase = ReportConfig.getLogMode();
      if (ssaBase != 1 && ssaBase != 3 && ssaBase != 4 && ssaBase != 5) {
         this.ssaPath = "/ui/dead.dat";
      } else {
         this.ssaPath = "/ui/dead_en.dat";
      }

      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.ssaPath, partFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.ssaPath, partFiles[1]);
      int i = 0;
      // Each rectangle is used as left, top, right, bottom by the width and height arithmetic here
      // and in draw.
      int[][] positions = new int[9][4];
      NativeUImanager.gotoFrame(this.ssaPath, 1);
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "button_str0");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str0");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str1");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str2");
      NativeUImanager.gotoFrame(this.ssaPath, 2);
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str0");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str1");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "deadtext_str2");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "dialogbutton_str0");
      positions[i++] = NativeUImanager.getPartsPosition(this.ssaPath, "dialogbutton_str1");
      // The height of part 0 (bottom minus top) sets the font size and the tip line spacing.
      this.buttonHeight = positions[0][3] - positions[0][1];

      for(i = 0; i < this.partPositions.length; ++i) {
         this.partPositions[i][0] = positions[i][0];
         this.partPositions[i][1] = positions[i][1];
      }

      // State 0 on frame 0 keeps the screen hidden until update sees the player dead.
      this.state = this.nextState = 0;
      this.frameTimer = 0;
      this.countdown = 180; // 3 minutes
      NativeUImanager.gotoFrame(this.ssaPath, 0);
      this.hitRegion = new ColorPolygon(0, 0, 0, 0);
      // All four corners share one color, so the tip backdrop is a flat fill.
      this.hitRegion.setTopLeftColor(230, 40, 27, 27);
      this.hitRegion.setTopRightColor(230, 40, 27, 27);
      this.hitRegion.setBottomLeftColor(230, 40, 27, 27);
      this.hitRegion.setBottomRightColor(230, 40, 27, 27);
      this.tipLineSpacing = this.buttonHeight;
      this.reviveMenu = new NoticeView2();
   }

   /**
    * Entry action of state 0. It resets the second timer and the countdown and clears the dialog
    * and the purchase menu, so the next death starts fresh.
    */
   public void restartCountdown() {
      this.frameTimer = 0;
      this.countdown = 180; // 3 minutes
      this.dialog.reset();
      this.reviveMenu.hide();
   }

   /**
    * Picks the next tip whose range contains the player's power value, cycling through the matches
    * in list order. With three matches and tipIndex 3, the index wraps to 0, the first match is
    * shown and the index becomes 1. With no match, tipText is cleared and drawTip draws nothing.
    */
   public void selectTip() {
      if (GameConfig.tipsEnabled != 0) {
         Vector<TipEntry> matchingTips = new Vector();
         matchingTips.clear();

         for(int i = 0; tipEntries != null && i < tipEntries.size(); ++i) {
            TipEntry entry = (TipEntry)tipEntries.get(i);
            // While no tip file has been parsed, tipEntries is null and no tip matches.
            if (entry.isActiveAt(PlayerActor.getInstance2().getPower())) {
               matchingTips.add(entry);
            }
         }

         if (matchingTips.size() > 0) {
            if (matchingTips.size() <= this.tipIndex) {
               this.tipIndex = 0;
            }

            // The stored tip text is resolved as a string key here.
            this.tipText = ISFramework.getString(((TipEntry)matchingTips.get(this.tipIndex)).getText());
            ++this.tipIndex;
         } else {
            this.tipText = "";
         }

      }
   }

   /**
    * The order of steps matters: the alive check may request a state, the transition runs its
    * entry action, the active state polls its dialog or the network, and the countdown advances
    * last.
    */
   public void update(ChatCommandSender sender) {
      if (!PlayerActor.getInstance2().isAlive()) {
         // Only on the first dead frame: the lead-in requests state 1000 with 182 seconds on the
         // countdown, and the ticket use count is requested.
         if (this.state == 0) {
            startResurrection();
            if (GameConfig.resurrectionItemEnabled == 1) {
               NativeConnection.sendResurrectionTicketUseCount();
            }

            int[] effectTypes = new int[] { 1, 2 };
            EffectManager.getInstance().removeEffectsByType(effectTypes, PlayerActor.getInstance2().getJobId());
            SePlayer.getInstance().stopLoop();
            this.selectTip();
         }

         // Runs on every dead frame.
         ChatCommandSender.setMode(0);
      } else if (this.state != 7) {
         this.nextState = 0;
      }

      // Entry actions run once per change. States 4 and 1000 have none, because the code that
      // chooses state 4 has already loaded its message into the dialog.
      if (this.state != this.nextState) {
         switch(this.nextState) {
         case 0:
            this.restartCountdown();
            break;
         case 1:
            if (GameConfig.resurrectionItemEnabled == 1) {
               // Requests the item list that state 1 waits for before counting tickets.
               NativeConnection.sendChargeItemList();
               this.dialog.showTextsWithLabel(ISFramework.splitStrings(messageKeys[0]), ISFramework.getString("use_resurrection_item"));
            }
            break;
         case 2:
            if (GameConfig.resurrectionItemEnabled == 1) {
               this.dialog.showInputs(ISFramework.splitStrings(messageKeys[2]));
            }
            break;
         case 3:
            String formatstr2;
            int areaLimit = NativeConnection.getAreaResurrectionLimite(MapManager.getInstance().getAreaId());
            // A limit of -2 skips every per-area check in this class. Otherwise the text shows
            // tickets, remaining uses and the limit; limit 3 with 1 use shows 2 of 3.
            if (areaLimit != -2) {
               int useCount = NativeConnection.getResurrectionTicketUseCount(MapManager.getInstance().getAreaId());
               formatstr2 = String.format(messageKeys[4], this.ticketCount, areaLimit - useCount, areaLimit);
            } else {
               formatstr2 = String.format(messageKeys[3], this.ticketCount);
            }

            this.dialog.showInputsWithLabels(ISFramework.splitStrings(formatstr2), ISFramework.getString("use_resurrection_item"), ISFramework.getString("back"));
            break;
         case 4:
         default:
            break;
         case 5:
            this.dialog.showChoices(ISFramework.splitStrings(messageKeys[6]));
            break;
         case 6:
            this.dialog.showInputsWithLabels(ISFramework.splitStrings(messageKeys[8]), ISFramework.getString("check_buy_yes"), ISFramework.getString("check_buy_no"));
            break;
         case 7:
            this.reviveMenu.show();
            // Saved so state 8 can restore the countdown.
            this.savedCountdown = this.countdown;
            break;
         case 8:
            NativeConnection.sendChargeItemList();
            this.dialog.showChoices(ISFramework.splitStrings(messageKeys[6]));
         }

         this.state = this.nextState;
         // 1000 % 1000 is frame 0, so the lead-in shows the same hidden frame as state 0.
         NativeUImanager.gotoFrame(this.ssaPath, this.state % 1000);
      }

      switch(this.state) {
      case 0:
         // Returning here skips the dialog update and the countdown while hidden.
         return;
      case 1:
         if (GameConfig.resurrectionItemEnabled == 1 && this.dialog.isConfirmed()) {
            if (this.dialog.getSelection() == 0) {
               // While the item list request has not reached status 0, the confirmed dialog is
               // left as it is, so this check repeats every frame.
               if (NativeConnection.getChargeItemNetStatus() == 0) {
                  NativeConnection.applyChargeItemList();
                  // ticketCount holds the count of item 210571, and the later checks use it as the
                  // owned ticket count.
                  this.ticketCount = ItemInventory.getInstance().countDisplayItemsOfId(210571);
                  this.dialog.reset();
                  int AreaResurrectionLimite = NativeConnection.getAreaResurrectionLimite(MapManager.getInstance().getAreaId());
                  int ResurrectionTicketUseCount = NativeConnection.getResurrectionTicketUseCount(MapManager.getInstance().getAreaId());
                  // A limit of -2 goes to the use confirmation and 0 shows the area message. A use
                  // count at or above the limit shows the limit message, so limit 3 with 3 uses
                  // formats 0 of 3. Anything else goes to the confirmation.
                  if (AreaResurrectionLimite == -2) {
                     this.nextState = 3;
                  } else if (AreaResurrectionLimite == 0) {
                     this.nextState = 4;
                     this.dialog.showTextsWithLabel(ISFramework.splitStrings(messageKeys[9]), ISFramework.getString("back"));
                  } else if (AreaResurrectionLimite <= ResurrectionTicketUseCount) {
                     this.nextState = 4;
                     this.dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(messageKeys[7], AreaResurrectionLimite - ResurrectionTicketUseCount, AreaResurrectionLimite)), ISFramework.getString("back"));
                  } else {
                     this.nextState = 3;
                  }
               }
            } else {
               this.nextState = 2;
            }
         }
         break;
      case 2:
         if (GameConfig.resurrectionItemEnabled == 1 && this.dialog.isConfirmed()) {
            int selection = this.dialog.getSelection();
            switch(selection) {
            case 0:
               // The next whole-second tick then calls respawn.
               this.countdown = -1;
               break;
            case 1:
            default:
               this.nextState = 1;
               break;
            }

            this.dialog.reset();
         }
         break;
      case 3:
         // Selection 0 uses a ticket when one is owned and the area still allows it. With no
         // ticket, the purchase offer (6) follows unless the area forbids it or is used up. If
         // sendResurrectionTicket returns false, the error message replaces the wait in state 5.
         if (this.dialog.isConfirmed()) {
            this.dialog.reset();
            switch(this.dialog.getSelection()) {
            case 0:
               int areaLimit = NativeConnection.getAreaResurrectionLimite(MapManager.getInstance().getAreaId());
               int useCount = NativeConnection.getResurrectionTicketUseCount(MapManager.getInstance().getAreaId());
               if (this.ticketCount > 0) {
                  if (areaLimit == -2 || areaLimit > useCount) {
                     if (!NativeConnection.sendResurrectionTicket()) {
                        this.nextState = 4;
                        this.dialog.showTextWithLabel(ISFramework.getString("not_unexpected_resurrection_error_dialog"), ISFramework.getString("back"));
                     } else {
                        this.nextState = 5;
                     }
                  } else {
                     this.nextState = 4;
                     this.dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(messageKeys[7], areaLimit - useCount, areaLimit)), ISFramework.getString("back"));
                  }
               } else if (areaLimit == -2) {
                  this.nextState = 6;
               } else if (areaLimit == 0) {
                  this.nextState = 4;
                  this.dialog.showTextsWithLabel(ISFramework.splitStrings(messageKeys[9]), ISFramework.getString("back"));
               } else if (areaLimit <= useCount) {
                  this.nextState = 4;
                  this.dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(messageKeys[7], areaLimit - useCount, areaLimit)), ISFramework.getString("back"));
               } else {
                  this.nextState = 6;
               }
               break;
            case 1:
            default:
               this.nextState = 1;
            }
         }
         break;
      case 4:
         if (this.dialog.isConfirmed()) {
            this.nextState = 1;
            this.dialog.reset();
         }
         break;
      case 5:
         // Polls until the ticket state is 2, then maps results 2, 3 and 4 to messages in state 4.
         // Any other result stays in state 5 with the dialog cleared. The stored result is reset
         // afterward.
         if (NativeConnection.getResurrectionTicketState() == 2) {
            int useResult = NativeConnection.getResurrectionTicketUseResult();
            this.dialog.reset();
            switch(useResult) {
            case 2:
               this.nextState = 4;
               this.dialog.showTextsWithLabel(ISFramework.splitStrings(messageKeys[5]), ISFramework.getString("back"));
               break;
            case 3:
               int areaLimit = NativeConnection.getAreaResurrectionLimite(MapManager.getInstance().getAreaId());
               int useCount = NativeConnection.getResurrectionTicketUseCount(MapManager.getInstance().getAreaId());
               this.nextState = 4;
               this.dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(messageKeys[7], areaLimit - useCount, areaLimit)), ISFramework.getString("back"));
               break;
            case 4:
               this.nextState = 4;
               this.dialog.showTextWithLabel(ISFramework.getString("not_unexpected_resurrection_error_dialog"), ISFramework.getString("back"));
            }

            NativeConnection.resetResurrectionTicketUseResult();
         }
         break;
      case 6:
         if (this.dialog.isConfirmed()) {
            switch(this.dialog.getSelection()) {
            case 0:
               this.nextState = 7;
               break;
            case 1:
            default:
               this.nextState = 1;
               break;
            }

            this.dialog.reset();
         }
         break;
      case 7:
         // The main countdown below keeps running in this state.
         this.reviveMenu.tickCountdown();
         break;
      case 8:
         // Waits for the item list requested on entry, recounts tickets and returns to state 1.
         if (NativeConnection.getChargeItemNetStatus() == 0) {
            NativeConnection.applyChargeItemList();
            this.ticketCount = ItemInventory.getInstance().countDisplayItemsOfId(210571);
            if (this.ticketCount > 0) {
               this.countdown = this.savedCountdown;
            }

            this.nextState = 1;
         }
      }

      if (GameConfig.resurrectionItemEnabled == 1) {
         this.dialog.update();
      }

      // The sum is truncated to int. Because 1000 is subtracted rather than the timer zeroed, a
      // remainder carries: 990 plus 25 ticks once and keeps 15.
      this.frameTimer = (int)((float)this.frameTimer + FrameTimer.getFrameDelta());
      if (this.frameTimer >= 1000) {
         this.frameTimer -= 1000;
         if (this.countdown >= 0) {
            --this.countdown;
            // With the default interval 10, the lead-in's 182, 181 and 180 change nothing, and
            // tips then change at 170, 160 and so on.
            if (this.countdown > 0 && this.countdown < 180 && this.countdown % tipInterval == 0) {
               this.selectTip();
            }

            // Ends the lead-in after two seconds, when 182 has counted down to 180.
            if (this.state == 1000 && this.countdown <= 180) {
               this.nextState = 1;
            }
         } else {
            NativeConnection.respawn();
         }
      }

   }

   /**
    * True only in the purchase menu, the one state kept while the player is alive.
    */
   public boolean isInExtraState() {
      return this.state == 7;
   }

   /**
    * Returns false in the hidden states 0 and 1000. With the item option on, the close button
    * requests state 2 except in states 2, 5, 7 and 8, and the dialog takes touches in states 1, 2,
    * 3, 4 and 6. Closing the purchase menu requests state 8. Without the option, layout hit parts
    * drive the 1-to-2 step and the respawn or back choice.
    */
   public boolean handleTouch() {
      if (this.state % 1000 == 0) {
         return false;
      } else if (GameConfig.resurrectionItemEnabled == 1) {
         if (this.state != 2 && this.state != 5 && this.state != 7 && this.state != 8 && CloseButton.getInstance().isPressed()) {
            this.nextState = 2;
            return true;
         }

         if (this.state != 2 && this.state != 1 && this.state != 3 && this.state != 4 && this.state != 6) {
            if (this.state == 7) {
               this.reviveMenu.checkCloseButton();
               if (this.reviveMenu.isClosed()) {
                  this.reviveMenu.hide();
                  this.nextState = 8;
               }
            }
         } else {
            this.dialog.handleTouch();
         }
      } else {
         int touchCount = NativeUImanager.updateTouchParts(this.ssaPath);

         // touchNames holds name/action pairs
         for(int j = 0; j < touchCount; j += 2) {
            String touchName = NativeUImanager.touchNames[j];
            String action = NativeUImanager.touchNames[j + 1];
            if (action.equals("UP")) {
               if (this.state == 1 && touchName.equals("deadbutton_hit0")) {
                  ISFramework.moveToPart(j);
                  this.nextState = 2;
               }

               if (this.state == 2) {
                  // hit0 sets the countdown to -1 for respawn on the next tick; hit1 returns to
                  // state 1.
                  if (touchName.equals("dialogbutton_hit0")) {
                     ISFramework.moveToPart(j);
                     this.countdown = -1;
                  } else if (touchName.equals("dialogbutton_hit1")) {
                     ISFramework.moveToPart(j);
                     this.nextState = 1;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Lead-in: two seconds more than the 180 of the countdown, with the second timer restarted.
    */
   public void startResurrection() {
      this.nextState = 1000;
      this.countdown = 182; // 3 minutes, 2 seconds
      this.frameTimer = 0;
   }

   static {
      partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
      messageKeys = new String[]{ISFramework.getString("format_sec_aft_to_town_auto") + "@@" + ISFramework.getString("format_push_town_back"), ISFramework.getString("format_back_home"), ISFramework.getString("last_visit_town_back") + "@@" + ISFramework.getString("are_you_ok"), ISFramework.getString("resurrection_confirmation"), ISFramework.getString("resurrection_confirmation_limit"), ISFramework.getString("no_have_resurrection_item"), ISFramework.getString("resurrection_connecting"), ISFramework.getString("resurrection_limit"), ISFramework.getString("check_buy_resurrection_item"), ISFramework.getString("cant_resurrection_area")};
   }

   /**
    * A tip with an inclusive range of the player's power value and a string key.
    */
   public static class TipEntry {
      private int startTime;
      private int endTime;
      private String text;

      public TipEntry(int start, int end, String text) {
         this.startTime = start;
         this.endTime = end;
         this.text = text;
      }

      /**
       * Both bounds are inclusive: a 10-50 entry is active at power 10 and at power 50.
       */
      public boolean isActiveAt(int power) {
         return power >= this.startTime && power <= this.endTime;
      }

      public String getText() {
         return this.text;
      }
   }

   // The names the field scene calls the revive screen by.
   public void init() {
      // Reloading resets state, the countdown and the tip backdrop, and creates a new purchase
      // menu.
      this.loadResources();
   }

   public void release() {
      this.releaseSsa();
   }

   /**
    * False in states 0 and 1000, which share frame 0.
    */
   public boolean isShowing() {
      return this.state % 1000 != 0;
   }
}
