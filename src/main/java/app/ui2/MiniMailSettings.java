/*
 * Loads per-type mini-mail text settings from an encrypted data file inside the bundled zip into a
 * shared static table, then uses them to rewrite one mail's display strings. loadSettings clears
 * and refills the table keyed by mail type, and it must run before updateDisplay has anything to
 * apply. updateDisplay parses two timestamp strings with parseTime, computes the hours and minutes
 * between them, and fills the message, status and timestamp fields from localized string keys held
 * in the matching entry. The parse helpers and adjustExpiry are static utilities that turn compact
 * timestamp strings into Calendar values and shift them.
 */
package app.ui2;

import android.util.Log;

import app.config.AesCipher;
import app.config.ReportConfig;
import app.skill.ItemCategory;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class MiniMailSettings {
  public int mailType = 0;
  public String timeStamp = "";
  public String messageText = "";
  public String statusText = "";
  public String footerText = "";
  public byte priority = 0;
  public byte flags = 0;
  public long minutesLeft;
  public long hoursLeft;
  public Calendar createdTime;
  public Calendar expiryTime;
  public Calendar deadline;
  public int itemId = 0;
  /**
   * Shared by every instance and filled only by loadSettings; maps an Integer mail type to its
   * MiniMailEntry.
   */
  private static Hashtable settingsTable = new Hashtable();

  /**
   * Works on a clone, so the caller's Calendar is untouched. Type 2 adds 3 minutes (field 12 is
   * MINUTE), types 3 and 4 add one day (field 5 is DAY_OF_MONTH), and any other type returns an
   * unchanged copy.
   */
  public static Calendar adjustExpiry(int mailType, Calendar dateTime) {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    Calendar adjusted = (Calendar)dateTime.clone();
    switch (mailType) {
      case 2:
        adjusted.add(12, 3);
        break;
      case 3:
        adjusted.add(5, 1);
        break;
      case 4:
        adjusted.add(5, 1);
        break;
    }
    return adjusted;
  }

  public static void loadSettings() {
    try {
      // Cleared first so that a reload replaces old entries instead of merging with them; if the
      // file is missing, the table stays empty.
      settingsTable.clear();
      byte[] mailData = NativeUnzip.getZipedFile("bin.zip", "bin/MiniMailMessageSettings.dat");
      // An empty byte array is treated as a missing file; the log line is written only in release
      // mode 1.
      if (mailData.length == 0) {
        if (ReportConfig.getReleaseMode() == 1) {
          Log.e("ERROR", "\u30b5\u30fc\u30d0\u30fc\u30df\u30cb\u30e1\u30fc\u30eb\u7de8\u96c6\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f");
        }
        return;
      }

      ByteArrayInputStream byteStream = new ByteArrayInputStream(mailData);
      BufferedReader reader = new BufferedReader(new InputStreamReader(byteStream, "UTF-8"));
      List<String> lines = new ArrayList<>();
      lines.clear();
      AesCipher cipher = new AesCipher();
      String line;
      while ((line = reader.readLine()) != null) {
        try {
          // Each line is decrypted on its own, and failures are caught per line, so one bad line
          // does not stop the remaining lines from loading.
          line = cipher.decrypt(line);
          String[] parts = line.split(",");
          if (ReportConfig.getReleaseMode() == 1) {
            Log.i("MiniMail", "EdittingServerMiniMailSettings: " + line);
          }
          // After decryption a line must be type,timeKey,statusKey,bodyKey,footerKey; a line with
          // any other field count is logged and skipped.
          if (parts.length != 5) {
            NativeConnection.logError("ERR InitMiniMailEdit: " + line);
          } else {
            int mailType = Integer.parseInt(parts[0]);
            String timeTextKey = parts[1];
            String statusTextKey = parts[2];
            String bodyTextKey = parts[3];
            String footerTextKey = parts[4];
            MiniMailSettings.MiniMailEntry entry = new MiniMailSettings.MiniMailEntry(timeTextKey, statusTextKey, bodyTextKey, footerTextKey);
            // A duplicate type overwrites the earlier entry.
            settingsTable.put(mailType, entry);
          }
        } catch (Exception e) {
          NativeConnection.logError("ERR InitMiniMailEdit: " + lines + "," + e.toString());
        }
      }
    } catch (Exception e) {
      NativeConnection.logError("ERR InitMiniMailEdit: " + e.toString());
    }
  }

  /**
   * Reads fixed positions: year 0-3, month 4-5, day 6-7, hour 9-10 and minute 11-12, skipping the
   * character at index 8. If the text is too short or not numeric, parsing fails before clear(),
   * so the current time from getInstance is returned after the error is logged.
   */
  public static Calendar parseTime(String timeStr) {
    Calendar cal = Calendar.getInstance();
    try {
      timeStr = timeStr.trim();
      int year = Integer.valueOf(timeStr.substring(0, 4));
      int month = Integer.valueOf(timeStr.substring(4, 6));
      int day = Integer.valueOf(timeStr.substring(6, 8));
      int hour = Integer.valueOf(timeStr.substring(9, 11));
      int minute = Integer.valueOf(timeStr.substring(11, 13));
      cal.clear();
      cal.set(1, year);
      // Calendar months are zero-based, so text month 01 becomes 0.
      cal.set(2, month - 1);
      cal.set(5, day);
      cal.set(10, hour);
      cal.set(12, minute);
      TimeZone tz = TimeZone.getDefault();
      // Shifts by the default zone's raw offset in minutes, without daylight saving; an offset of
      // +9 hours gives 32400000 / 60000 = 540 minutes added.
      cal.add(12, tz.getRawOffset() / 60000);
    } catch (Exception e) {
      NativeConnection.logError("ChangeTimeErr: " + timeStr + "," + e.toString());
    }
    return cal;
  }

  /**
   * Uses the same layout as parseTime, plus seconds at positions 13-14; the error log includes
   * both the trimmed and the untrimmed input.
   */
  public static Calendar parseTimeWithSeconds(String timeStr) {
    Calendar cal = Calendar.getInstance();
    String original = timeStr;
    timeStr = timeStr.trim();
    try {
      int year = Integer.valueOf(timeStr.substring(0, 4));
      int month = Integer.valueOf(timeStr.substring(4, 6));
      int day = Integer.valueOf(timeStr.substring(6, 8));
      int hour = Integer.valueOf(timeStr.substring(9, 11));
      int minute = Integer.valueOf(timeStr.substring(11, 13));
      int second = Integer.valueOf(timeStr.substring(13, 15));
      cal.clear();
      cal.set(1, year);
      cal.set(2, month - 1);
      cal.set(5, day);
      cal.set(10, hour);
      cal.set(12, minute);
      cal.set(13, second);
      TimeZone tz = TimeZone.getDefault();
      cal.add(12, tz.getRawOffset() / 60000);
    } catch (Exception e) {
      NativeConnection.logError("ChangeTimeErr: " + timeStr + ":" + original + ":," + e.toString());
    }
    return cal;
  }

  /**
   * Does nothing unless mailType is negative and has an entry in the table. With updateMessage
   * set, timeStamp and messageText are parsed as times before messageText is overwritten, so the
   * order of these steps matters.
   */
  public void updateDisplay(boolean updateTimestamp, boolean updateMessage) {
    if (isExpired() && settingsTable != null && settingsTable.containsKey(mailType)) {
      MiniMailSettings.MiniMailEntry entry = (MiniMailSettings.MiniMailEntry)settingsTable.get(mailType);
      if (updateMessage) {
        deadline = parseTime(timeStamp);
        expiryTime = parseTime(messageText);
        // Example: a gap of 150 minutes gives hoursLeft 2 and minutesLeft 30; a negative gap gives
        // negative parts.
        long diffMillis = deadline.getTimeInMillis() - expiryTime.getTimeInMillis();
        long diffSeconds = diffMillis / 1000L;
        long diffMinutes = diffSeconds / 60L;
        minutesLeft = diffMinutes % 60L;
        hoursLeft = diffMinutes / 60L;
        String timeText = String.format(ISFramework.getString("mini_mail_time_left_till_expire"), hoursLeft, minutesLeft);
        ItemCategory item;
        if (ReportConfig.getReleaseMode() == 1) {
          Log.i("MiniMail", "\u6b8b\u308a " + timeText);
        }
        item = NativeConnection.getItemCategory(itemId);
        String itemName = "";
        if (item != null) {
          itemName = item.name;
        }
        // With an item, the body key's format string receives the item name, the deadline and the
        // remaining-time text; otherwise the footer key's text is used unformatted.
        if (itemId > 0) {
          messageText = ISFramework.getString(entry.messageKey);
          // Built from fields 1, 2 (+1), 5, 11 and 12, that is year, month, day, 24-hour hour and
          // minute, with no zero padding, so five past nine shows as 9:5.
          String deadlineStr = String.valueOf(expiryTime.get(1)) + "/" + String.valueOf(expiryTime.get(2) + 1) + "/" + String.valueOf(expiryTime.get(5)) + " " + String.valueOf(expiryTime.get(11)) + ":" + String.valueOf(expiryTime.get(12));
          messageText = String.format(messageText, itemName, deadlineStr, timeText);
        } else {
          messageText = ISFramework.getString(entry.footerKey);
        }
      }
      if (updateTimestamp) {
        timeStamp = ISFramework.getString(entry.timeStampText);
      }
      statusText = ISFramework.getString(entry.statusKey);
    }
  }

  /**
   * True for any negative mailType; updateDisplay uses it as its gate.
   */
  public boolean isExpired() {
    return mailType < 0;
  }

  private static class MiniMailEntry {
    public String timeStampText;
    public String statusKey;
    public String messageKey;
    public String footerKey;

    MiniMailEntry(String timeStampText, String statusKey, String messageKey, String footerKey) {
      this.timeStampText = timeStampText;
      this.statusKey = statusKey;
      this.messageKey = messageKey;
      this.footerKey = footerKey;
    }

  }
}
