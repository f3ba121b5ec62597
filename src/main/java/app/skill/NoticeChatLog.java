/*
 * Builds the notice lines written into the chat log, gated by a per-day key kept in
 * SharedPreferences. checkDailyNotice clears the entries and sets dirty when the stored key
 * differs from today's, and requests server data when noticeChatLogFromServer is 1. updateNotices
 * then either polls the native layer, resending the request once after 3000 ms before giving up,
 * or parses the text given to setRawData. On success it stores today's key and writes each entry's
 * header and title to ChatLogView, with entries sorted by end time.
 */
package app.skill;

import android.content.SharedPreferences;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.ui.ChatLogView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NoticeChatLog {
    private static NoticeChatLog instance = new NoticeChatLog();
    private final int minVersion = 1;
    private final int timeoutMillis = 3000;
    private int requestTime = 0;
    private int retryCount = 0;
    private String rawData = "";
    /**
     * Read by parseNoticeData in place of the current time when it is not null.
     */
    private NoticeDate currentDate;
    /**
     * Raw List of NoticeEntry, cleared by checkDailyNotice and filled by whichever load path runs.
     */
    private List entries = new ArrayList();
    /**
     * True from a day-key mismatch until updateNotices finishes or times out.
     */
    private boolean dirty = false;
    private final String separator = "#";
    private final int fieldCount = 11;
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private final int indexFour = 4;
    private final int indexFive = 5;

    private NoticeChatLog() {
    }

    public static NoticeChatLog getInstance() {
        return instance;
    }

    /**
     * Does nothing when rawData is empty. Records are separated by '#', and empty records or those
     * starting with // are skipped. A record needs exactly 11 comma-separated fields: begin year,
     * month, day, hour and minute, the same five for the end, then the title.
     */
    private void parseNoticeData() {
        if (!this.rawData.equals("")) {
            int i;
            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY
                // and MINUTE. MONTH is zero-based, hence the + 1 to match the one-based months in
                // the records.
                NoticeDate dBeg = new NoticeDate(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12));
                NoticeDate dEnd = dBeg;
                NoticeDate dMessageBody = dBeg;
                if (this.currentDate != null) {
                    dMessageBody = this.currentDate;
                }
                String[] arrValsSplitOfLine = this.rawData.split("#");
                for (i = 0; i < arrValsSplitOfLine.length; i++) {
                    String strLine = arrValsSplitOfLine[i];
                    if (!strLine.startsWith("//") && strLine.length() != 0) {
                        String[] arrNoticeChatLogElems = strLine.split(",");
                        // A record with the wrong field count is skipped; it is reported in the
                        // chat log only when the release mode is 1.
                        if (arrNoticeChatLogElems.length != 11) {
                            if (ReportConfig.getReleaseMode() == 1) {
                                ChatLogView.getInstance().onLogHit(8, 0, "お知らせ内容に不正なデータがあります :Line " + (i + 1));
                            }
                        } else {
                            int j;
                            int[] arrBegTime = new int[5];
                            int[] arrEndTime = new int[5];
                            boolean isStatic = false;
                            int ptr = 0;
                            for (j = 0; j < 5; j++) {
                                // A non-numeric field throws NumberFormatException, which ends
                                // parsing of all later records. Entries already added stay in the
                                // list and are still sorted.
                                arrBegTime[j] = Integer.parseInt(arrNoticeChatLogElems[ptr]);
                                ptr++;
                            }
                            for (j = 0; j < 5; j++) {
                                arrEndTime[j] = Integer.parseInt(arrNoticeChatLogElems[ptr]);
                                ptr++;
                            }
                            dBeg = new NoticeDate(arrBegTime[0], arrBegTime[1], arrBegTime[2], arrBegTime[3], arrBegTime[4]);
                            dEnd = new NoticeDate(arrEndTime[0], arrEndTime[1], arrEndTime[2], arrEndTime[3], arrEndTime[4]);
                            if (dBeg.isValid() && dEnd.isValid()) {
                                String msgTitle = arrNoticeChatLogElems[ptr];
                                // The header shows the end date and time.
                                String msgHeader = String.format(ISFramework.getString("notice_chatlog_header"), dEnd.getMonthText(), dEnd.getDayText(), dEnd.getHourText(), dEnd.getMinuteText());
                                // isStatic is true while no entry has been kept yet. So every
                                // valid record up to and including the first one inside its window
                                // keeps the plain title, and later records get the
                                // notice_chatlog_point format.
                                if (this.entries.size() == 0) {
                                    isStatic = true;
                                } else {
                                    msgTitle = String.format(ISFramework.getString("notice_chatlog_point"), msgTitle);
                                }
                                // A record is kept only when begin <= reference time < end, so one
                                // whose end equals the reference minute is already excluded.
                                if (dMessageBody.compareTo(dBeg) >= 0 && dMessageBody.compareTo(dEnd) < 0) {
                                    this.entries.add(new NoticeEntry(msgTitle, msgHeader, dBeg, dEnd, isStatic));
                                }
                            } else if (ReportConfig.getReleaseMode() == 1) {
                                ChatLogView.getInstance().onLogHit(8, 0, "お知らせチャットログ：存在しない日付:Line " + (i + 1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("NoticeChatLog", e.toString());
                    ChatLogView.getInstance().onLogHit(8, 0, "お知らせチャットログ：例外発生");
                }
            }
            // Runs after the catch, so a partial list is sorted too.
            Collections.sort(this.entries);
        }
    }

    /**
     * Returns false only while the native layer has no data yet, and a count of 0 returns true
     * with no entries. Otherwise a sticky title entry comes first, followed by one non-sticky
     * entry per record whose end date is valid.
     */
    private boolean loadNoticeChatLog() {
        byte[] data = NativeConnection.getNoticeChatLog();
        if (data == null) {
            return false;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream din = new DataInputStream(in);
        try {
            int nCount = NativeConnection.readInt(din);
            if (nCount == 0) {
                return true;
            }
            this.entries.add(new NoticeEntry(ISFramework.getString("notice_title"), "", new NoticeDate(), new NoticeDate(2099, 11, 17, 14, 30), true));
            int month;
            for (int i = 0; i < nCount; i++) {
                String msgTitle = NativeConnection.readString(din);
                // The date string is read at fixed positions: year 0-3, month 4-5, day 6-7, hour
                // 9-10 and minute 11-12. The character at 8 is skipped.
                String msgDateWork = NativeConnection.readString(din);
                int year = Integer.parseInt(msgDateWork.substring(0, 4));
                month = Integer.parseInt(msgDateWork.substring(4, 6));
                int day = Integer.parseInt(msgDateWork.substring(6, 8));
                int hour = Integer.parseInt(msgDateWork.substring(9, 11));
                int minute = Integer.parseInt(msgDateWork.substring(11, 13));
                NoticeDate date = new NoticeDate(year, month, day, hour, minute);
                // Server entries get no time-window check, unlike text records.
                if (date.isValid()) {
                    this.entries.add(new NoticeEntry(msgTitle, String.format(ISFramework.getString("notice_chatlog_header"), date.getMonthText(), date.getDayText(), date.getHourText(), date.getMinuteText()), new NoticeDate(), date, false));
                } else if (ReportConfig.getReleaseMode() == 1) {
                    ChatLogView.getInstance().onLogHit(8, 0, "お知らせチャットログ：存在しない日付:Line " + (i + 1));
                }
            }
            Collections.sort(this.entries);
        } catch (Exception e2) {
        } finally {
            // This finally block also runs on the early return for a zero count.
            try {
                try {
                    din.close();
                } catch (IOException e3) {
                }
                in.close();
            } catch (IOException e4) {
            }
        }
        return true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Entries are cleared even when the day key matches and the method returns early.
     */
    public void checkDailyNotice() {
        this.entries.clear();
        this.dirty = false;
        // The stored key is year * 10000 + Calendar month (zero-based) * 100 + day.
        if (ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("NOTICE_CHATLOG_KEY", 0) != (Calendar.getInstance().get(1) * 10000) + (Calendar.getInstance().get(2) * 100) + Calendar.getInstance().get(5)) {
            this.dirty = true;
        } else {
            return;
        }
        if (GameConfig.noticeChatLogFromServer == 1) {
            NativeConnection.requestNoticeChatLog();
            // Marks the start of the 3000 ms wait that updateNotices measures.
            this.requestTime = FrameTimer.getTotalElapsedMs();
            this.retryCount = 0;
        }
    }

    /**
     * In server mode this must follow checkDailyNotice, whose request time and retry count it
     * relies on.
     */
    public void updateNotices() {
        if (GameConfig.noticeChatLogFromServer == 1) {
            // While the data is missing, the call returns without clearing dirty, so the caller
            // can poll again. After 3000 ms one more request is sent. After a second 3000 ms with
            // retryCount at 1 it gives up, clears dirty and stores no day key, so the next
            // checkDailyNotice tries again.
            if (!loadNoticeChatLog()) {
                if (FrameTimer.getTotalElapsedMs() - this.requestTime > 3000) {
                    if (this.retryCount >= 1) {
                        if (ReportConfig.getReleaseMode() == 1) {
                            ISFramework.showLongToast("お知らせチャットログ　タイムアウト");
                        }
                        this.dirty = false;
                        return;
                    }
                    NativeConnection.requestNoticeChatLog();
                    this.requestTime = FrameTimer.getTotalElapsedMs();
                    this.retryCount++;
                    return;
                }
                return;
            }
        } else {
            parseNoticeData();
        }
        this.dirty = false;
        SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        // Must use the same key formula as checkDailyNotice, so the same day is recognized next
        // time.
        edit.putInt("NOTICE_CHATLOG_KEY", (Calendar.getInstance().get(1) * 10000) + (Calendar.getInstance().get(2) * 100) + Calendar.getInstance().get(5));
        edit.commit();
        // dLast starts at zeros, so the first non-sticky entry prints its header.
        NoticeDate dLast = new NoticeDate(0, 0, 0, 0, 0);
        for (NoticeEntry item : (List<NoticeEntry>) this.entries) {
            // A header is printed only when the end time changes, so two entries ending at the
            // same minute give one header and two titles. Sticky entries never print a header.
            if (dLast.compareTo(item.endTime) != 0 && !item.isSticky) {
                dLast = item.endTime;
                ChatLogView.getInstance().addMessage(7, 0, item.body);
            }
            ChatLogView.getInstance().addMessage(7, 0, item.title);
        }
    }

    public void setRawData(String data) {
        this.rawData = data;
    }

    /**
     * Plain date with a one-based month; its fields are public and compared field by field.
     */
    private class NoticeDate implements Comparable {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;

        /**
         * Fills fixed field values; used as the start time of each server entry.
         */
        public NoticeDate() {
            year = 2016;
            month = 10;
            day = 11;
            hour = 14;
            minute = 30;
        }

        public NoticeDate(int year, int month, int day, int hour, int minute) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }

        public boolean isValid() {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            // For example, month 2 with day 30 maps to Calendar month 1 and fails, since no
            // February has 30 days.
            int zeroBasedMonth = month - 1;
            calendar.set(year, zeroBasedMonth, day, hour, minute);
            try {
                // A non-lenient calendar throws here when the date does not exist.
                calendar.getTime();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public String getDayText() {
            return String.valueOf(day);
        }

        public String getHourText() {
            return String.valueOf(hour);
        }

        public String getMinuteText() {
            // Only the minute is padded: 5 gives "05", while month, day and hour stay unpadded.
            if (minute < 10) {
                return "0" + minute;
            }
            return String.valueOf(minute);
        }

        public String getMonthText() {
            return String.valueOf(month);
        }

        @Override
        public int compareTo(Object o) {
            // Compares year, then month, day, hour and minute; only the sign of the difference is
            // meaningful.
            NoticeDate other = (NoticeDate) o;
            if (year != other.year) {
                return year - other.year;
            }
            if (month != other.month) {
                return month - other.month;
            }
            if (day != other.day) {
                return day - other.day;
            }
            if (hour != other.hour) {
                return hour - other.hour;
            }
            return minute - other.minute;
        }
    }

    private class NoticeEntry implements Comparable {
        public String title;
        public String body;
        public NoticeDate startTime;
        public NoticeDate endTime;
        /**
         * Sticky entries print no header in updateNotices.
         */
        boolean isSticky;

        public NoticeEntry(String title, String body, NoticeDate startTime, NoticeDate endTime, boolean isSticky) {
            this.title = title;
            this.body = body;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isSticky = isSticky;
        }

        @Override
        public int compareTo(Object o) {
            NoticeEntry other = (NoticeEntry) o;
            // Two non-sticky entries order by end time, while a sticky entry compares equal to any
            // entry.
            if (!isSticky && !other.isSticky) {
                return endTime.compareTo(other.endTime);
            }
            return 0;
        }
    }

    // The settings file hands the notice text in under this name.
    public void setNoticeText(String data) {
        setRawData(data);
    }

    // The game scene runs the daily notice under these names.
    public void init() {
        checkDailyNotice();
    }

    public boolean hasPending() {
        return isDirty();
    }

    public void show() {
        updateNotices();
    }
}
